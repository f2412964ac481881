package com.talsalia.yixiaobao.fxnet;

import com.android.volley.Response;

import org.json.JSONObject;

public interface AppAction {
    /*********************
     * 手机客户端注册接口
     * 接口地址: icallApi.php?action=REG
     * 请求方式: POST
     * @param username 手机号
     * @param password 密码
     * @param listener
     * @param errorListener
     ********************/
    public void Register(String username, String password,Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener);
    /*********************
     * 手机客户端登录
     * 接口地址: icallApi.php?action=LOGIN
     * 请求方式: POST
     * @param username 手机号
     * @param password 密码
     * @param listener
     * @param errorListener
     ********************/
    public void Login(String username, String password,Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener);
    /*********************
     * 发送验证码接口
     * 接口地址: icallApi.php?action=SENDMSG
     * 请求方式: POST
     * @param phone 手机号
     * @param vCode 验证码
     * @param listener
     * @param errorListener
     ********************/
    public void VerifyCode(String phone, String vCode,Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETUSER
     * 获取用户分销信息
     * 请求方式: POST
     * @param=>phone code agent_id
     * @param listener
     * @param errorListener
     *****************/
    public void GetFxUserInfo(Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_UPLOADUSER
     * 设置用户分销昵称
     * 请求方式: POST
     * @param=>phone code agent_id
     * @param listener
     * @param errorListener
     *****************/
    public void SetFxUserName(String nickname,Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
   /*******************
    * 接口地址: icallApi.php?action=FX_APPLYACCT
    * 上传银行卡信息
    * 请求方式: POST
    * @param=>phone atype agent_id name:姓名 acctnum:卡号 card_type:1-储蓄卡 2-信用卡
    * @param listener
    * @param errorListener
    *****************/
    public void SetFxUserBank(String atype, String account, String name, String card_type,Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETAPPLYACCT
     * 获取用户分销 银行卡信息
     * 请求方式: POST
     * @param=>phone agent_id
     * @param listener
     * @param errorListener
     *****************/
    public void GetFxUserBank(Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_APPLYCASH
     * 申请提现
     * 请求方式: POST
     * @param money 提现金额
     * @param paytype 1:微信 2:银行卡 3:支付宝
     *****************/
    public void ApplyCash(String money, String paytype,Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETAPPLYSET
     * 获取最低提现
     * 请求方式: POST
     *****************/
    public void GetCash(Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETLOWER
     * 下级代理
     * 请求方式: POST
     * @param num p
     *****************/
    public void GetLower(String num,String p,Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETRBLIST
     * 获取账户流水信息列表
     * 请求方式: POST
     * @param num p
     *****************/
    public void GetAccountList(String num, String p,Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_GETLEVELGOODS
     * 获取代理商 设置
     * 请求方式: POST
     *****************/
    public void GetAgentInfo(Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_SETPAYPWD
     * 修改用户支付密码(代理商身份)
     * 请求方式: POST
     * @param type 类型：3=设置代理商支付密码
     * @param paypwd 支付密码
     *****************/
    public void GetTestCodeInfo(String type, String paypwd,Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_APPLYLOG
     * 获取提现记录
     * 请求方式: POST
     * @param num p type 1提现 2代理消费
     *****************/
    public void GetCashRecord(String num, String p, String type,Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=FX_PAYLEVELGOODS
     * 提交后台生成订单(代理消费)
     * 请求方式: POST
     * @param order_no gid
     *****************/
    public void SetPayOrder(String order_no,String gid, String paytype, String otype,Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=ALIPAY
     * 获取支付宝支付参数
     * 请求方式: POST
     *****************/
    public void GetAlipayInfo(Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=WXPAY
     * 获取微信支付参数
     * 请求方式: POST
     *****************/
    public void GetWechatInfo(Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=PACKAGE
     * 会员充值套餐
     * 请求方式: POST
     *****************/
    public void GetPackage(Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);
    /*******************
     * 接口地址: icallApi.php?action=PACKAGEORDER
     * 会员充值预付订单
     * 请求方式: POST
     *****************/
    public void OrderPackageInfo(String order_no, String goodsid, String paytype,Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener);
}
