/*
 * Loads the list of extra icons from the icallApi endpoint with action MOREICO, using the same
 * signed phone, agent id and code parameters as the other modes. getListData posts the request and
 * formatMoreIconData turns a code 1 response into MoreIcon objects with Gson. For every other
 * outcome the parser returns null and leaves a message in resultStr, which the callback receives
 * in place of the list's success text.
 */
package com.talsalia.yixiaobao.mode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.MoreIcon;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.NetUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class MoreIconMode implements IMode {
    private Context mContext;
    /**
     * Set by the parser for non-success codes and parse errors; it keeps its previous value, null
     * before any failure, when the response is empty or the code is unlisted.
     */
    private String resultStr;
    private ArrayList<MoreIcon> mMoreIcons=new ArrayList<>();
    public MoreIconMode(Context context){
        mContext=context;
    }
    @Override
    public void getData(IGetResultCallBack callBack) {

    }

    @Override
    public void getListData(final IGetResultListCallBack callBack) {
        String user_phone = (String) SPUtils.get(mContext, "user_phone", "");
        String agent_id = Common.getValueForPro(mContext.getResources().openRawResource(R.raw.aicall),
                mContext.getString(R.string.setting_reg_agent_id)/*AgentId*/);
        String code = MD5.toMD5(user_phone + "YOUR_API_SALT" + agent_id);
        if (NetUtils.isConnected(mContext)) {
            //发送http请求
            OkHttpUtils.post().url("http://biz.example/icallApi.php").addParams("action", "MOREICO")
                    .addParams("agent_id", agent_id)
                    .addParams("phone", user_phone)
                    .addParams("code", code)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // Network failures report a fixed message with a null list.
                            callBack.onResult("网络异常,请稍后重试", null);
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(String response) {
                            //解析数据
                            mMoreIcons = formatMoreIconData(response);
                            // A null list is the failure signal: the message then comes from
                            // resultStr, otherwise "获取成功" is used.
                            callBack.onResult(mMoreIcons != null ? "获取成功" : resultStr, mMoreIcons);
                        }
                    });
        } else {
            // Offline, only a toast is shown and no callback is made.
            TUtlis.showShort(mContext, "网络未连接,请检查您的网络");
        }

    }

    @Override
    public void getListData2(IGetResultListCallBack2 callBack) {

    }
    private ArrayList<MoreIcon> formatMoreIconData(String data) {
        // Stays null unless code is 1, so every other path returns null.
        ArrayList<MoreIcon> moreIcons=null;

        Log.i("更多",""+data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JsonObject asJsonObject = new JsonParser().parse(data).getAsJsonObject();
                int result = asJsonObject.get("code").getAsInt();
                switch (result) {
                    case 1:
                        Gson gson=new Gson();
                        moreIcons=new ArrayList<>();
                        JsonArray iconString=asJsonObject.get("data").getAsJsonArray();
                        for (JsonElement jsonElement : iconString) {
                            // Gson maps each element of the data array onto MoreIcon; fields
                            // missing from the JSON are left at their defaults.
                            MoreIcon moreIcon = gson.fromJson(jsonElement, MoreIcon.class);
                            moreIcons.add(moreIcon);
                        }
                        LogUtils.d("更多图标数据"+moreIcons.toString());
                        break;
                    case 2:
                        // In this API code 2 means no data and 3 means bad user info.
                        resultStr="暂无数据";
                        break;
                    case 3:
                        resultStr="用户信息错误";
                        break;
                    case 101:
                        resultStr="验证串错误!";
                        break;
                    case 102:
                        resultStr="参数不完整!";
                        break;
                    case 103:
                        resultStr="接口请求错误!";
                        break;

                }
            } catch (Exception e) {
                // A malformed body or a missing code or data member lands here, discarding any
                // icons already parsed.
                moreIcons=null;
                resultStr="数据解析错误";
            }
        }
        return moreIcons;
    }

}
