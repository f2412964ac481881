/*
 * Runs a feedback screen. It reads the typed text, refuses an empty entry, and sends it with a
 * FEEDBACK request. The request carries the stored user phone, the agent id and the same MD5
 * signature scheme. Each known result code is shown as a toast.
 */
package com.talsalia.yixiaobao.UI.activity.yijianfankui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class YiJianActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIvTitleLeft;
	private EditText et;
	private Button bt;
	private SharedPreferences.Editor editor;
	private SharedPreferences myShared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		
		et = (EditText) findViewById(R.id.et);
		bt = (Button) findViewById(R.id.btn_commit);
		bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			this.finish();
			break;
		case R.id.btn_commit:
			// Only an exactly empty string is rejected; text is not trimmed, so whitespace-only
			// input is sent.
			String content = et.getText().toString();
			if(content.equals("")){
				TUtlis.showToast(this, "请输入您的宝贵建议!");
				return;
			}
			// The feedback text travels as params[0] and becomes the "contents" value.
			new HttpTask().execute(content);
			break;
		}
	}

	class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			
			// The phone comes from SPUtils under "user_phone"; when none is saved it is "" and is
			// still signed and sent.
			String phone = (String) SPUtils.get(YiJianActivity.this, "user_phone", "");
			String agent_id = Common.getValueForPro(YiJianActivity.this.getResources().openRawResource(R.raw.aicall),
					YiJianActivity.this.getString(R.string.setting_reg_agent_id));
			// Same signature as the password request: MD5 of phone + salt + agent_id.
			String code = MD5.toMD5(phone + "<API_SALT>" + agent_id);

			String[] keys ={ "action", "phone", "agent_id", "code","contents"};
			String[] values = { "FEEDBACK", phone, agent_id, code,params[0]};

			return http.getJson("http://biz.example/icallApi.php", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			// Logs the raw response before parsing, so even a non-JSON reply is recorded.
			Log.i("反馈", result);
			try {
				JSONObject jo = new JSONObject(result);
				// A missing "code" becomes 0, which matches no case and shows no toast.
				int code = jo.optInt("code");
				switch (code) {
				case 1:// 返回成功
					TUtlis.showToast(YiJianActivity.this, "提交成功!");
					break;
				case 2:
					TUtlis.showToast(YiJianActivity.this, "提交失败!");
					break;
				case 3:
					TUtlis.showToast(YiJianActivity.this, "用户信息错误!");
					break;
				case 101:
					TUtlis.showToast(YiJianActivity.this, "验证串错误!");
					break;
				case 102:
					TUtlis.showToast(YiJianActivity.this, "参数不完整!");
					break;
				case 103:
					TUtlis.showToast(YiJianActivity.this, "接口请求错误!");
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
