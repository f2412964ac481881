/*
 * Fires five background requests as soon as it is constructed and copies their replies into shared
 * state: the AccountFxInfo singleton for account, withdrawal and pay-password data, and static
 * fields of AlipayConstants and WechatConstants for payment parameters. Each load method builds
 * its own AppActionImpl, so every request is signed with the phone current at that moment. All
 * calls are asynchronous, so the constructor returns before any field is filled and the replies
 * may be applied in any order. Network errors are only logged and leave the shared state
 * unchanged.
 */
package com.talsalia.yixiaobao.fxnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.alipay.AlipayConstants;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.AccountFxInfobean;
import com.talsalia.yixiaobao.bean.CashInfobean;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.wxapi.WechatConstants;

import org.json.JSONException;
import org.json.JSONObject;

/********************************
 * 预加载UserInfo信息
 *******************************/
public class PreloadingHttp {
    private Context context;
    /**
     * Singleton every listener writes into; it is fetched before the requests start, so the
     * callbacks always find it set.
     */
    private AccountFxInfo afi;

    public PreloadingHttp(Context context) {
        this.context = context;
        afi =  AccountFxInfo.instace();
        // The try covers only building and queuing the requests: if one call throws, the calls
        // after it are not made, and exceptions raised later inside a response listener are not
        // caught here.
        try {
            LoadUserInfoHttp(context);
            loadCashHttp(context);
            loadTestCodeHttp(context);
            loadAlipayHttp(context);
            loadWechatHttp(context);
        } catch (Exception ex) {

        }

    }

    public void LoadUserInfoHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);
        aai.GetFxUserInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("分销信息", "" + response);
                // GsonUtils maps the whole reply onto AccountFxInfobean; when it returns null the
                // raw JSON branch below is tried instead.
                AccountFxInfobean afib = GsonUtils.fromJson(response, AccountFxInfobean.class);
                if (afib != null) {
                    // Only code 1 copies data into afi; a mapped reply with any other code leaves
                    // afi as it was.
                    if (afib.getCode() == 1) {
                        afi.y_cash = afib.getData().getY_cash();
                        afi.d_cash = afib.getData().getD_cash();
                        afi.w_cash = afib.getData().getW_cash();
                        afi.z_cash = afib.getData().getZ_cash();
                        afi.nickname = afib.getData().getNickname();
                        afi.icon = afib.getData().getIcon();
                        afi.create_time = afib.getData().getCreate_time();
                        afi.level_name = afib.getData().getLevel_name();
                        //代理信息
                        afi.parent_nickname = afib.getData().getLevel().getParent().getNickname();
                        afi.parent_phone = afib.getData().getLevel().getParent().getPhone();
                        afi.parent_icon = afib.getData().getLevel().getParent().getIcon();
                        afi.level1 = afib.getData().getLevel().getLevel1();
                        afi.level2 = afib.getData().getLevel().getLevel2();
                        afi.level3 = afib.getData().getLevel().getLevel3();
                        // level_name 非空即为代理
                        if (Util.isNull(afi.level_name)) {
                            afi.isagent=false;
                        } else {
                            afi.isagent=true;
                        }
                    }
                } else {
                    try {
                        int code = response.getInt("code");
                        // Code 3 sets only nickname, icon and level_name and never updates
                        // isagent; a missing key throws JSONException, which is printed and stops
                        // the copy at that key.
                        if (code == 3) {
                            JSONObject data = response.getJSONObject("data");
                            afi.nickname =data.getString("nickname");
                            afi.icon=data.getString("icon");
                            afi.level_name =data.getString("level_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error listener only logs through the linphone logger; afi is not changed.
                org.linphone.core.Log.e("erorr", error.toString());
            }
        });
    }
  /*******************
     * 获取最低提现
     * 请求方式: POST
     *****************/
    public void loadCashHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);

        aai.GetCash(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("获取最低提现", "" + response);
                CashInfobean cib = GsonUtils.fromJson(response, CashInfobean.class);
                if (cib != null) {
                    // The three limits are updated only from a mapped reply with code 1; otherwise
                    // earlier values stay.
                    if (cib.getCode() == 1) {
                        afi.min_price = cib.getData().getMin_price();
                        afi.max_price = cib.getData().getMax_price();
                        afi.day_price = cib.getData().getDay_price();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                org.linphone.core.Log.e("erorr", error.toString());
            }
        });
    }

    /*******************
     * 接口地址: icallApi.php?action=FX_SETPAYPWD
     * 代理商支付密码
     * 请求方式: POST
     *****************/
    public void loadTestCodeHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);

        // Sends type 3 with a fixed paypwd; only the reply's code is used, not its data.
        aai.GetTestCodeInfo("3",
                "123456", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("获取代理数据", "" + response);
                        JRegBean jrb = GsonUtils.fromJson(response, JRegBean.class);
                        // islowerpwd becomes true only for a mapped reply with code 1, and false
                        // for any other code or a reply GsonUtils could not map.
                        if (jrb != null) {
                            if (jrb.getCode() == 1) {
                                afi.islowerpwd = true;
                            } else {
                                afi.islowerpwd = false;
                            }
                        } else {
                            afi.islowerpwd=false;
                        }
                        // The only call to afi.save in this class; it runs after every successful
                        // response whatever its code, but not on a network error.
                        afi.save(context);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        org.linphone.core.Log.e("erorr", error.toString());
                    }
                });
    }

    /*******************
     * 接口地址: icallApi.php?action=ALIPAY
     * 获取支付宝支付参数
     * 请求方式: POST
     *****************/
    public void loadAlipayHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);

        aai.GetAlipayInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // On code 1 the three AlipayConstants fields are overwritten process-wide;
                        // a missing key stops the copy partway, leaving earlier fields already
                        // updated.
                        AlipayConstants.PARTNER = data.getString("merchantid");
                        AlipayConstants.SELLER = data.getString("collection_account");
                        AlipayConstants.RSA_PRIVATE = data.getString("ad_pkey");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                org.linphone.core.Log.e("erorr", error.toString());
            }
        });
    }

    /*******************
     * 接口地址: icallApi.php?action=WXPAY
     * 获取微信支付参数
     * 请求方式: POST
     *****************/
    public void loadWechatHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);

        aai.GetWechatInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("微信参数", "" + response);
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // On code 1 the three WechatConstants fields are overwritten process-wide
                        // in the order shown; any other code leaves them unchanged.
                        WechatConstants.APP_ID = data.getString("appid");
                        WechatConstants.MCH_ID = data.getString("mchid");
                        WechatConstants.API_KEY = data.getString("appkey");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs the failure; the WechatConstants fields keep their current values.
                org.linphone.core.Log.e("erorr", error.toString());
            }
        });
    }
}
