/*
 * Implements each AppAction call as a Volley POST to the icallApi.php endpoint, with the action
 * name and its fields carried in the query string. The constructor captures the user's phone, an
 * agent_id read from a raw resource and an MD5 signature over both, and most methods reuse those
 * three cached values. Register, Login and VerifyCode instead sign the phone number they are
 * given. Each method logs the finished URL, adds a JsonObjectRequest to the shared queue and
 * returns at once, so results reach only the passed listeners.
 */
package com.talsalia.yixiaobao.fxnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talsalia.yixiaobao.MyApplication;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class AppActionImpl implements AppAction{
    /**
     * Shared queue taken from the application singleton when the instance is created; adding a
     * request to it starts the request asynchronously.
     */
    RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
    private Context context;
    /**
     * phone, agent_id and code are filled once in the constructor, so an instance keeps signing
     * with the phone that was current when it was built; create a new AppActionImpl after the
     * stored phone changes.
     */
    private String phone;
    private String agent_id;
    private String code;
    public AppActionImpl(Context context){
        this.context = context;
        UserConfig userConfig = UserConfig.getInstance();
        phone = userConfig.phone;
        // agent_id is read from the aicall raw resource under the key named by the
        // setting_reg_agent_id string, so it does not depend on which user is logged in.
        agent_id = Common.getValueForPro(context.getResources().openRawResource(R.raw.aicall),context.getString(R.string.setting_reg_agent_id));
        // Signature sent as the code parameter by every method except Register, Login and
        // VerifyCode; it is computed from phone and agent_id only, so it is the same for every
        // call made through one instance.
        code = MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER" + agent_id);
    }

    @Override
    public void Register(String username, String password, Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // Register signs the username argument rather than the cached phone, so the code matches
        // the number being registered whatever UserConfig holds.
        strb.append("icallApi.php?action=REG&phone="+username);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+MD5.toMD5(username + "SIGN_SALT_PLACEHOLDER" + agent_id));
        String url = "http://api.service.example/"+strb.toString();
        // The logged URL contains phone, agent_id and signature but not the password, which is
        // sent in the request body below.
        Log.i("注册接口",url);
        // The body is a single form field, pwd, whose value is first passed through
        // HttpUtils.encode.
        JsonObjectRequest jsonObjectRequest = formRequest(url,"pwd="+HttpUtils.encode(password),listener,errorListener);
        // Returns before the server answers; Volley later calls listener with the parsed
        // JSONObject, or errorListener if the request fails.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void Login(String username, String password,Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener)  {
        StringBuffer strb = new StringBuffer();
        // Same scheme as Register: the code is computed from the username argument and the
        // password goes in the form body, not the URL.
        strb.append("icallApi.php?action=LOGIN&phone="+username);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+MD5.toMD5(username + "SIGN_SALT_PLACEHOLDER" + agent_id));
        String url = "http://api.service.example/"+strb.toString();
        Log.i("登录接口",url);
        JsonObjectRequest jsonObjectRequest = formRequest(url,"pwd="+HttpUtils.encode(password),listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void VerifyCode(String phone, String vCode,Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // Here phone is the parameter, which hides the cached field, so the signature below is
        // computed for the number passed in, not the stored user.
        strb.append("icallApi.php?action=SENDMSG&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&vcode="+vCode);
        // vcode and the fixed time=2 travel in the query string; this request has no body because
        // the JSON body argument is null.
        strb.append("&time=2");
        strb.append("&code="+MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER" + agent_id));
        String url = "http://api.service.example/"+strb.toString();
        Log.i("验证码接口",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void GetFxUserInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // From here on each method uses the cached phone and code, so these calls act for the user
        // captured at construction.
        strb.append("icallApi.php?action=FX_GETUSER&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取用户分销信息",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void SetFxUserName(String nickname, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_UPLOADUSER&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // Only the nickname is escaped with HttpUtils.encode; userico is always sent as an empty
        // value.
        strb.append("&nickname="+HttpUtils.encode(nickname));
       strb.append("&userico="+"");
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("设置昵称",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void SetFxUserBank(String atype, String account, String name, String card_type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_APPLYACCT&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // atype is appended as given, while name, account number and card_type are each escaped
        // with HttpUtils.encode.
        strb.append("&atype="+atype);
        strb.append("&name="+HttpUtils.encode(name));
        strb.append("&acctnum="+HttpUtils.encode(account));
        strb.append("&card_type="+HttpUtils.encode(card_type));
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("设置银行卡信息",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void GetFxUserBank(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_GETAPPLYACCT&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取银行卡信息",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void ApplyCash(String money, String paytype, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_APPLYCASH&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // money and paytype are appended unchanged, so callers must pass them already as the
        // strings the query should contain.
        strb.append("&money="+money);
        strb.append("&paytype="+paytype);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("申请提现",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void GetCash(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_GETAPPLYSET&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取最低提现",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void GetLower(String num, String p, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_GETLOWER&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // num and p are appended untouched; no escaping or range check happens on the client.
        strb.append("&num="+num);
        strb.append("&p="+p);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("下级代理",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetAccountList(String num, String p, Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_GETRBLIST&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // Same query layout as GetLower, differing only in the action name.
        strb.append("&num="+num);
        strb.append("&p="+p);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("账户流水",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetAgentInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_GETLEVELGOODS&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取代理数据GetAgentInfo",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetTestCodeInfo(String type, String paypwd,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_SETPAYPWD&phone="+phone);
        // type travels in the query while paypwd, like the login password, is sent in the form
        // body through formRequest.
        strb.append("&type="+type);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取代理数据GetTestCodeInfo",url);
        JsonObjectRequest jsonObjectRequest = formRequest(url,"paypwd="+HttpUtils.encode(paypwd),listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetCashRecord(String num, String p, String type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_APPLYLOG&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&num="+num);
        strb.append("&p="+p);
        // type, num and p are appended unescaped after agent_id; the code parameter stays last as
        // in the other methods.
        strb.append("&type="+type);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("查询提现记录",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void SetPayOrder(String order_no,String gid, String paytype, String otype,Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener){
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=FX_PAYLEVELGOODS&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // order_no, gid, paytype and otype are each appended exactly as the caller passes them.
        strb.append("&order_no="+order_no);
        strb.append("&gid="+gid);
        strb.append("&paytype="+paytype);
        strb.append("&otype="+otype);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("提交后台生成订单",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetAlipayInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // The reply carries payment parameters that PreloadingHttp copies into AlipayConstants
        // when its code is 1.
        strb.append("icallApi.php?action=ALIPAY&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取支付宝支付参数",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void GetWechatInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        // The reply carries payment parameters that PreloadingHttp copies into WechatConstants
        // when its code is 1.
        strb.append("icallApi.php?action=WXPAY&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("获取微信支付参数",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void GetPackage(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=PACKAGE&phone="+phone);
        strb.append("&agent_id="+agent_id);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("会员充值套餐",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void OrderPackageInfo(String order_no,String goodsid, String paytype, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        StringBuffer strb = new StringBuffer();
        strb.append("icallApi.php?action=PACKAGEORDER&phone="+phone);
        strb.append("&agent_id="+agent_id);
        // goodsid, order_no and paytype are appended unescaped, in that order, before the
        // signature.
        strb.append("&goodsid="+goodsid);
        strb.append("&order_no="+order_no);
        strb.append("&paytype="+paytype);
        strb.append("&code="+code);
        String url = "http://api.service.example/"+strb.toString();
        Log.i("会员充值预付订单",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener);
        requestQueue.add(jsonObjectRequest);
    }

    // 密码放在表单正文里，不进URL
    private JsonObjectRequest formRequest(String url, final String form, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        // Anonymous subclass: with a null JSON body JsonObjectRequest would send no content, so
        // getBody is overridden to send the form string, while the response is still parsed as a
        // JSONObject.
        return new JsonObjectRequest(Request.Method.POST,url,null,listener,errorListener){
            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form fields, for example pwd=value, so the
                // server reads it as form data rather than JSON.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // Converts the form string to UTF-8 bytes on each call, matching the charset
                // declared in getBodyContentType.
                return form.getBytes(Charset.forName("UTF-8"));
            }
        };
    }

}
