/*
 * Sends a password-change request for the stored phone number and turns the server's JSON reply
 * into a user-facing message. getData signs the request with an MD5 of the phone, a fixed string
 * and an agent id read from a raw properties resource, posts it and hands the result to the
 * callback. foramtData maps the reply code to a message and, on success, saves the new password to
 * preferences and to the shared user config. Only getData does work; the two list methods are
 * empty.
 */
package com.talsalia.yixiaobao.UI.activity.changsepsw;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.NetUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class ChangePswMode implements IMode {

    private Context mContext;
    /**
     * Index 1 is sent as the new password and stored on success; no other index is read here.
     */
    private ArrayList<String> params;

    public ChangePswMode(Context context, ArrayList<String> params) {
        this.mContext = context;
        this.params = params;
    }

    @Override
    public void getData(final IGetResultCallBack callBack) {
        String user_phone = (String) SPUtils.get(mContext, "user_phone", "");
        String agent_id = Common.getValueForPro(mContext.getResources().openRawResource(R.raw.aicall), mContext.getString(R.string.setting_reg_agent_id));
        // request signature: MD5 of phone + salt + agent id
        String code = MD5.toMD5(user_phone + "SIGN_SALT_PLACEHOLDER" + agent_id);
        LogUtils.d("code computed");
        // With no connection only a toast is shown, and the callback is never called.
        if (NetUtils.isConnected(mContext)) {
            OkHttpUtils.post()
                    .url("http://api.example/icallApi.php")
                    .addParams("action", "REPPWD")
                    .addParams("phone", user_phone)
                    .addParams("pwd", params.get(1))
                    .addParams("agent_id", agent_id)
                    .addParams("code", code)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Transport failures reach the caller as the same generic network message that
                    // unparseable replies produce.
                    callBack.onResult("网络异常,请稍后再试");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    String result = foramtData(response);
                    callBack.onResult(result);
                }
            });
        } else {
            TUtlis.showShort(mContext, "网络未连接,请检查您的网络");
        }
    }

    @Override
    public void getListData(IGetResultListCallBack callBack) {

    }

    @Override
    public void getListData2(IGetResultListCallBack2 callBack2) {

    }

    /**
     * Returns an empty string for an empty or null response. A reply that is not a JSON object, or
     * that has no numeric code, lands in the catch and gives the generic network message. For
     * example, {"code":102} gives the incomplete-parameters message and {"code":5} gives the
     * generic one.
     */
    private String foramtData(String response) {
        String result = "";
        LogUtils.d("改密:" + "oooooo");
        if (!TextUtils.isEmpty(response)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                int resultCode = obj.get("code").getAsInt();
                switch (resultCode) {
                    case 1:
                        // a response without data.newpwd is treated as a network error
                        obj.get("data").getAsJsonObject().get("newpwd").getAsString();
                        // Success stores the new password in encrypted form under user_psw and
                        // puts the plain new value into the in-memory UserConfig password.
                        SPUtils.put(mContext, "user_psw", Misc.cryptDataByPwd(params.get(1)));
                        UserConfig.getInstance().pwd = params.get(1);
                        result = "密码修改成功";
                        break;
                    case 2:
                        result = "修改失败!";
                        break;
                    case 3:
                        result = "用户信息错误!";
                        break;
                    case 101:
                        result = "验证串错误!";
                        break;
                    case 102:
                        result = "参数不完整!";
                        break;
                    case 103:
                        result = "接口请求错误!";
                        break;
                    default:
                        result = "网络异常,请稍后再试";
                        break;
                }

            } catch (Exception e) {
                result = "网络异常,请稍后再试";
            }

        }
        return result;
    }
}
