/*
 * Shows either an agent application form or, for accounts already marked as partners, an agent
 * management center with commission, totals and three seven-day line charts. onCreate reads
 * agent_id from a raw resource and derives code as an MD5 of the account phone, a fixed text and
 * agent_id; both go with every request. Each onResume schedules initData two seconds later, which
 * fills the profile header and, when online and a partner, calls LoardPartnerData. That callback
 * replaces the sale, order and member lists and then initPartnerCenter pushes their counts into
 * the charts. The apply button goes through ApplyUp for validation and then loardApply, which
 * closes the screen two seconds after a successful submit.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.view.LineView;
import com.talsalia.yixiaobao.UI.view.RoundImageView;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.Partner;
import com.talsalia.yixiaobao.bean.PartnerData;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PartnerApplyActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code for the profile screen; onActivityResult refreshes the header only when that
	 * screen returns with this code and RESULT_OK.
	 */
	public static int SETUSER_ICON = 5001;
	private TextView tv_titile;
	private LinearLayout ll_apply,ll_center;
	private RelativeLayout rl_back,rl_withdrawal;
	private LinearLayout recommed_info;
	private TextView user_nickname,user_phone,tv_withdrawal_num;
	private RoundImageView mine_logo;
	private CheckBox cb_province,cb_city,cb_county;
	private TextView tv_app_up;
	private EditText ed_apply_name,ed_apply_phone;
