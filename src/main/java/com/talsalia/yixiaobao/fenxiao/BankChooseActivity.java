/*
 * Lets the user pick which kind of account to bind. Each of the three rows opens
 * BankAndAlipayActivity with only the matching "type" extra, so the form starts blank in "add"
 * mode. The back icon closes the screen.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;

/**
 * 类描述：绑定银行卡/支付宝/微信
 */
public class BankChooseActivity extends Activity implements View.OnClickListener{

	/**
	 * Values of the "type" extra that BankAndAlipayActivity switches on in initData and onClick.
	 */
	public static final int CHOOSE_TYPE_ALIPAY = 1;
	public static final int CHOOSE_TYPE_WECHAT = 2;
	public static final int CHOOSE_TYPE_BANK = 3;
	private RelativeLayout rl_back;
	private RelativeLayout rl_choose_bank;
	private RelativeLayout rl_choose_alipay;
	private RelativeLayout rl_choose_wechat;
	ImageView mIvTitleLeft;
	private TextView tv_main_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_choose);

		tv_main_title = (TextView) findViewById(R.id.tv_title);
		tv_main_title.setText("添加绑定账号");
		mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		rl_choose_bank = (RelativeLayout) findViewById(R.id.rl_choose_bank);
		rl_choose_alipay = (RelativeLayout) findViewById(R.id.rl_choose_alipay);
		rl_choose_wechat = (RelativeLayout) findViewById(R.id.rl_choose_wechat);
		
		rl_choose_bank.setOnClickListener(this);
		rl_choose_alipay.setOnClickListener(this);
		rl_choose_wechat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single intent serves all rows. Only the "type" extra differs between cases.
		Intent intent = new Intent(BankChooseActivity.this,BankAndAlipayActivity.class);
		switch(v.getId()){
			// Closes without starting anything or returning a result.
			case R.id.iv_title_left:
				finish();
			break;
		case R.id.rl_choose_bank:
			// No name, num or bank_type extras are added, so BankAndAlipayActivity fills its
			// fields with empty text.
			intent.putExtra("type", CHOOSE_TYPE_BANK);
			startActivity(intent);
			break;
		case R.id.rl_choose_alipay:
			intent.putExtra("type", CHOOSE_TYPE_ALIPAY);
			startActivity(intent);
			break;
		case R.id.rl_choose_wechat:
			intent.putExtra("type", CHOOSE_TYPE_WECHAT);
			startActivity(intent);

			break;
		}
		
	}

}
