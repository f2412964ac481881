/*
 * Shows the About screen: the installed version name, a fixed website address, an about text and a
 * new-version notice. Two AsyncTasks call the same API endpoint, each signed with an MD5 of the
 * stored phone, a key and the agent id. HttpTask fills tv_information with the about text.
 * CheckUpdateTask stores a download address in the path field, and a click on the update row reads
 * that field to choose between a toast and a download dialog. Both tasks write to views that
 * initView looks up, so those views must be assigned before either task's onPostExecute runs.
 */
package com.talsalia.yixiaobao.UI.activity.aboutus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.WebActivity;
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

public class AboutUsActivity extends BaseActivity implements View.OnClickListener,IView{
	private TextView mIvTitleLeft;
	private TextView mTvVersion;
	private TextView tv_information;
	private TextView tv ;
	private String url;
	private TextView tv_versoin_code;	
	public String path;
	private SharedPreferences myShared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// onPostExecute runs on the main thread, so it cannot run before onCreate returns; by then
		// initView has assigned tv, even though the task starts first.
		new CheckUpdateTask().execute();
		myShared = getSharedPreferences("test1", Context.MODE_PRIVATE);
		editor = myShared.edit();
		initView();
	}
	
	

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		
		mIvTitleLeft = (TextView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setOnClickListener(this);
		
		View rl_official_website = findViewById(R.id.rl_official_website);
		rl_official_website.setOnClickListener(this);
		
		TextView tv_official_website = (TextView)findViewById(R.id.tv_official_website);
		url = "http://wap.example/nwap/indexnew.html";
		
		tv_official_website.setText(url);

		
		tv_versoin_code = (TextView) findViewById(R.id.tv_versoin_code);
		
		View rl_update = findViewById(R.id.rl_update);
		rl_update.setOnClickListener(this);
		tv =  (TextView) findViewById(R.id.tv_version);
		
		//获取版本号
		  PackageManager manager = this.getPackageManager();
	      // Stays empty if the package lookup fails, so the label then shows only its prefix.
	      String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	     tv_versoin_code.setText("版本号:"+version );
	     
	     mTvVersion = (TextView) findViewById(R.id.tv_version);
		tv_information = (TextView)findViewById(R.id.tv_information);
		// Started only after tv_information is assigned, because its onPostExecute writes the
		// about text into that view.
		new HttpTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
			
		//检测更新
		case R.id.rl_update:
			//直接访问路径
				if(path==null||path.equals("")){
					TUtlis.showToast(AboutUsActivity.this, "已是最新版本!");
				}else{
				AlertDialog dialog = new AlertDialog.Builder(this).
				setTitle("升级下载").setMessage("发现新版本,是否更新!!").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends a plain VIEW intent for the download address, so any app that
						// handles that URI scheme opens it.
						Intent intent=new Intent();  
						intent.setAction("android.intent.action.VIEW");  
						Uri content_url=Uri.parse(path);   
						intent.setData(content_url);
						startActivity(intent);
					}
				}).setNeutralButton("取消", null).create();
				dialog.show();
				}
			break;
		
		//点击跳入网页
		case R.id.rl_official_website:
			Intent webIntent = new Intent(this,WebActivity.class);
			// WebActivity receives the same address that is shown in tv_official_website, under
			// the key "web_url".
			webIntent.putExtra("web_url", url);
			startActivity(webIntent);
			break;
			
		default:
			break;
		}
	}

	// 获取关于我们
	class HttpTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			HttpUtils http = new HttpUtils();
			// Falls back to an empty string when no phone is stored, and the signature is then
			// built from the key and agent id alone.
			String phone = (String) SPUtils.get(AboutUsActivity.this, "user_phone", "");
			// Looked up in the aicall raw resource under the key named by the setting_reg_agent_id
			// string.
			String agent_id=Common.getValueForPro(getResources().openRawResource(R.raw.aicall),getString(R.string.setting_reg_agent_id));
			String key = "YOUR_API_SALT";
			// The signature joins phone, key and agent_id in that order, and the same three values
			// go out unhashed beside it.
			String code = MD5.toMD5(phone + key + agent_id);
			String[] keys = { "action", "phone", "agent_id", "code" };
			String[] values = { "ABOUTUS", phone, agent_id, code };
			return http.getJson("http://api.example/icallApi.php", keys, values, 1);
		}
	
		@Override
		protected void onPostExecute(String result) {
			Log.e("aaaa", result);
			JSONObject jo;
			try {
				jo = new JSONObject(result);
				// optInt gives 0 when "code" is missing, which falls to default and leaves the
				// screen unchanged.
				switch (jo.optInt("code")) {
				//操作成功
				case 1:
					
					//将data取出来
					String about= jo.optString("data");

					tv_information.setText(about);
					break;
				case 2: // 没有数据
					TUtlis.showToast(AboutUsActivity.this, "暂无数据!");
					break;
				case 3: // 用户信息错误
					TUtlis.showToast(AboutUsActivity.this, "用户信息错误!");
					break;
				case 101: // 验证串错误
					TUtlis.showToast(AboutUsActivity.this, "验证串错误!");
					break;
				case 102: // 参数不完整
					TUtlis.showToast(AboutUsActivity.this, "参数不完整!");
					break;
				case 103: // 接口请求错误
					TUtlis.showToast(AboutUsActivity.this, "接口请求错误!");
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	// 检测版本更新
		class CheckUpdateTask extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {
				
			    PackageManager manager = AboutUsActivity.this.getPackageManager();
			      String version = "";
				try {
					PackageInfo info = manager.getPackageInfo(AboutUsActivity.this.getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				HttpUtils http = new HttpUtils();
				String phone = (String) SPUtils.get(AboutUsActivity.this, "user_phone", "");
				String agent_id=Common.getValueForPro(getResources().openRawResource(R.raw.aicall),getString(R.string.setting_reg_agent_id));
				String key = "YOUR_API_SALT";
				String code = MD5.toMD5(phone + key + agent_id);
				String[] keys = { "action", "phone", "agent_id", "code", "model", "v" };
				// Adds the platform name and the current versionName to the signed parameters used
				// by HttpTask.
				String[] values = { "UPDATEAPP", phone, agent_id, code, "android", version };
				return http.getJson("http://api.example/icallApi.php", keys, values, 1);
			}
		
			@Override
			protected void onPostExecute(String result) {
				Log.e("检测更新", result);
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					switch (jo.optInt("code")) {
					//操作成功
					case 1:
						
						//取出新版本下载地址
						String path= jo.optJSONObject("data").optString("path");
						AboutUsActivity.this.path= path;
						// tv and mTvVersion both point at the tv_version view, so setData can
						// later overwrite this notice.
						tv.setText("有最新版本");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
					
			

		@Override
		public void setListData(String msg, ArrayList list) {
			
		}

		@Override
		public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {
			
		}



		@Override
		public void setData(String count) {
			mTvVersion.setText(count);
		}
		
		
		
}
