/*
 * Sets or verifies the user's secondary password, then opens the cash or bank-card screen chosen
 * by the load_type extra. onCreate shows a layout based on the cached afi.islowerpwd flag, then
 * loadTestCodeHttp asks the server, with type "3", whether such a password exists and redraws
 * through initData. In set mode (type 1) the password is entered twice and a verification code is
 * checked against the stored one; in verify mode (type 2) those fields are hidden. A submit that
 * passes the local checks goes to loadHttp, whose success finishes this screen and starts the next
 * one.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.view.VerificationButton;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import org.json.JSONObject;
import org.linphone.core.Log;

public class TestCodeActivity extends Activity implements View.OnClickListener {
    ImageView mIvTitleLeft;
    private EditText test_key, test_rekey;
    private RelativeLayout test_code_2, yanz;
    /**
     * Mode sent to the server as a string: 1 sets a new password, 2 checks an existing one;
     * initData keeps it in step with the visible fields.
     */
    private int type = 1;
    private AccountFxInfo afi;
    private TextView testcode_forget;
    private TextView tv_main_title;
    private EditText et_pwd_key;
    VerificationButton tv_pwd_key;
    private RelativeLayout rl_back;
    Button test_commit;

    public static final int LOAD_CASH = 0;
    public static final int LOAD_BANK = 1;
    /**
     * Stays -1 when the extra is absent, in which case a successful check only closes the screen.
     */
    private int load_type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_code);
        afi = AccountFxInfo.instace();
        load_type = getIntent().getIntExtra("load_type", -1);
        tv_main_title = (TextView) findViewById(R.id.tv_title);
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        test_key = (EditText) findViewById(R.id.test_key);
        test_rekey = (EditText) findViewById(R.id.test_rekey);
        test_commit = (Button) findViewById(R.id.test_commit);
        test_code_2 = (RelativeLayout) findViewById(R.id.test_code_2);
        testcode_forget = (TextView) findViewById(R.id.testcode_forget); //忘记密码

        test_commit.setOnClickListener(this);
        testcode_forget.setOnClickListener(this);

        yanz = (RelativeLayout) findViewById(R.id.yanz);
        tv_pwd_key = (VerificationButton) findViewById(R.id.tv_pwd_key);
        tv_pwd_key.setOnClickListener(this);
        et_pwd_key = (EditText) findViewById(R.id.et_pwd_key);

        initData();
        // initData has already run with the cached flag; the server reply may switch the layout
        // again.
        loadTestCodeHttp(getApplicationContext());
    }

    public void initData() {
        if (afi.islowerpwd) {
            tv_main_title.setText("验证二级密码");
            test_code_2.setVisibility(View.GONE);
            yanz.setVisibility(View.GONE);
            testcode_forget.setVisibility(View.VISIBLE);
            type = 2;
        } else {
            tv_main_title.setText("设置二级密码");
            test_code_2.setVisibility(View.VISIBLE);
            yanz.setVisibility(View.VISIBLE);
            testcode_forget.setVisibility(View.GONE);
            type = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_pwd_key:
                // Requesting a code needs both password fields filled and, in set mode, equal; the
                // stored phone is then passed to the button's countdown.
                if (TextUtils.isEmpty(test_key.getText().toString()) || TextUtils.isEmpty(test_rekey.getText().toString())) {
                    TUtlis.showShort(this, "密码不能为空");
                    return;
                } else if (type == 1 && !test_key.getText().toString().equals(test_rekey.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                tv_pwd_key.startCountdown(this, UserConfig.getInstance().phone);
                break;
            case R.id.testcode_forget:
                Intent retakePwd = new Intent(this, ReTakeAPwdActivity.class);
                // The forgotten-password screen is opened for a result; its RESULT_OK return also
                // closes this one.
                startActivityForResult(retakePwd, 100);
                break;
            case R.id.test_commit:
                // length() counts the characters typed, so six is the minimum: five characters are
                // rejected and six pass.
                if (test_key.length() < 6) {
                    Toast.makeText(getApplicationContext(), "请输入6位以上的二级密码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (type == 1 && !test_key.getText().toString().equals(test_rekey.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type == 1) {
                    if (TextUtils.isEmpty(et_pwd_key.getText().toString())) {
                        TUtlis.showShort(this, "验证码不能为空");
                        return;
                    } else {
                        // The entered code must equal the value saved under verification_code;
                        // only set mode checks it.
                        String key = (String) SPUtils.get(this, "verification_code", "");
                        if (!TextUtils.equals(key, et_pwd_key.getText().toString())) {
                            TUtlis.showShort(this, "验证码错误,请重新输入");
                            return;
                        }
                    }
                }
                loadHttp(type + "", test_key.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code isn't checked, so any child activity that returns RESULT_OK closes this
        // screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void loadHttp(String type, String paypwd) {
        AppActionImpl aai = new AppActionImpl(getApplicationContext());
        aai.GetTestCodeInfo(
                        type,
                        paypwd,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject arg0) {
                                JRegBean jrb = GsonUtils.fromJson(arg0, JRegBean.class);
                                if (jrb != null) {
                                    if (jrb.getCode() == 1) {
                                        // finish() only schedules the close; the method continues
                                        // and starts the next screen chosen by load_type.
                                        finish();
                                        // 提现
                                        if (load_type == LOAD_CASH) {
                                            Intent intent = new Intent(TestCodeActivity.this, CashActivity.class);
                                            startActivity(intent);
                                        }
                                        // 银行卡管理
                                        else if (load_type == LOAD_BANK) {
                                            Intent intent = new Intent(TestCodeActivity.this, BankManagerActivity.class);
                                            startActivity(intent);
                                        }

                                    } else {
                                        // A reply with any other code shows the server's message;
                                        // a reply that doesn't parse does nothing.
                                        Toast.makeText(getApplicationContext(), jrb.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                Log.e("erorr", arg0.toString());
                                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * Queries with type "3" and a fixed password argument. Code 1 means a secondary password
     * already exists; anything else, including a reply that doesn't parse, selects set mode.
     */
    public void loadTestCodeHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);
        aai.GetTestCodeInfo(
                        "3",
                        "123456",
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject arg0) {
                                JRegBean jrb = GsonUtils.fromJson(arg0, JRegBean.class);
                                if (jrb != null) {
                                    if (jrb.getCode() == 1) {
                                        afi.islowerpwd = true;
                                    } else {
                                        afi.islowerpwd = false;
                                    }
                                } else {
                                    afi.islowerpwd = false;
                                }
                                initData();
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                // On a network error the flag and layout keep their current state.
                                Log.e("erorr", arg0.toString());
                            }
                        });

    }

}
