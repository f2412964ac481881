/*
 * Queries the user's account from the icallApi endpoint with action GETUSER and returns its
 * figures as a list of strings. getListData signs and posts the request; foramtData parses a code
 * 1 response into four entries in a fixed order: formatted balance, valid_date, the package
 * setmeal and the package exp_time. Results and errors are shown to the user through toasts, while
 * the message passed to the callback stays the empty msg field.
 */
package com.talsalia.yixiaobao.mode;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.NetUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class QueryBalanceMode implements IMode {
    private Context mContext;
    /**
     * Never reassigned in this class, so every callback receives an empty message.
     */
    private String msg="";

    public QueryBalanceMode(Context context) {
        mContext = context;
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
            OkHttpUtils.post().url("http://biz.example/icallApi.php").addParams("action", "GETUSER")
                    .addParams("agent_id", agent_id)
                    .addParams("phone", user_phone)
                    .addParams("code", code)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // On network failure the list is null; on a completed response it is
                            // never null.
                            callBack.onResult(msg,null);
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(String response) {
                            //解析数据
                            ArrayList<String> result = foramtData(response);
                            callBack.onResult(msg,result);
                        }
                    });
        } else {
            Toast.makeText(mContext, "网络未连接,请检查您的网络", Toast.LENGTH_LONG).show();
            // Unlike the other modes, the offline path still invokes the callback, with a null
            // list.
            callBack.onResult(msg, null);
        }

    }

    @Override
    public void getListData2(IGetResultListCallBack2 callBack) {

    }
    //解析数据
    private ArrayList<String> foramtData(String data) {
        // Returned even on failure codes or parse errors, so the caller gets an empty or partly
        // filled list rather than null.
        ArrayList<String> results=new ArrayList<>();
        Log.i("balane",""+data.toString());
        if (!TextUtils.isEmpty(data)) {
            try {
                JsonObject asJsonObject = new JsonParser().parse(data).getAsJsonObject();
                int result = asJsonObject.get("code").getAsInt();
                switch (result) {
                    case 1:
                       JsonObject dataJsonObject = asJsonObject.get("data").getAsJsonObject();
                        DecimalFormat myformat = new DecimalFormat();
                        // Two decimals with groups of three, e.g. balance "1234.5" becomes
                        // "1,234.50" and "0.5" becomes "0.50".
                        myformat.applyPattern("##,##0.00");
                        // The balance is read as a string and parsed to double, so a non-numeric
                        // value throws and leaves the list empty.
                        String balance=myformat.format(Double.parseDouble(dataJsonObject.get("balance").getAsString()));
                        results.add(balance);
                        String valid_date=dataJsonObject.get("valid_date").getAsString();
                        results.add(valid_date);
                        // The package object is read through org.json's JSONObject on a second
                        // parse of the same body.
                        JSONObject asJsonObject1 = new JSONObject(data);
                        JSONObject data1 = asJsonObject1.optJSONObject("data");
                        // optJSONObject returns null when package is missing, and the getString
                        // call on the next line then throws, leaving only balance and valid_date
                        // in the list.
                        JSONObject aPackage = data1.optJSONObject("package");
                        String setmeal = aPackage.getString("setmeal");
                        results.add(setmeal);
                        String exp_time = aPackage.getString("exp_time");

                        // The list order is balance, valid_date, setmeal, exp_time; callers read
                        // entries by position.
                        results.add(exp_time);
                        Toast.makeText(mContext, "用户数据查询成功", Toast.LENGTH_LONG).show();
                        break;
                    // Codes other than 1 only show a toast; the list stays empty.
                    case 2:
                        Toast.makeText(mContext, "数据查询失败", Toast.LENGTH_LONG).show();
                        break;
                    case 101:
                        Toast.makeText(mContext, "验证串错误", Toast.LENGTH_LONG).show();
                        break;
                    case 102:
                        Toast.makeText(mContext, "参数不完整", Toast.LENGTH_LONG).show();
                        break;
                    case 103:
                        Toast.makeText(mContext, "接口请求错误", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
