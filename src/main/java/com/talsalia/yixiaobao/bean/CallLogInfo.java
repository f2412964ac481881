/*
 * Groups one number's calls into a single row. The constructor fills the id, name, number, newest
 * call type and time. Callers append the per-call details to the list from getCallLogDetailsInfos,
 * which each object creates empty. The whole row is Serializable, since CallLogDetailsInfo is too.
 */
package com.talsalia.yixiaobao.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通话记录: one row per number, holding that number's calls (newest first).
 * calltime is the newest call's date in ms; callLogType 1 呼入 2 呼出 3 未接.
 */
public class CallLogInfo implements Serializable {

    private String id;
    private String name;
    private String phone1;
    private String phone2;
    /**
     * Starts as an empty string rather than null; nothing in this class changes it.
     */
    private String phoneAera = "";
    private String calltime;
    private int callLogType;
    private ArrayList<CallLogDetailsInfo> callLogDetailsInfos = new ArrayList<>();

    public CallLogInfo() {
    }

    public CallLogInfo(String id, String name, String number, int callLogType, String calltime) {
        this.id = id;
        this.name = name;
        this.phone1 = number;
        // Both phone fields get the same number here.
        this.phone2 = number;
        this.callLogType = callLogType;
        this.calltime = calltime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhoneAera() {
        return phoneAera;
    }

    public String getCalltime() {
        return calltime;
    }

    public int getCallLogType() {
        return callLogType;
    }

    public ArrayList<CallLogDetailsInfo> getCallLogDetailsInfos() {
        return callLogDetailsInfos;
    }

    @Override
    public String toString() {
        // Prints how many details there are, not the details themselves.
        return "CallLogInfo{" + name + ", " + phone1 + ", " + callLogType + ", " + calltime + ", "
                + callLogDetailsInfos.size() + " calls}";
    }
}
