/*
 * Shows recharge history page by page in a LoadListView, requesting page 1 on start and the next
 * page on each onLoad. HttpTask sends action CHARGELOG with the phone, agent id, an MD5 code and
 * the page number. On code 1 it turns the "data" rows into beans and posts them to mUIHandler as
 * message 1, which appends them to lists and refreshes the adapter. Every response then posts
 * message 2 to end the loading state. The adapter is created once and afterwards only receives the
 * accumulated list.
 */
package com.talsalia.yixiaobao.UI.activity.chogzhi;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.widget.LoadListView;
import com.talsalia.yixiaobao.adapter.ChongAdapter;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.bean.Chongzhijlbean;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 充值明细
 */
public class chongzjActivity extends BaseActivity implements View.OnClickListener, LoadListView.ILoadListener {
	private ImageView mIvTitleLeft;
	private SharedPreferences myShared;
	private SharedPreferences.Editor editor;
	private LoadListView listview;

	/**
	 * Holds the last page requested, starting at 1.
	 */
	int page = 1;
	ChongAdapter adapter;

	/**
	 * Rows from every page loaded so far, in arrival order; the adapter is always handed this
	 * whole list.
	 */
	ArrayList<Chongzhijlbean> lists = new ArrayList<Chongzhijlbean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhimix);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("充值明细");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		listview = (LoadListView) findViewById(R.id.list_view);
		new HttpTask().execute(page + "");
	}

	/**
	 * The activity becomes the list's load listener only on this first call, together with
	 * creating the adapter.
	 */
	private void showListView(List<Chongzhijlbean> list) {
		if (adapter == null) {
			listview.setInterface(this);
			adapter = new ChongAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Message 1 carries a parsed page of rows; message 2 only ends the loading state.
			switch (msg.what) {
			case 1:
				try {
					if (msg.obj != null) {
						List<Chongzhijlbean> list = (List<Chongzhijlbean>) msg.obj;
						if (list != null) {
							// Appending and then passing the whole list lets the adapter show all
							// pages together rather than just the newest.
							lists.addAll(list);
							showListView(lists);
							listview.loadComplete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					listview.loadComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onLoad() {
		// The page advances before the request, so after page 1 the first scroll asks for page 2,
		// even if an earlier page came back empty.
		page++;
		new HttpTask().execute(page + "");
	}

	class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String phone = (String) SPUtils.get(chongzjActivity.this, "user_phone", "");
			String agent_id = Common.getValueForPro(chongzjActivity.this.getResources().openRawResource(R.raw.aicall),
					getString(R.string.setting_reg_agent_id));
			// This is the same code scheme as the tariff screen: the MD5 of phone, salt and agent
			// id.
			String code = MD5.toMD5((phone + "YOUR_SIGN_SALT" + agent_id));
			String keys[] = { "action", "phone", "agent_id", "code", "p", "num" };
			// "p" carries the page string, and "num" is sent empty.
			String values[] = { "CHARGELOG", phone, agent_id, code, param[0], "" };
			return http.getJson("http://biz.recharge.example/icallApi.php", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("充值记录", result);
			try {
				// Only code 1 is parsed; any other code just falls through to message 2.
				switch (new JSONObject(result).optInt("code")) {
				case 1:
					JSONArray data = new JSONObject(result).optJSONArray("data");
					// optJSONArray returns null when "data" is missing or not an array, in which
					// case no rows are posted.
					if (data != null && !"".equals(data)) {
						List<Chongzhijlbean> list = new ArrayList<Chongzhijlbean>();
						for (int i = 0; i < data.length(); i++) {
							String phone = data.getJSONObject(i).getString("phone");
							String time = data.getJSONObject(i).getString("time");
							String type = data.getJSONObject(i).getString("type");
							String typename = data.getJSONObject(i).getString("typename");
							Chongzhijlbean cz = new Chongzhijlbean(phone, time, type, typename);
							list.add(cz);
						}
						Message msgs = mUIHandler.obtainMessage(1);
						msgs.obj = list;
						msgs.sendToTarget();
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Messages on one handler run in order, so a page posted as message 1 is shown before
			// this message ends the loading state.
			mUIHandler.obtainMessage(2).sendToTarget();
		}
	}
}
