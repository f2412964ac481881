/*
 * Lists the user's bound bank card, Alipay and WeChat accounts. loadHttp fetches them with
 * AppActionImpl.GetFxUserBank and writes each present section into the object from
 * AccountFxInfo.instace(). It then sends message 0 to a Handler, which shows a row for every
 * account whose name passes Util.isNull. Tapping a row opens BankAndAlipayActivity prefilled from
 * those fields for editing, and the right title icon opens BankChooseActivity to add one. Data is
 * reloaded on every resume, so changes made in those screens appear on return.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BankManagerActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_back;
	private RelativeLayout rl_add;
	private RelativeLayout rl_bank_info;
	private RelativeLayout rl_alipay_info;
	private RelativeLayout rl_wechat_info;
	private TextView tv_main_title;
	private TextView tv_bank_num;
	private TextView tv_bank_name;
	private TextView tv_alipay_num;
	private TextView tv_alipay_name;
	private TextView tv_wechat_num;
	private TextView tv_wechat_name;
	/**
	 * Written by the loadHttp callback and read by both the Handler and onClick. Values persist
	 * between loads unless a later response overwrites them.
	 */
	private AccountFxInfo afi;
	ImageView mIvTitleLeft;
	ImageView mIvTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_manager);
		// Must be assigned before loadHttp, whose callback writes into it.
		afi=AccountFxInfo.instace();

		tv_main_title = (TextView) findViewById(R.id.tv_title);
		tv_main_title.setText("管理银行卡");
		mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);

		mIvTitleRight = (ImageView) this.findViewById(R.id.iv_title_right);
		mIvTitleRight.setImageResource(R.drawable.icon_add_contact);
		mIvTitleRight.setOnClickListener(this);

		rl_bank_info = (RelativeLayout) findViewById(R.id.rl_bank_info);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		rl_alipay_info = (RelativeLayout) findViewById(R.id.rl_alipay_info);
		tv_alipay_num = (TextView) findViewById(R.id.tv_alipay_num);
		rl_wechat_info = (RelativeLayout) findViewById(R.id.rl_wechat_info);
		tv_wechat_num = (TextView) findViewById(R.id.tv_wechat_num);
		tv_alipay_name = (TextView) findViewById(R.id.tv_alipay_name);
		tv_wechat_name = (TextView) findViewById(R.id.tv_wechat_name);
		
		rl_bank_info.setOnClickListener(this);
		rl_alipay_info.setOnClickListener(this);
		rl_wechat_info.setOnClickListener(this);
		loadHttp();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Android calls onResume right after onCreate, so a fresh launch fetches twice. Each later
		// return, for example after saving in BankAndAlipayActivity, fetches again.
		loadHttp();
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.iv_title_left:
			finish();
			break;
			case R.id.iv_title_right:
				intent = new Intent(BankManagerActivity.this,BankChooseActivity.class);
				startActivity(intent);
				break;
		case R.id.rl_bank_info:
			intent = new Intent(BankManagerActivity.this,BankAndAlipayActivity.class);
			intent.putExtra("type", BankChooseActivity.CHOOSE_TYPE_BANK);
			// Values come from the last successful load. A row is only shown once its name is
			// loaded, so these extras reflect server data.
			intent.putExtra("name", afi.bank_name);
			intent.putExtra("num", afi.bank_num);
			intent.putExtra("bank_type", afi.bank_type);
			startActivity(intent);
			break;
		case R.id.rl_alipay_info:
			intent = new Intent(BankManagerActivity.this,BankAndAlipayActivity.class);
			intent.putExtra("type", BankChooseActivity.CHOOSE_TYPE_ALIPAY);
			intent.putExtra("name", afi.alipay_name);
			intent.putExtra("num", afi.alipay_num);
			startActivity(intent);
			break;
		case R.id.rl_wechat_info:
			intent = new Intent(BankManagerActivity.this,BankAndAlipayActivity.class);
			intent.putExtra("type", BankChooseActivity.CHOOSE_TYPE_WECHAT);
			intent.putExtra("name", afi.wechat_name);
			intent.putExtra("num", afi.wechat_num);
			startActivity(intent);
			break;
		}
		
	}
	/**
	 * Built in a field initializer on the UI thread, so handleMessage runs there and may touch
	 * views. Only message 0 is handled.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// Rows are only made visible here and never hidden again. Once shown, a row stays
				// for the life of the activity.
				if(!Util.isNull(afi.bank_name)){       //银行卡
					rl_bank_info.setVisibility(View.VISIBLE);
					tv_bank_name.setText(afi.bank_name);
					tv_bank_num.setText(afi.bank_num);
				}
				if(!Util.isNull(afi.alipay_name)){    //支付宝
					rl_alipay_info.setVisibility(View.VISIBLE);
					tv_alipay_name.setText(afi.alipay_name);
					tv_alipay_num.setText(afi.alipay_num);
				}
				if(!Util.isNull(afi.wechat_name)){  //微信
					rl_wechat_info.setVisibility(View.VISIBLE);
					tv_wechat_name.setText(afi.wechat_name);
					tv_wechat_num.setText(afi.wechat_num);
				}
				break;
			}
		}
	};
	public void loadHttp(){
	AppActionImpl aai=new AppActionImpl(getApplicationContext());
	aai.GetFxUserBank(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Any other code leaves afi unchanged, but the refresh message is still sent
					// below.
					if(response.getInt("code")==1){
						JSONObject data=response.getJSONObject("data");
						// A section is parsed only when its string form is longer than one
						// character. For example, an empty string is skipped and keeps the
						// previously stored values.
						if(data.get("card").toString().length()>1){
							JSONObject card=data.getJSONObject("card");
							afi.bank_name=card.getString("name");	
							afi.bank_num=card.getString("acctnum");
							afi.bank_type=card.getString("card_type");
						}
						if(data.get("zfb").toString().length()>1){
							JSONObject zfb=data.getJSONObject("zfb");
							afi.alipay_name=zfb.getString("name");	
							afi.alipay_num=zfb.getString("acctnum");
						}
						if(data.get("wx").toString().length()>1){
							JSONObject wx=data.getJSONObject("wx");
							afi.wechat_name=wx.getString("name");	
							afi.wechat_num=wx.getString("acctnum");
						}
					}
				} catch (JSONException e) {
					// Parsing stops at the first missing key. Fields already assigned in this
					// response remain in afi.
					e.printStackTrace();
				}
				// Sent after the try block whether parsing succeeded or not, so the UI always
				// redraws from whatever afi now holds.
				handler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors send no message, so the rows keep their earlier state.
				Log.e("erorr", error.toString());
			}
		});
	}

}
