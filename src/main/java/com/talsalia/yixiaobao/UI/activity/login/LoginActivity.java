/*
 * Signs a user in with a phone number and password. The login button runs four checks in order:
 * the phone is present, Utils.isPhone accepts it, the password is present, and the password is
 * 6–15 characters long. Only then does loadHttp send the pair through AppActionImpl.Login with
 * Volley listeners. On code 1 the response, mapped to Loginbean, causes the phone, an encrypted
 * password and the uid to be written to preferences and to the UserConfig singleton, then
 * MainActivity opens and this screen closes. Any other code or a network error only shows a toast,
 * so the user can retry in place.
 */
package com.talsalia.yixiaobao.UI.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.register.RegisterActivity;
import com.talsalia.yixiaobao.UI.activity.setpsw.SetPswActivity;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.bean.Loginbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.talsalia.yixiaobao.tools.Utils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText metPhone;
    private EditText metPassword;
    private Button mbtnLogin;
    /**
     * These hold the last trimmed input from the login click and are passed on to loadHttp.
     */
    private String mPhone,mPassword;
    /**
     * Set to this in onCreate and used for preference writes and toasts inside the listener.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("登录");

        metPhone = (EditText) findViewById(R.id.et_user_phone);
        metPassword = (EditText) findViewById(R.id.et_user_psw);

        mbtnLogin = (Button) findViewById(R.id.btn_login);
        mbtnLogin.setOnClickListener(this);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget://忘记密码
                startActivity(SetPswActivity.class);
                break;
            case R.id.btn_login://登录
                // Length is counted after trimming, so " 12345 " becomes five characters and fails
                // the 6–15 check, while "123456" passes.
                mPhone = metPhone.getText().toString().trim();
                mPassword = metPassword.getText().toString().trim();
                if(TextUtils.isEmpty(mPhone)){
                    TUtlis.showToast(mContext,"手机号码不能为空");
                }else if(!Utils.isPhone(mPhone)){
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (mPassword.length() < 6 || mPassword.length()>15) {
                    Toast.makeText(this, "请输入6-15位密码", Toast.LENGTH_SHORT).show();
                }else {
                    loadHttp(mPhone,mPassword);
                }
                break;
            case R.id.tv_register://注册
                startActivity(RegisterActivity.class);
                break;
        }
    }

    /**
     * The parameters are final so the anonymous listener can capture them, and the phone it saves
     * is the one that was submitted.
     */
    private void loadHttp(final String phone, final String pwd){
        AppActionImpl aai = new AppActionImpl(getApplicationContext());

        aai.Login(phone, pwd, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Loginbean bean = GsonUtils.fromJson(response,Loginbean.class);
                // A code not listed below matches no case, so nothing is shown and the screen
                // stays open.
                switch (bean.getCode()){
                    case 1:
                        try{
                            // The uid is parsed before anything is stored, so a non-numeric uid
                            // throws into the catch and leaves preferences and UserConfig
                            // unchanged.
                            int uid = Integer.valueOf(bean.getData().getUid());
                            SPUtils.put(mContext,"user_phone",phone);//记录手机号
                            // Preferences keep only the cryptDataByPwd result, while UserConfig
                            // keeps the plain password, which HuanHaoActivity compares user input
                            // against.
                            SPUtils.put(mContext,"user_psw",Misc.cryptDataByPwd(pwd));
                            // The uid is stored as a string under both "user_uid" and "uid", so
                            // readers of either key get the same value.
                            SPUtils.put(mContext,"user_uid",uid+"");//记录uid
                            SPUtils.put(mContext,"uid",uid+"");//记录uid
                            UserConfig instance = UserConfig.getInstance();
                            instance.phone = phone;
                            instance.pwd = pwd;
                            // The uid is kept as text, and HuanHaoActivity parses it back with
                            // Integer.parseInt for its SIP login.
                            instance.uid = uid+"";
                            //前往主界面
                            Intent intent = new Intent(mContext,MainActivity.class);
                            mContext.startActivity(intent);
                            Common.hideDialog();
                            finish();
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();}catch (Exception e)
                        {
                            e.printStackTrace();

                        }

                        break;
                    case 2:
                        // Codes 2 and 3 show the server's own message, and the "" + concatenation
                        // turns a null message into the text "null" instead of throwing.
                        Toast.makeText(getApplicationContext(), "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        Toast.makeText(getApplicationContext(), "验证串错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), "参数不完整", Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Toast.makeText(getApplicationContext(), "接口请求错误", Toast.LENGTH_SHORT).show();
                        break;

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network failures here, and only a generic toast is shown, with no
                // state changed.
                Toast.makeText(getApplicationContext(), "请求失败，请稍候再试", Toast.LENGTH_SHORT).show();

            }
        });

    }
}
