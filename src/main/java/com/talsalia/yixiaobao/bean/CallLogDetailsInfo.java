package com.talsalia.yixiaobao.bean;

import java.io.Serializable;

/**
 * 一次通话: callType 1 呼入 2 呼出 其他 未接; callDate in ms, calltime (duration) in seconds.
 */
public class CallLogDetailsInfo implements Serializable {

    private int callType;
    private String callDate;
    private String calltime;

    public CallLogDetailsInfo(int callType, String callDate, String calltime) {
        this.callType = callType;
        this.callDate = callDate;
        this.calltime = calltime;
    }

    public int getCallType() {
        return callType;
    }

    public String getCallDate() {
        return callDate;
    }

    public String getCalltime() {
        return calltime;
    }
}
