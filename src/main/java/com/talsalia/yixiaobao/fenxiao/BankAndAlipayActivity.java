/*
 * Shows one withdrawal-account form (Alipay, WeChat or bank card) and sends it to the server. The
 * "type" extra picks the form. The "name", "num" and "bank_type" extras prefill it:
 * BankManagerActivity sends all of them to edit an existing account, while BankChooseActivity
 * sends only "type", so the form opens empty. On commit, onClick reads and trims the visible
 * fields and checks their lengths. loadHttp then posts them through AppActionImpl.SetFxUserBank,
 * and the screen closes only when the server replies with code 1.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.tools.GsonUtils;

import org.json.JSONObject;

/**
 * 提现账户的查看和修改
 *
 */
public class BankAndAlipayActivity extends Activity implements View.OnClickListener{
	/**
	 * Sent as the fourth request argument. Only the bank branch of onClick overwrites it from
	 * et_bank_info, so Alipay and WeChat submissions always send "1".
	 */
	private String card_type="1";
    LinearLayout linear_alipay_info;
    LinearLayout linear_bank_info;
    LinearLayout linear_wechat_info;
    EditText  et_alipay_account;
    EditText  et_alipay_name;
    EditText  et_bank_account;
    EditText  et_bank_name;
    EditText  et_bank_info;
    EditText  et_wechat_account;
    EditText  et_wechat_name;
    Button tv_commit;
    /**
     * Copied from the "type" extra and read again in onClick. It is 0 when the extra is absent,
     * which matches no case, so no section is made visible and the title keeps its layout text.
     */
    private int type=0;       //修改页面的类型
    /**
     * account and name are set by onClick from the trimmed fields just before loadHttp is called
     * with them.
     */
    private String account;
    private String name;
	private RelativeLayout rl_back;
	private TextView tv_main_title;
	ImageView mIvTitleLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_and_alipay);
		tv_main_title = (TextView) findViewById(R.id.tv_title);
		mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		linear_alipay_info = (LinearLayout) this.findViewById(R.id.linear_alipay_info);
		linear_bank_info = (LinearLayout) this.findViewById(R.id.linear_bank_info);
		linear_wechat_info = (LinearLayout) this.findViewById(R.id.linear_wechat_info);
		et_alipay_account = (EditText) this.findViewById(R.id.et_alipay_account);
		et_alipay_name = (EditText) this.findViewById(R.id.et_alipay_name);
		et_bank_account = (EditText) this.findViewById(R.id.et_bank_account);
		et_bank_name = (EditText) this.findViewById(R.id.et_bank_name);
		et_bank_info = (EditText) this.findViewById(R.id.et_bank_info);
		et_wechat_account = (EditText) this.findViewById(R.id.et_wechat_account);
		et_wechat_name = (EditText) this.findViewById(R.id.et_wechat_name);
		tv_commit=(Button)  this.findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
		initData();
	}
	public void initData(){
		 // The local name below shadows the field of the same name, which only onClick writes.
		 type=getIntent().getIntExtra("type", 0);
		 String name=getIntent().getStringExtra("name");
		 String num=getIntent().getStringExtra("num");
		 // This extra is only sent for bank cards. Missing extras are null, and setText(null)
		 // leaves the field empty.
		 String bank_type=getIntent().getStringExtra("bank_type");
		switch(type){
		case BankChooseActivity.CHOOSE_TYPE_ALIPAY:
			tv_main_title.setText("添加支付宝");
			linear_alipay_info.setVisibility(View.VISIBLE);
			et_alipay_name.setText(name);
			et_alipay_account.setText(num);
			break;
		case BankChooseActivity.CHOOSE_TYPE_WECHAT:
			tv_main_title.setText("添加微信");
			linear_wechat_info.setVisibility(View.VISIBLE);
			et_wechat_name.setText(name);
			et_wechat_account.setText(num);
			break;
		case BankChooseActivity.CHOOSE_TYPE_BANK:
			tv_main_title.setText("添加银行卡");
			linear_bank_info.setVisibility(View.VISIBLE);
			et_bank_name.setText(name);
			et_bank_account.setText(num);
			et_bank_info.setText(bank_type);
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.tv_commit:
               // Each failed length check shows a toast and returns, so no request is sent until
               // every field of the chosen form is in range.
               switch(type){
               case BankChooseActivity.CHOOSE_TYPE_ALIPAY:
            	   account=et_alipay_account.getText().toString().trim();
            	   name=et_alipay_name.getText().toString().trim();
					// Bounds are inclusive and apply after trim. For example, "abcd" (4
					// characters) is rejected and "abcde" passes.
					if(account.length()<5||account.length()>50) {
						Toast.makeText(getApplicationContext(), "支付宝账号长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					if(name.length()<2||name.length()>30) {
						Toast.makeText(getApplicationContext(), "支付宝姓名长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
               case BankChooseActivity.CHOOSE_TYPE_WECHAT:
            	   account=et_wechat_account.getText().toString().trim();
            	   name=et_wechat_name.getText().toString().trim();
					if(account.length()<5||account.length()>50) {
						Toast.makeText(getApplicationContext(), "微信账号长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					if(name.length()<2||name.length()>30) {
						Toast.makeText(getApplicationContext(), "微信姓名长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
               case BankChooseActivity.CHOOSE_TYPE_BANK:
            	   account=et_bank_account.getText().toString().trim();
            	   name=et_bank_name.getText().toString().trim();
            	   card_type=et_bank_info.getText().toString().trim();
					// Bank numbers must be 16 to 22 characters, so a 19-digit card passes. Inner
					// spaces are not removed by trim and count toward the length.
					if(account.length()<16||account.length()>22) {
						Toast.makeText(getApplicationContext(), "银行卡账号长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					if(name.length()<2||name.length()>30) {
						Toast.makeText(getApplicationContext(), "银行卡姓名长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					if(card_type.length()<4||card_type.length()>30) {
						Toast.makeText(getApplicationContext(), "银行卡信息长度有误，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				}
                      // The numeric type is sent as text, e.g. CHOOSE_TYPE_BANK becomes "3".
                      loadHttp(type+"",account,name,card_type);
				break;
		}
	}

	/**
	 * 新增
	 */
public void loadHttp(String atype,String account,String name,String card_type){
	// A new AppActionImpl is built for each submission from the application context.
	AppActionImpl aai=new AppActionImpl(getApplicationContext());
	aai.SetFxUserBank(atype,account,name,card_type, new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The server's message is toasted whatever the code. Only code 1 finishes the
			// activity; any other code keeps the form open for correction. A null parse result
			// shows nothing.
			JRegBean jrb=GsonUtils.fromJson(response, JRegBean.class);
			if(jrb!=null){
				Toast.makeText(getApplicationContext(), jrb.getMsg(), Toast.LENGTH_SHORT).show();
				if(jrb.getCode()==1){
					finish();   
				}
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures are only logged, so the user gets no toast and the form stays open.
			Log.e("erorr", error.toString());
		}
	});
	
	}
}
