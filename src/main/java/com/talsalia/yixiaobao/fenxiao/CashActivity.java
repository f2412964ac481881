/*
 * Runs a withdrawal request for the current user. onCreate finds the views, wires every clickable
 * one to onClick, then initData reads the balance and minimum from the shared AccountFxInfo
 * instance. onClick handles the account checkboxes and the SMS button, and on submit it validates
 * the input in order and writes the amount and account type into fields. setHttp then reads those
 * fields and sends them, so it must only run after the submit checks pass. On success it asks
 * MainActivity's handler to refresh the account info before closing.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.view.VerificationButton;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import org.json.JSONObject;

/**
 * Withdrawal screen. It checks the amount, the minimum, the chosen account, the balance and the SMS
 * code, then submits the request and closes itself when the server replies with code 1.
 */
public class CashActivity extends Activity implements View.OnClickListener {
	ImageView mIvTitleLeft;
	private RelativeLayout rl_back;
	private TextView tv_cash_num;
	VerificationButton tv_cash_key;
	private EditText et_cash_num;
	private EditText et_cash_key;
	Button tv_cash_commit;
	private CheckBox cb_alipay;
	private CheckBox cb_bank;
	private CheckBox cb_wechat;
	private TextView tx;
	private AccountFxInfo afi;
	/**
	 * Amount in whole yuan, parsed on each submit; setHttp sends this value, so it must be set
	 * before the request goes out.
	 */
	private int et_cash = 0;
	/**
	 * Stays 1 unless a checked box overwrites it on submit. Alipay maps to 1, bank card to 3 and
	 * WeChat to 2.
	 */
	private int type = 1;// 提现类型: 1-支付宝, 2-微信 3-银行卡
	/**
	 * Balance parsed once in initData; it is not reread while the screen is open, so the balance
	 * check uses the value at opening.
	 */
	private Float cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash);
		afi=AccountFxInfo.instace();
		((TextView) findViewById(R.id.tv_title)).setText("兑现");// 设置标题
		mIvTitleLeft=(ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		tv_cash_commit = (Button) findViewById(R.id.tv_cash_commit);
		tv_cash_num = (TextView) findViewById(R.id.tv_cash_num);
		tv_cash_key = (VerificationButton) findViewById(R.id.tv_cash_key);
		tx = (TextView) findViewById(R.id.tx);
		et_cash_num = (EditText) findViewById(R.id.et_cash_num);
		et_cash_key = (EditText) findViewById(R.id.et_cash_key);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_bank = (CheckBox) findViewById(R.id.cb_bank);
		cb_wechat = (CheckBox) findViewById(R.id.cb_wechat);

		tv_cash_key.setOnClickListener(this);
		tv_cash_commit.setOnClickListener(this);
		cb_alipay.setOnClickListener(this);
		cb_bank.setOnClickListener(this);
		cb_wechat.setOnClickListener(this);
		initData();
	}

	public void initData() {
		tv_cash_num.setText("当前用户余额：" + afi.w_cash);
		cash=Float.valueOf(afi.w_cash);
		// This is a plain string test, so a min_price of "0.0" or "00" still takes the
		// minimum-amount text.
		if (!afi.min_price.equals("0")) {
			et_cash_num.setHint("最低提现金额为"+afi.min_price+"元");
			tx.setText("提现说明：\n欢迎使用本公司最新产品易销宝，本软件最低提现金额为"+ afi.min_price + "元，提现到账时间为两个工作日之内，感谢您的使用！");
		} else {
			et_cash_num.setHint("请输入提现金额！");
			tx.setText("提现说明：\n欢迎使用本公司最新产品易销宝，本软件提现不分金额大小均可提现，提现到账时间为两个工作日之内，感谢您的使用！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_cash_key:// 获取验证码
			String num = UserConfig.getInstance().phone;
			// A code is requested only for an 11-character phone; any other length makes the click
			// do nothing, with no message.
			if(num.length()==11){
				tv_cash_key.startCountdown(this, num);
			}
			break;
		case R.id.cb_alipay:
			// A click has already toggled the box, so setting it back to true keeps it checked.
			// With the other two cleared, the three boxes behave as a single choice.
			cb_alipay.setChecked(true);
			cb_bank.setChecked(false);
			cb_wechat.setChecked(false);
			break;
		case R.id.cb_wechat:
			cb_alipay.setChecked(false);
			cb_bank.setChecked(false);
			cb_wechat.setChecked(true);
			break;
		case R.id.cb_bank:
			cb_alipay.setChecked(false);
			cb_bank.setChecked(true);
			cb_wechat.setChecked(false);
			break;
		case R.id.tv_cash_commit:
			String et_key = et_cash_key.getText().toString().trim();
			String str_cash = et_cash_num.getText().toString().trim();
			if (Util.isNull(str_cash)) {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The amount and min_price are parsed as whole numbers. An amount that is no whole
				// number of yuan (or too large for one) is refused with a toast.
				try {
					et_cash = Integer.valueOf(str_cash);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
					break;
				}
				int min_price = Integer.valueOf(afi.min_price);
				// A minimum of 0 or less skips this check. With a minimum of 10, an amount of 9 is
				// refused and 10 passes.
				if (min_price > 0) {
					if (et_cash < min_price) {
						Toast.makeText(this, "提现金额不能少于" + afi.min_price,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			if (!cb_alipay.isChecked() && !cb_bank.isChecked()
					&& !cb_wechat.isChecked()) {
				Toast.makeText(this, "请选择一个提现账户", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// Only one box is normally checked, but if several were, Alipay wins, then bank
				// card, then WeChat.
				if (cb_alipay.isChecked()) {
					type = 1;
				} else if (cb_bank.isChecked()) {
					type = 3;
				} else if (cb_wechat.isChecked()) {
					type = 2;
				}
			}
			// The test is >=, so the whole balance cannot be taken. With a balance of 100.0, 100 is
			// refused and 99 passes.
			if (et_cash >= cash) {
				Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
				break;
			}
			// The SMS code must match the one the app sent, as on the other code screens.
			if (TextUtils.isEmpty(et_key)) {
				TUtlis.showShort(this, "验证码不能为空");
				break;
			} else if (!TextUtils.equals((String) SPUtils.get(this, "verification_code", ""), et_key)) {
				TUtlis.showShort(this, "验证码错误,请重新输入");
				break;
			}

			// Without a network the request is not sent, and the entered values stay on screen.
			if (NetWorkUtils.isNetWorkAvailable(this)) {
				setHttp();
			}else{
				TUtlis.showShort(this, "网络连接失败,请检查你的网络设置!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends et_cash and type as strings; both come from the last submit that passed every check.
	 */
	public void setHttp() {
		AppActionImpl aai = new AppActionImpl(getApplicationContext());
		aai.ApplyCash(et_cash + "", type + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						JRegBean jrb = GsonUtils.fromJson(arg0,
								JRegBean.class);
						// A reply that does not parse into a bean shows nothing and leaves the
						// screen open.
						if (jrb != null) {
							Toast.makeText(getApplicationContext(),
									jrb.getMsg(), Toast.LENGTH_SHORT).show();
							// Any other code shows the server message but keeps the screen open,
							// so the user can correct the input and submit again.
							if (jrb.getCode() == 1) {
								MainActivity.mHandler
										.sendMessage(MainActivity.mHandler
												.obtainMessage(MainActivity.FLASH_ACCOUNT_INFO, null));
								CashActivity.this.finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network errors are only logged; the user gets no message.
						Log.e("erorr", arg0.toString());
					}
				});
	}
}
