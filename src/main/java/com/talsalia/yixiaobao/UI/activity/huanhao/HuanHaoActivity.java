/*
 * Lets a signed-in user move their account to a new phone number. initView fills the old-number
 * field from shared preferences, and the commit button runs checkInputData, which starts HttpTask
 * only after the new number and password are present and the password matches the one held in
 * UserConfig. HttpTask sends a signed request from a background thread, and onPostExecute turns
 * the server's numeric code into a toast. On success the new number replaces the old one in
 * preferences and in UserConfig, and a SIP login is attempted with it. mUserNewPh carries the
 * submitted number from the click handler to the task's result.
 */
package com.talsalia.yixiaobao.UI.activity.huanhao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.linpone.Loginsip;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HuanHaoActivity extends BaseActivity implements View.OnClickListener,IView {

    private ImageView mIvTitleLeft;
    private Button mBtnCommit;
    private EditText mEtOldPh;
    private EditText mEtNewPh;
    private EditText mEtConfirmPsw;
    /**
     * Written in checkInputData and read again in onPostExecute, so the number saved on success is
     * the same one that was sent.
     */
    String mUserNewPh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huanhao);

        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("更换号码");

        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);

        // The same preference key is written by login and read again by HttpTask when it signs the
        // request.
        String userPh = (String) SPUtils.get(this,"user_phone","");
        mEtOldPh = (EditText) findViewById(R.id.et_old_phone);
        mEtOldPh.setText(userPh);

        mEtNewPh = (EditText) findViewById(R.id.et_new_phone);
        mEtConfirmPsw = (EditText) findViewById(R.id.et_confirm_psw);

        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_commit:
                checkInputData();
                break;
        }
    }

    /**
     * 验证输入的数据是否合法
     */
    private void checkInputData() {
        // Both inputs are trimmed, and the checks below stop at the first failure, so exactly one
        // toast is shown per failed attempt.
        mUserNewPh = mEtNewPh.getText().toString().trim();
        String password = mEtConfirmPsw.getText().toString().trim();

        if (TextUtils.isEmpty(mUserNewPh)) {
            TUtlis.showShort(this, "号码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            TUtlis.showShort(this, "密码不能为空");
        } else if (!TextUtils.equals(password, UserConfig.getInstance().pwd)) {
            TUtlis.showShort(this, "密码错误,请重新输入");
        } else {
            // execute returns at once, so the progress dialog appears while the request runs and
            // is hidden in onPostExecute.
            new HttpTask().execute(mUserNewPh);
            Common.showDialog(this,"正在更换号码");
        }
    }

    /**
     * 请求服务器
     */
    class HttpTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpUtils http = new HttpUtils();
            // The request is identified and signed with the currently stored number; the new
            // number travels only as the newphone parameter.
            String phone = (String) SPUtils.get(HuanHaoActivity.this, "user_phone", "");
            String agent_id = Common.getValueForPro(getResources().openRawResource(R.raw.aicall),
                    getString(R.string.setting_reg_agent_id));
            // The code is an MD5 over the stored phone, the fixed text and agent_id, so any change
            // to phone or agent_id changes the signature.
            String code = MD5.toMD5(phone + "YOUR_CODE_SALT" + agent_id);
            // keys and values are parallel arrays: keys[i] is sent with values[i], so both must
            // keep the same order and length.
            String[] keys = {"action", "phone", "agent_id", "code","newphone"};
            String[] values = {"SWITCHINGUSER", phone, agent_id, code, params[0]};
            return http.getJson("http://service.example/icallApi.php", keys, values, 0);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("换号", result);
            Common.hideDialog();
            try {
                // optInt yields 0 when "code" is absent, which matches no case, so no toast is
                // shown and the activity stays open.
                JSONObject jo = new JSONObject(result);
                switch (jo.optInt("code")){
                    case 1:
                        // Preferences and the UserConfig singleton are both updated, so code that
                        // reads either one sees the new number.
                        SPUtils.put(HuanHaoActivity.this, "user_phone", mUserNewPh);
                        UserConfig.getInstance().phone = mUserNewPh;
                        // The SIP login is wrapped on its own, so a failure there, including a
                        // non-numeric uid in parseInt, still lets the success toast and finish
                        // run.
                        try {
                            Loginsip ls = new Loginsip(HuanHaoActivity.this);
                            ls.genericLogIn(mUserNewPh, UserConfig.getInstance().pwd,
                                    "", Integer.parseInt(UserConfig.getInstance().uid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TUtlis.showToast(HuanHaoActivity.this,"切换成功!");
                        Common.hideDialog();
                        finish();
                        break;
                    // Every non-success code shows its own toast and closes the screen, so the
                    // user must reopen it to try again.
                    case 2:
                        TUtlis.showToast(HuanHaoActivity.this,"切换失败!");
                        finish();
                        break;
                    case 3:
                        TUtlis.showToast(HuanHaoActivity.this,"用户信息错误!");
                        finish();
                        break;
                    case 101:
                        TUtlis.showToast(HuanHaoActivity.this,"验证串错误!");
                        finish();
                        break;
                    case 102:
                        TUtlis.showToast(HuanHaoActivity.this,"参数不完整!");
                        finish();
                        break;
                    case 103:
                        TUtlis.showToast(HuanHaoActivity.this,"接口请求错误!");
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * An IView result callback that hides the dialog, re-enables the commit button, shows the
     * given text and closes the screen.
     */
    @Override
    public void setData(String data) {
        Common.hideDialog();
        mBtnCommit.setEnabled(true);
        TUtlis.showToast(this,data);
        finish();
    }

    /**
     * The two list callbacks required by IView have empty bodies here.
     */
    @Override
    public void setListData2(String s, ArrayList<?> arrayLists, ArrayList<?> arrayLists1) {

    }

    @Override
    public void setListData(String s, ArrayList arrayList) {

    }
}
