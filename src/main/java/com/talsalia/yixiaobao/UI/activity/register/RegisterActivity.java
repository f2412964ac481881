/*
 * Registers a new account from a phone number, a password typed twice and an SMS code. The entered
 * code is compared with the value stored under verification_code in SPUtils before any request is
 * sent. The VerificationButton starts its countdown with the current phone, onStop stops it, and
 * editing the phone clears both the typed and the stored code. loadHttp sends the registration
 * through AppActionImpl; on code 1 it saves the phone, password and uid to preferences and
 * UserConfig, opens MainActivity and finishes, while every other code shows at most a toast.
 */
package com.talsalia.yixiaobao.UI.activity.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.view.VerificationButton;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.bean.Loginbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.tools.KeywordUtil;
import com.talsalia.yixiaobao.tools.Misc;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.talsalia.yixiaobao.tools.Utils;

import org.json.JSONObject;

/**
 * @desc 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    /*手机号码*/
    private EditText metPhone;
    /*密码*/
    private EditText metPassword;
    /*第二次密码*/
    private EditText metSecondPsw;
    /*注册按钮*/
    private Button mbtnRegister;
    /**
     * These hold the values last read in onClick; mPhone is refreshed on every click, the others
     * only when the register button is tapped.
     */
    private String mPhone;
    private String mPassword;
    private String mSecondPsw;
    private EditText metVercode;
    private String mVerCode;
    /**
     * Set to the activity in onCreate before initView runs, so the listeners built there can use
     * it.
     */
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private VerificationButton btn_varcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        initView();
    }

    @Override
    public void initView() {
        metPhone = (EditText) findViewById(R.id.et_user_phone);
        // Clearing both the typed code and the stored one means a code obtained for an earlier
        // number can never match once the number is edited, so the user must request a new one.
        metPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // metVercode is assigned further down in initView; this works because the callback
                // runs only on later edits to the phone field.
                String verCode = metVercode.getText().toString().trim();
                /*验证码不为空--清除之前的验证码*/
                if (!TextUtils.isEmpty(verCode)) {
                    metVercode.setText("");
                    SPUtils.put(mContext, "verification_code", "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /*密码*/
        metPassword = (EditText) findViewById(R.id.et_user_psw);
        /*第二次密码*/
        metSecondPsw = (EditText) findViewById(R.id.et_user_confirm_psw);
        /*注册按钮*/
        mbtnRegister = (Button) findViewById(R.id.btn_register);
        /*验证码*/
        metVercode = (EditText) findViewById(R.id.et_user_vercode);
        mbtnRegister.setOnClickListener(this);
        /*获取验证码按钮*/
        btn_varcode = (VerificationButton) findViewById(R.id.btn_varcode);
        btn_varcode.setOnClickListener(this);
        TextView tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("注册");
        ImageView ivTitle = (ImageView) findViewById(R.id.iv_title_left);
        ivTitle.setImageResource(R.drawable.icon_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        SpannableString spannableString = KeywordUtil
                .matcherSearchTitle(R.color.black,
                        getString(R.string.register_user_agreement),
                        "注册用户默认同意");
        tv_user_agreement.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so the verification button receives the phone exactly as it is at
        // the moment of the tap; nothing here checks it before startCountdown.
        mPhone = metPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_title_left: {
                finish();
                break;
            }
            case R.id.btn_varcode: {/*获取验证码*/
                btn_varcode.startCountdown(mContext, mPhone);
                break;
            }
            case R.id.btn_register: {/*注册*/
                mPassword = metPassword.getText().toString().trim();
                mSecondPsw = metSecondPsw.getText().toString().trim();
                mVerCode = metVercode.getText().toString().trim();
                // Checks run in a fixed order and stop at the first failure: empty phone, phone
                // format, empty password, length, the two passwords matching, empty code, then the
                // stored code.
                if (TextUtils.isEmpty(mPhone)) {
                    TUtlis.showShort(mContext, "手机号码不能为空");
                } else if (!Utils.isPhone(mPhone)) {
                    TUtlis.showShort(mContext, "请输入正确的手机号码");
                } else if (TextUtils.isEmpty(mPassword)) {
                    TUtlis.showShort(mContext, "密码不能为空");
                } else if (mPassword.length() < 6 || mPassword.length() > 15) {
                    TUtlis.showShort(mContext, "请输入6-15位密码");
                } else {
                    if (TextUtils.equals(mPassword, mSecondPsw)) {/*密码一致*/
                        if (TextUtils.isEmpty(mVerCode)) {
                            TUtlis.showShort(mContext, "验证码不能为空");
                        } else {
                            String vCode = (String) SPUtils.get(mContext,
                                    "verification_code", "");
                            // The trimmed entry must equal the stored string exactly, character
                            // for character.
                            if (TextUtils.equals(vCode, mVerCode)) {/*验证码一致*/
                                // Only at this point, with every check passed, is the request
                                // sent, and the password goes to loadHttp in plain text.
                                loadHttp(mPhone, mPassword);
                            } else {/*验证码不一致*/
                                TUtlis.showShort(mContext, "验证码错误,请重新输入");
                            }
                        }
                    } else {
                        TUtlis.showShort(mContext, "两次输入的密码不一致,请重新输入");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown whenever the screen is no longer visible, so it does not keep
        // running after the user leaves.
        btn_varcode.stopCountdown();
    }

    /*Http请求数据--注册请求*/
    private void loadHttp(final String phone, final String pwd) {
        // The application context is passed to AppActionImpl, not the activity.
        AppActionImpl aai = new AppActionImpl(getApplicationContext());
        aai.Register(phone, pwd, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Loginbean lb = GsonUtils.fromJson(response, Loginbean.class);
                int code = lb.getCode();
                switch (code) {
                    case 1:/*注册成功*/
                        try {
                            // The uid arrives as a string and is parsed to an int, so "007" is
                            // stored as "7". A non-numeric value throws NumberFormatException,
                            // which is caught below, so nothing is saved and the screen stays
                            // open.
                            int uid = Integer.valueOf(lb.getData().getUid());
                            SPUtils.put(mContext, "user_phone", phone);
                            // Preferences keep the password encrypted by Misc.cryptDataByPwd,
                            // while UserConfig below keeps the plain text; the uid is written
                            // under both user_uid and uid.
                            SPUtils.put(mContext, "user_psw", Misc.cryptDataByPwd(pwd));
                            SPUtils.put(mContext, "user_uid", "" + uid);
                            SPUtils.put(mContext, "uid", "" + uid);
                            UserConfig user = UserConfig.getInstance();
                            user.phone = phone;
                            user.pwd = pwd;
                            user.uid = "" + uid;
                            Intent intent = new Intent(mContext,MainActivity.class);
                            mContext.startActivity(intent);
                            Common.hideDialog();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Codes 2 and 3 show the server's own message; the "" + prefix turns a
                        // null message into the text "null".
                        Toast.makeText(getApplicationContext(), ""+ lb.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), ""+ lb.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    case 101:
                        Toast.makeText(getApplicationContext(), "验证串错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 102:
                        Toast.makeText(getApplicationContext(), "参数不完整",Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Toast.makeText(getApplicationContext(), "接口请求错误",Toast.LENGTH_SHORT).show();
                        break;
                    // Any other code ends with no toast and the screen stays open.
                    default:
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, whether a timeout, a connection problem or an HTTP error
                // status, shows the same retry toast.
                Toast.makeText(getApplicationContext(), "请求失败，请稍候再试",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