//	图表
	private TextView tv_all_price,tv_all_order,tv_all_member;
	private LineView line_sales,line_order,line_member;
	
	private ImageLoader imageLoader;
	private AccountFxInfo afi;
	private UserConfig config;
	private Handler handler;
	private String apply_name,apply_phone,code;
	/**
	 * Selected agent level, -1 until a checkbox listener sets it to 1, 2 or 3. Because initView
	 * checks cb_province after initCheck has installed the listeners, it is already 1 once
	 * onCreate finishes.
	 */
	public int mType = -1;
	/**
	 * These three lists are replaced wholesale by the LoardPartnerData response and read only by
	 * initPartnerCenter.
	 */
	private List<Partner> sale = new ArrayList<Partner>();
	private List<Partner> order = new ArrayList<Partner>();
	private List<Partner> member = new ArrayList<Partner>();
	/**
	 * Resolved once in onCreate; sent with both requests and part of the input hashed into code.
	 */
	private String agent_id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(SETUSER_ICON == requestCode && resultCode == RESULT_OK){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Runs after a 2000 ms delay on every resume, including the first one after onCreate, so
		// the header and partner data are refreshed each time the screen returns to the front.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();

			}
		},2000);
	}

	/**
	 * Copies cached account fields from the AccountFxInfo singleton into the header, then starts
	 * the partner data request when conditions allow.
	 */
	private void initData(){
		user_phone.setText(UserConfig.getInstance().phone);
		
		// Only icon values longer than five characters are loaded; shorter ones leave the current
		// image unchanged. Images use RGB_565 and are cached in memory and on disc.
		if(afi.icon.length() > 5){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(afi.icon, mine_logo, options);
        }
    	// The label is written only when level_name is present. With nickname "nick" and level
    	// "gold" it reads "nick(gold)"; with no nickname a fixed placeholder replaces the
    	// nickname.
    	if(Util.isNull(afi.nickname)){
    		if(!Util.isNull(afi.level_name)){
        		user_nickname.setText("未设置("+afi.level_name+")");
        	}
    	}
    	else{
    		if(!Util.isNull(afi.level_name)){
        		user_nickname.setText(afi.nickname+"("+afi.level_name+")");
        	}
    	}
        // Partner statistics are requested only when the network is available and the account is a
        // partner; any exception thrown while starting the request is swallowed.
        if(NetWorkUtils.isNetWorkAvailable(getApplicationContext())){
        	if(afi.ispartner){
        		try {
        			LoardPartnerData();
				} catch (Exception e) {
				}

        	}
        }
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_layout);
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
		afi = AccountFxInfo.instace();
		config = UserConfig.getInstance();
		handler = new Handler();
		// Looks up the agent id in the properties stored in raw resource aicall, using the key
		// held in a string resource.
		agent_id = Common.getValueForPro(getResources().openRawResource(R.raw.aicall),getString(R.string.setting_reg_agent_id));
		// Computed once from the phone known at creation, so the same code is reused by every
		// later request from this instance.
		code = MD5.toMD5(config.phone+"SALT_PLACEHOLDER"+agent_id);
		initView();
	}
	
	private void initView(){
		tv_titile = (TextView) findViewById(R.id.tv_titile);
		ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
		ll_center = (LinearLayout) findViewById(R.id.ll_center);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_withdrawal = (RelativeLayout) findViewById(R.id.rl_withdrawal);
		recommed_info = (LinearLayout) findViewById(R.id.recommed_info);
		user_nickname = (TextView) findViewById(R.id.user_nickname);
		user_phone = (TextView) findViewById(R.id.user_phone);
		tv_withdrawal_num = (TextView) findViewById(R.id.tv_withdrawal_num);
		mine_logo = (RoundImageView) findViewById(R.id.mine_logo);
		cb_province = (CheckBox) findViewById(R.id.cb_province);
		cb_city = (CheckBox) findViewById(R.id.cb_city);
		cb_county = (CheckBox) findViewById(R.id.cb_county);
		ed_apply_name = (EditText) findViewById(R.id.ed_apply_name);
		ed_apply_phone = (EditText) findViewById(R.id.ed_apply_phone);
		tv_app_up = (TextView) findViewById(R.id.tv_app_up);
		
		initLineView();
		// Listeners must be in place before this setChecked call, otherwise mType would stay -1
		// even though a box appears checked.
		initCheck();
		cb_province.setChecked(true);
		// afi.ispartner picks the mode: the title, the withdrawal row and the commission text are
		// shown only for partners, and the application and center sections are swapped.
		if(!afi.ispartner){
			tv_titile.setText("代理申请");
			rl_withdrawal.setVisibility(View.GONE);
			tv_withdrawal_num.setVisibility(View.GONE);
			ll_apply.setVisibility(View.VISIBLE);
			ll_center.setVisibility(View.GONE);
		}else{
			tv_titile.setText("代理管理中心");
			rl_withdrawal.setVisibility(View.VISIBLE);
			tv_withdrawal_num.setVisibility(View.VISIBLE);
			ll_apply.setVisibility(View.GONE);
			ll_center.setVisibility(View.VISIBLE);
		}
		
		rl_back.setOnClickListener(this);
		rl_withdrawal.setOnClickListener(this);
		mine_logo.setOnClickListener(this);
		tv_app_up.setOnClickListener(this);
	}
	
	private void initLineView(){
		tv_all_price = (TextView) findViewById(R.id.tv_all_price);
		tv_all_order = (TextView) findViewById(R.id.tv_all_order);
		tv_all_member = (TextView) findViewById(R.id.tv_all_member);
		line_sales = (LineView) findViewById(R.id.line_sales);
		line_order = (LineView) findViewById(R.id.line_order);
		line_member = (LineView) findViewById(R.id.line_member);
		
		//设置底部数据
		ArrayList<String> strList = new ArrayList<String>();
		// Seven shared x-axis labels, "1日" through "7日", used by all three charts.
		for (int i = 0; i < 7; i++) {
			strList.add((i+1)+"日");
		}
		line_sales.setBottomTextList(strList);
		line_order.setBottomTextList(strList);
		line_member.setBottomTextList(strList);
	}
	
	/**
	 * Makes the three checkboxes behave like a radio group: checking one records its level and
	 * unchecks the other two. Those setChecked(false) calls re-enter the listeners with false,
	 * which does nothing. Unchecking the current box by hand keeps the previous mType.
	 */
	private void initCheck(){
		cb_province.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = 1;
					cb_county.setChecked(false);
					cb_city.setChecked(false);
				}
			}
		});
		cb_city.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = 2;
					cb_province.setChecked(false);
					cb_county.setChecked(false);
				}
			}
		});
		cb_county.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mType = 3;
					cb_city.setChecked(false);
					cb_province.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids open the profile screen for a result, so returning from it can refresh the
		// header.
		case R.id.mine_logo:
		case R.id.recommed_info:
			Intent intent = new Intent(this, AccoutInfoActivity.class);
			startActivityForResult(intent,SETUSER_ICON);
			break;
		case R.id.tv_app_up:
			ApplyUp();
			break;
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_withdrawal:
			//提现
			Intent withdrawalIntent = new Intent(this, TestCodeActivity.class);
			withdrawalIntent.putExtra("load_type",TestCodeActivity.LOAD_CASH);
			startActivity(withdrawalIntent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: type, name, phone, then network; the first failure shows a toast. When
	 * offline nothing is shown and nothing is sent.
	 */
	private void ApplyUp(){
		apply_name = ed_apply_name.getText().toString();
		apply_phone = ed_apply_phone.getText().toString();
		if(mType == -1){
			Toast.makeText(this, "请选择代理类型", Toast.LENGTH_SHORT).show();
		}else if(apply_name.equals("")){
			Toast.makeText(this, "请填写姓名名", Toast.LENGTH_SHORT).show();
		}else if(apply_phone.equals("")){
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
		}else if(NetWorkUtils.isNetWorkAvailable(getApplicationContext())){
			loardApply();
		}
	}
	
	/**
	 * Maps each Partner entry to its count, keeping server order; each chart gets as many points
	 * as its list has entries, whatever the seven labels.
	 */
	protected void initPartnerCenter() {

		ArrayList<Integer> mSaleList = new ArrayList<Integer>();
		for (int i = 0; i < sale.size(); i++) {
			Integer count = sale.get(i).getCount();
			mSaleList.add(count);
		}
		ArrayList<Integer> mOrderList = new ArrayList<Integer>();
		for (int i = 0; i < order.size(); i++) {
			Integer count = order.get(i).getCount();
			mOrderList.add(count);
		}
		ArrayList<Integer> mMemberList = new ArrayList<Integer>();
		for (int i = 0; i < member.size(); i++) {
			Integer count = member.get(i).getCount();
			mMemberList.add(count);
		}
		line_sales.setDataList(mSaleList);
		line_order.setDataList(mOrderList);
		line_member.setDataList(mMemberList);
	}

	private void loardApply() {
//	    FX_BE_HEHUOREN	  申请成为合伙人
//	    手机号	
//	    姓名
//	    申请类型:(省级1,市级2,区级3)
//	    代理商ID
//	    code
		LogUtils.e("申请成为合伙人:http://api.example/icallApi.php?action=FX_BE_HEHUOREN&phone="+apply_phone+
				"&name="+apply_name+"&type="+mType
								+"&agent_id="+agent_id);
		// tel carries the phone typed into the form, while phone carries the logged-in account's
		// phone used for code.
		OkHttpUtils
		.post()
		.addParams("action", "FX_BE_HEHUOREN")
		.addParams("tel", apply_phone)
		.addParams("phone", config.phone)
		.addParams("name", apply_name)
		.addParams("type", mType+"")
		.addParams("agent_id", agent_id)
		.addParams("code", code)
		.url("http://api.example/icallApi.php")
		.build()
		.execute(new StringCallback(){

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(getApplicationContext(),"网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				PartnerData partnerData = gson.fromJson(response, PartnerData.class);
				// Gson returns null for an empty body, in which case the response is ignored.
				if(partnerData == null){
					return;
				}
				if(partnerData.getCode() == 1){
					Toast.makeText(getApplicationContext(),"提交成功，请耐心等待审核", Toast.LENGTH_SHORT).show();
					// Delays finishing by 2000 ms so the success toast is seen before the screen
					// closes.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PartnerApplyActivity.this.finish();
						}
					},2000);
					
				}else{
					// On any code other than 1, the server's message is shown and the form stays
					// open.
					Toast.makeText(getApplicationContext(),partnerData.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}


	
	/**
	 * Requests partner statistics with the account phone, agent_id and code; the result is applied
	 * only when the parsed code is 1.
	 */
	private void LoardPartnerData(){
		OkHttpUtils
		.post()
		.addParams("action", "FX_INF_HEHUOREN")
		.addParams("phone", config.phone)
		.addParams("agent_id", agent_id)
		.addParams("code", code)
		.url("http://api.example/icallApi.php")
		.build()
		.execute(new StringCallback(){

			@Override
			public void onError(Call call, Exception e) {
				Toast.makeText(getApplicationContext(),"网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				PartnerData partnerData = gson.fromJson(response, PartnerData.class);
				if(partnerData != null){
					if(partnerData.getCode() == 1){
						tv_withdrawal_num.setText("代理佣金："+partnerData.getData().getCash());
						// Also writes the commission back into the shared AccountFxInfo instance
						// as a string.
						afi.c_cash = String.valueOf(partnerData.getData().getCash());
						tv_all_price.setText("累計銷售額："+partnerData.getData().getAllPrice());
						tv_all_order.setText("累計訂單數："+partnerData.getData().getAllDeal());
						tv_all_member.setText("累計會員："+partnerData.getData().geAllChild());
						// The lists must be replaced before initPartnerCenter runs, because that
						// method reads these fields.
						sale = partnerData.getData().getDailyPrice();
						order = partnerData.getData().getDailyDeal();
						member = partnerData.getData().getDailyChild();

						initPartnerCenter();
					}
				}
			}
		});	
	}
}
