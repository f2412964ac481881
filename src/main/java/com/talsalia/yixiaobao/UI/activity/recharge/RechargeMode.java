/*
 * Sends a recharge request for the logged-in phone and turns the outcome into a user-facing
 * message for the callback. getData reads the stored phone and the agent id from a raw properties
 * resource, signs them with an MD5 code, and posts them with the card number and password from
 * params. foramtData turns a reply into a message, and on success it also opens BalanceActivity
 * and finishes the calling screen. onError maps network failures to fixed messages, and the list
 * methods do nothing.
 */
package com.talsalia.yixiaobao.UI.activity.recharge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.balance.BalanceActivity;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.NetUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * @desc 充值Model
 */
public class RechargeMode implements IMode {

    private Context mContext;
    /**
     * Must hold the card number at index 0 and the card password at index 1; with fewer than two
     * entries, getData throws IndexOutOfBoundsException while the request is being built.
     */
    private ArrayList<String> params;

    public RechargeMode(Context context, ArrayList<String> params) {
        this.mContext = context;
        this.params = params;
    }


    @Override
    public void getData(final IGetResultCallBack callBack) {
        // Falls back to an empty string when no phone has been stored, and the request is still
        // sent with that value.
        String phone = (String) SPUtils.get(mContext, "user_phone", "");
        String agent_id = Common.getValueForPro(
                mContext.getResources().openRawResource(R.raw.aicall),
                mContext.getString(R.string.setting_reg_agent_id));
        // The signature is the MD5 of the phone, a fixed salt and the agent id, concatenated in
        // that order; a reply code of 101 maps to the verification-string error message in
        // foramtData.
        String code = MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER" + agent_id);
        // Without a connection nothing is sent and the callback is never invoked.
        if (NetUtils.isConnected(mContext)) {
            OkHttpUtils
                    .post()
                    .url("http://api.example/icallApi.php")
                    .addParams("action", "RECHARGE")
                    .addParams("agent_id", agent_id)
                    .addParams("phone", phone)
                    .addParams("cardnum", params.get(0))
                    .addParams("cardpwd", params.get(1))
                    .addParams("code", code)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A timeout produces the same message as a code 1 reply but does not
                            // open the balance page; any other error gets the retry message.
                            if (e instanceof SocketTimeoutException) {
                                callBack.onResult("提交成功正在处理中，请在2分钟以后查询余额");
                            } else {
                                callBack.onResult("网络异常,请稍后重试");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            // The raw body goes through foramtData, whose result may be an empty
                            // string.
                            String result = foramtData(response);
                            callBack.onResult(result);
                        }
                    });
        }
    }


    @Override
    public void getListData(IGetResultListCallBack callBack) {

    }

    public void getListData2(IGetResultListCallBack2 callBack) {

    }

    /*解析充值结果*/
    private String foramtData(String data) {
        // Empty or null input skips parsing and returns an empty string. Malformed JSON, a missing
        // code field or a non-numeric code throws, and the catch turns that into the generic
        // network-error message, the same message any unlisted code gets.
        String resultStr = "";
        boolean isNull = TextUtils.isEmpty(data);
        try {
            if (!isNull) {
                JsonParser parser = new JsonParser();
                JsonObject jObject = parser.parse(data).getAsJsonObject();
                int result = jObject.get("code").getAsInt();
                switch (result) {
                    case 1:
                        resultStr = "提交成功正在处理中，请在2分钟以后查询余额";
                        /*跳转到余额页面*/
                        Intent inent = new Intent(mContext, BalanceActivity.class);
                        mContext.startActivity(inent);
                        ((RechargeAcitivity)mContext).finish();
                        break;
                    case 2:
                        resultStr = "卡号，卡密错误";
                        break;
                    case 3:
                        resultStr = "充值卡已被使用!";
                        break;
                    case 4:
                        resultStr = "充值账户错误!";
                        break;
                    case 101:
                        resultStr = "验证串错误!";
                        break;
                    case 102:
                        resultStr = "参数不完整!";
                        break;
                    case 103:
                        resultStr = "接口请求错误!";
                        break;
                    default:
                        resultStr = "网络异常,请稍后再试";
                        break;
                }
            }
        } catch (Exception e) {
            resultStr = "网络异常,请稍后再试";
        }
        return resultStr;
    }


}
