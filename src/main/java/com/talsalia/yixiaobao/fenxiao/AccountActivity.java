/*
 * Shows the commission account kept in the shared AccountFxInfo instance: avatar, balance, total,
 * pending and withdrawn amounts, and the minimum withdrawal. onCreate binds the views and fills
 * them once through initData. onResume schedules another initData 1.5 seconds later, so the screen
 * re-reads the shared instance whenever it comes back to the front. The three record rows open
 * CashListActivity with different load_type extras, and the withdraw button opens TestCodeActivity
 * with LOAD_CASH.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.fxnet.Util;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class AccountActivity extends Activity implements View.OnClickListener {
	private TextView account_balance, account_total, account_cash;
	private LinearLayout account_yt, account_dj, account_dt;
	private ImageView account_icon;
	private TextView cash_info;
	private AccountFxInfo afi;
	Button tv_account_cash;
	private Handler handler;
	private RelativeLayout rl_back;
	DecimalFormat fnum = new DecimalFormat("##0.0");
	private ImageView mIvTitleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		// Only a reference is kept, and initData reads its fields each time it runs, so the screen
		// shows whatever the instance holds at that call.
		afi = AccountFxInfo.instace();
		handler = new Handler();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("会员佣金");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		account_balance = (TextView) findViewById(R.id.account_balance);
		account_total = (TextView) findViewById(R.id.account_total);
		account_cash = (TextView) findViewById(R.id.account_cash);
		tv_account_cash = (Button) findViewById(R.id.tv_account_cash);
		account_icon = (ImageView) findViewById(R.id.account_icon);
		cash_info = (TextView) findViewById(R.id.cash_info);
		account_yt = (LinearLayout) findViewById(R.id.account_yt);
		account_dt = (LinearLayout) findViewById(R.id.account_dt);
		account_dj = (LinearLayout) findViewById(R.id.account_dj);
		tv_account_cash.setOnClickListener(this);
		account_yt.setOnClickListener(this);
		account_dt.setOnClickListener(this);
		account_dj.setOnClickListener(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a fresh start fills the fields twice: once
		// at once and again 1500 ms later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 1500);
	}

	/**
	 * Fills the amounts; the avatar is loaded only when Util.isNull reports an icon.
	 */
	public void initData() {
		if (!Util.isNull(afi.icon)) {
			try {
				Picasso.with(AccountActivity.this).load(afi.icon).error(R.drawable.aa)
						.placeholder(R.drawable.aa).fit().centerCrop()
						.into(account_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The amounts are set straight from the instance fields, so they appear exactly as they
		// are stored there.
		account_balance.setText(afi.w_cash);
		account_total.setText(afi.z_cash);
		account_cash.setText("提现中：" + afi.d_cash + "元" + "\n成功提现："
				+ afi.y_cash + "元");
		// When the minimum is exactly "0" the hint keeps the text it already has.
		if (!afi.min_price.equals("0")) {
			cash_info.setText("注意金额满" + afi.min_price + "元才可以提现哦");
		}
		// Both strings are parsed as floats. Float.valueOf throws NumberFormatException for a
		// non-numeric string, and nothing here catches it. Example: min_price "50" and w_cash
		// "62.5" give 62.5 >= 50, so the button text turns white; otherwise it keeps its layout
		// color.
		float min_price = Float.valueOf(afi.min_price);
		float cur_prive = Float.valueOf(afi.w_cash);
		if (cur_prive >= min_price) {
			tv_account_cash.setTextColor(Color.parseColor("#ffffff"));
		}

	}

	@Override
	public void onClick(View v) {
		// All three rows open the same CashListActivity; only the load_type extra tells it which
		// list to show.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.account_yt:
			Intent intent1 = new Intent(AccountActivity.this,
					CashListActivity.class);
			intent1.putExtra("load_type", CashListActivity.CASH_YT);
			startActivity(intent1);
			break;
		case R.id.account_dt:
			Intent intent2 = new Intent(AccountActivity.this,
					CashListActivity.class);
			intent2.putExtra("load_type", CashListActivity.CASH_DT);
			startActivity(intent2);
			break;
		case R.id.account_dj:
			Intent intent3 = new Intent(AccountActivity.this,
					CashListActivity.class);
			intent3.putExtra("load_type", CashListActivity.CASH_DJ);
			startActivity(intent3);
			break;
		// The button stays clickable whatever the balance; the white text set in initData is only
		// a visual cue.
		case R.id.tv_account_cash:
			Intent intent4 = new Intent(AccountActivity.this,
					TestCodeActivity.class);
			intent4.putExtra("load_type", TestCodeActivity.LOAD_CASH);
			startActivity(intent4);

			break;

		default:
			break;
		}

	}
}
