/*
 * Shows help topics as an expandable list of titles, each with one content child. The entries are
 * cached in the "test1" SharedPreferences as group_lenth plus groupN and childN strings. initView
 * starts a background fetch and then draws right away from whatever is already cached. After a
 * successful fetch, the thread rewrites the cache and messages mHandler, which calls setAdapter
 * again to redraw from the updated cache. The group and child fields are written by both the fetch
 * thread and setAdapter.
 */
package com.talsalia.yixiaobao.UI.activity.aboutus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.MyAdapter;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeipActivity extends BaseActivity implements View.OnClickListener,ExpandableListView.OnGroupClickListener{
	private ExpandableListView help_center;
	private ImageView mIvTitleLeft;
	
	private SharedPreferences myShared;
	private SharedPreferences.Editor editor;
	
	private String[] group;
	private String[] child;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heip);
		myShared = getSharedPreferences("test1",
				Context.MODE_PRIVATE);
		editor = myShared.edit();
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
		
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		
		help_center = (ExpandableListView)findViewById(R.id.help_center);
		// Passing null removes the default expand arrow from each group row.
		help_center.setGroupIndicator(null);
		help_center.setOnGroupClickListener(this);
		getHelpInformationTask();
		setAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
	
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the click unhandled, so the list still expands and collapses the
		// group itself.
		return false;
	}
	
	public void setAdapter(){
		// 0 on first launch, so both arrays are empty and no adapter is set until the fetch
		// completes.
		int group_lenth=myShared.getInt("group_lenth", 0);
	
		child = new String[group_lenth];group = new String[group_lenth];
		if(group_lenth>0){
			for(int i=0;i<group_lenth;i++){
				// Returns "00" for any index whose key was never written.
				child[i]=myShared.getString("child"+i, "00");
				group[i]=myShared.getString("group"+i, "00");
			}
			MyAdapter adapter = new MyAdapter(child, group, LayoutInflater.from(getApplicationContext()));
			help_center.setAdapter(adapter);
		}
	}
	
	//获取帮助中心内容
	public void getHelpInformationTask(){
		Runnable myrunnable = new Runnable() {
			@Override
			public void run() {

				HttpUtils http = new HttpUtils();
				String phone=(String) SPUtils.get(HeipActivity.this, "user_phone", "");
				String agent_id=Common.getValueForPro(getResources().openRawResource(R.raw.aicall),getString(R.string.setting_reg_agent_id));
				String key="YOUR_API_SALT";
				String code=MD5.toMD5(phone+key+agent_id);
				String[] keys={"action","phone","agent_id","code"};
				String[] values={"HELP",phone,agent_id,code};
				String re = http.getJson("http://api.example/icallApi.php",keys,values,1);
				Map<Object, Object> result = parserHelpCenter(re);
				
				// result is null when parsing failed; only code 1 updates the cache, so on any
				// other outcome the cached list stays as it is.
				if (result != null && (Integer) result.get("code") == 1) {
					//在子线程中取出数据，保存到SharedPreferences
					group = (String[])result.get("title");
					child = (String[])result.get("content");
					
					//循环保存到SharedPreferences中
					for(int i=0;i<group.length;i++){
						editor.putString("child"+i, child[i]);
						editor.putString("group"+i, group[i]);
						editor.commit();
					}
					// The count is written after the entries, so any index below the stored count
					// has already been written.
					editor.putInt("group_lenth", group.length);
					editor.commit();
					// Handled on the main thread, where the adapter may be replaced.
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		Thread mytd = new Thread(myrunnable);
		mytd.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setAdapter();		  
			super.handleMessage(msg);
		}
	};
	
	public Map<Object, Object> parserHelpCenter(String json) {
		Log.e("help", json);
		Map<Object, Object> map = null;
		try {
			map = new HashMap<Object, Object>();

			JSONObject jo = new JSONObject(json);
			// getString also accepts a numeric code by turning it into text, which parseInt then
			// reads.
			String s = jo.getString("code");
			int err_code = Integer.parseInt(s);
			
			// A missing or non-array "data" throws JSONException, and the method then returns null
			// instead of a partial map.
			JSONArray data = jo.getJSONArray("data");
			String[] title = new String[data.length()];
			String[] content = new String[data.length()];
			for(int i=0;i<data.length();i++){
				title[i] = data.getJSONObject(i).getString("title");
				content[i] = data.getJSONObject(i).getString("content");
			}
			
			map.put("code", err_code);
			map.put("title", title);
			map.put("content", content);
			

		}

		catch (JSONException e) {
			map = null;
		}
		return map;
	}


}
