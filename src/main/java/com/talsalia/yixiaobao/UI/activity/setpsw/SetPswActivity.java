/*
 * Runs a "forgot password" screen. It collects a phone number and a verification code, and only
 * lets the request go out when the entered code equals the one saved under "verification_code" in
 * SPUtils. Changing the phone number clears both the entered code and the saved one. On commit,
 * HttpTask sends a FINDPWD request signed with an MD5 of the phone, a salt and an agent id, then
 * shows the returned password in a dialog or a toast for the result code. The IView callback
 * setData closes the screen two seconds after showing its message, through mHandler.
 */
package com.talsalia.yixiaobao.UI.activity.setpsw;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.view.VerificationButton;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.talsalia.yixiaobao.tools.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPswActivity extends BaseActivity implements View.OnClickListener, IView {
	private Context mContext;

	private EditText mEtUserPhone;
	private EditText mEtUserPsw;
	private EditText mEtUserConfirmPsw;
	private EditText mEtUserVercode;

	private String mUserPhone;
	private String mUserPsw;
	private String mUserConfirmPsw;
	private String mUserVercode;

	private Button btn_commit;
	private VerificationButton mBtn_varcode;

	/**
	 * Any message that reaches this handler finishes the activity; setData's delayed runnable is
	 * what sends it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_psw);
		mContext = this;
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("忘记密码");

		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.icon_back);
		findViewById(R.id.iv_title_left).setOnClickListener(this);

		mEtUserPhone = (EditText) findViewById(R.id.et_user_phone);
		mEtUserPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Runs before every edit of the phone field. It wipes the typed code and the saved
			// code, so a code kept for an earlier number cannot pass the check at commit.
			// mEtUserVercode is assigned further down, but this only fires on later user edits, so
			// by then it is set.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				String verCode = mEtUserVercode.getText().toString().trim();
				if (!TextUtils.isEmpty(verCode)) {
					mEtUserVercode.setText("");
					SPUtils.put(mContext, "verification_code", "");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEtUserPsw = (EditText) findViewById(R.id.et_user_psw);
		mEtUserConfirmPsw = (EditText) findViewById(R.id.et_user_confirm_psw);
		mEtUserVercode = (EditText) findViewById(R.id.et_user_vercode);

		btn_commit = (Button) findViewById(R.id.btn_commit);
		mBtn_varcode = (VerificationButton) findViewById(R.id.btn_varcode);

		btn_commit.setOnClickListener(this);
		mBtn_varcode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The phone is read before the switch because both the commit branch and the code button
		// branch need it.
		mUserPhone = mEtUserPhone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_commit:
			mUserPsw = mEtUserPsw.getText().toString().trim();
			mUserConfirmPsw = mEtUserConfirmPsw.getText().toString().trim();
			mUserVercode = mEtUserVercode.getText().toString().trim();

			if (TextUtils.isEmpty(mUserPhone)) {
				TUtlis.showShort(mContext, "手机号码不能为空");
				return;
			}
			if (!Utils.isPhone(mUserPhone)) {
				TUtlis.showShort(mContext, "请输入正确的手机号码");
				return;
			}

			if (TextUtils.isEmpty(mUserVercode)) {
				TUtlis.showShort(mContext, "验证码不能为空");
				return;
			}
			// The default is "" when nothing is saved, and an empty entry was already rejected
			// above, so with no saved code the comparison always fails.
			String vCode = (String) SPUtils.get(mContext, "verification_code", "");
			if (!TextUtils.equals(vCode, mUserVercode)) {
				TUtlis.showShort(mContext, "验证码错误,请重新输入");
				return;
			}

			// 找回密码
			new HttpTask().execute();

			break;

		case R.id.btn_varcode:
			// Starts the button's countdown with the phone as typed; this branch does no format
			// check on it.
			mBtn_varcode.startCountdown(mContext, mUserPhone);
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the countdown whenever the screen is no longer visible.
		mBtn_varcode.stopCountdown();
	}

	@Override
	public void setData(String msg) {
		Common.hideDialog();
		// Re-enables commit and hides the shared progress dialog before showing the message.
		btn_commit.setEnabled(true);
		TUtlis.showToast(mContext, msg);
		// After 2000 ms the runnable posts an empty message, and handleMessage then calls finish,
		// so the toast is visible before the screen closes.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				mHandler.sendMessage(Message.obtain());
			}
		}, 2000);
	}

	@Override
	public void setListData(String msg, ArrayList ids) {
	}

	@Override
	public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {
		
	}

	/**
	 * Reads mUserPhone as onClick set it just before execute; takes no parameters.
	 */
	class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();

			// The agent id is looked up in the raw aicall properties resource, under the key held
			// in the setting_reg_agent_id string.
			String agent_id = Common.getValueForPro(mContext.getResources()
					.openRawResource(R.raw.aicall), mContext.getString(R.string.setting_reg_agent_id));
			// The request signature is the MD5 of phone + salt + agent_id, joined with no
			// separators.
			String code = MD5.toMD5(mUserPhone + "<API_SALT>" + agent_id);

			String[] keys = { "action", "phone", "agent_id", "code"};
			String[] values = { "FINDPWD", mUserPhone, agent_id, code};

			return http.getJson("http://biz.example/icallApi.php", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jo = new JSONObject(result);
				// optInt yields 0 when "code" is absent, and 0 matches no case, so the user sees
				// nothing.
				int code = jo.optInt("code");
				switch (code) {
				case 1:// 返回成功

					JSONObject jd = jo.optJSONObject("data");
					String pwd = jd.optString("pwd");
					// The dialog appears only when a non-empty pwd came back; code 1 with an empty
					// pwd shows nothing.
					if (!pwd.equals("")) {
						new AlertDialog.Builder(mContext).setTitle("找回密码").setMessage("密码找回成功,您的密码为:" + pwd).show();
					}

					break;
				case 2:
					TUtlis.showToast(mContext, "暂无数据!");
					break;
				case 3:
					TUtlis.showToast(mContext, "用户信息错误!");
					break;
				case 101:
					TUtlis.showToast(mContext, "验证串错误!");
					break;
				case 102:
					TUtlis.showToast(mContext, "参数不完整!");
					break;
				case 103:
					TUtlis.showToast(mContext, "接口请求错误!");
					break;

				}
			} catch (JSONException e) {
				// A body that is not JSON is only logged; no message reaches the user.
				e.printStackTrace();
			}
		}
	}

}
