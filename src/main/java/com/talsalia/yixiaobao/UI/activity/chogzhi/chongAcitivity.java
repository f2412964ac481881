/*
 * Recharge form where the user enters a phone number, card number and card password; the phone is
 * prefilled from the stored "user_phone". checkData blocks empty fields, then HttpTask sends the
 * three values with the agent id and a signature on a background thread. onPostExecute reads
 * "code": 0 shows a notice, opens the balance screen and closes this one, 1 shows the server's
 * "msg", and unparsable text shows an "unknown result" notice. The title's right text opens the
 * tariff screen, and the IView callbacks have empty bodies.
 */
package com.talsalia.yixiaobao.UI.activity.chogzhi;

import android.content.Intent;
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
import com.talsalia.yixiaobao.UI.activity.balance.BalanceActivity;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 充值
 */
public class chongAcitivity extends BaseActivity implements View.OnClickListener, IView {
	private ImageView mIvTitleLeft;

	TextView mTvTitleRight2;

	/**
	 * 充值手机号
	 */
	private EditText ph;
	/**
	 * 充值卡号
	 */
	private EditText mEtRechargeCard;
	/**
	 * 充值密码
	 */
	private EditText mEtRechargePsw;
	/**
	 * 充值
	 */
	private Button mBtnRecharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chong_acitivity);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("充值");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);

		mTvTitleRight2 = (TextView) findViewById(R.id.iv_title_right2);
		mTvTitleRight2.setText("资费说明");
		mTvTitleRight2.setOnClickListener(this);
		String phone = (String) SPUtils.get(this, "user_phone", "");
		ph = (EditText) findViewById(R.id.et_recharge_ph);
		ph.setText(phone);
		// Puts the cursor after the prefilled number so the user can edit from the end.
		ph.setSelection(ph.getText().length());
		mEtRechargeCard = (EditText) findViewById(R.id.et_recharge_card);
		mEtRechargePsw = (EditText) findViewById(R.id.et_recharge_psw);
		mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
		mBtnRecharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.btn_recharge:
			checkData();
			break;
		case R.id.iv_title_right2:
			Intent intent = new Intent(this, ZhiFeiiActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	/**
	 * Fields are trimmed, so whitespace-only input counts as empty. They are checked as phone,
	 * card, then password, and only the first empty one gets a toast.
	 */
	private void checkData() {
		String ph1 = ph.getText().toString().trim();
		String cardNumber = mEtRechargeCard.getText().toString().trim();
		String cardPsw = mEtRechargePsw.getText().toString().trim();
		if (TextUtils.isEmpty(ph1)) {
			TUtlis.showToast(chongAcitivity.this, "手机号不能为空");
		} else if (TextUtils.isEmpty(cardNumber)) {
			TUtlis.showToast(chongAcitivity.this, "卡号不能为空");
		} else if (TextUtils.isEmpty(cardPsw)) {
			TUtlis.showToast(chongAcitivity.this, "卡密不能为空");
		} else {
			// The order matters: doInBackground reads param[0] as phone, param[1] as card number
			// and param[2] as password.
			new HttpTask().execute(ph1, cardNumber, cardPsw);
		}
	}

	@Override
	public void setData(String msg) {

	}

	@Override
	public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {

	}

	@Override
	public void setListData(String msg, ArrayList list) {

	}

	class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String agent_id = Common.getValueForPro(chongAcitivity.this.getResources().openRawResource(R.raw.aicall),
					getString(R.string.setting_reg_agent_id));
			// This sign covers only the phone and the salt; agent_id is sent alongside but is not
			// part of the hash.
			String sign = MD5.toMD5(param[0] + "YOUR_SIGN_SALT");
			String keys[] = { "phone", "agent_id", "cardnum", "cardpwd", "sign" };
			String values[] = { param[0], agent_id, param[1], param[2], sign };

			return http.getJson("http://biz.recharge.example/getPay.php", keys, values, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("充值", result);
			try {
				JSONObject jo = new JSONObject(result);
				// optInt gives 0 when "code" is absent or not numeric, so such replies take the
				// case 0 branch; any other number shows nothing.
				switch (jo.optInt("code")) {
				case 0:
					TUtlis.showToast(chongAcitivity.this, "提交成功正在处理中，请在2分钟以后查询余额!");

					Intent inent = new Intent(chongAcitivity.this, BalanceActivity.class);
					startActivity(inent);
					// Finishing here means Back from the balance screen does not return to the
					// filled-in form.
					finish();
					break;
				case 1:
					String msg = jo.optString("msg");
					TUtlis.showToast(chongAcitivity.this, msg);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				TUtlis.showToast(chongAcitivity.this, "充值结果未知,请稍后查询余额!");
				e.printStackTrace();
			}
			// Runs after success, server error and parse failure alike.
			Common.hideDialog();
		}

	}

}
