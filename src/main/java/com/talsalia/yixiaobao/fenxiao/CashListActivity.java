/*
 * Lists withdrawal records of one status, chosen by the load_type intent extra, one page of 20 at
 * a time. initData sets the title and refresh listener, then fetches the first page. loadHttp
 * appends each page to list_cash, advances the page counter p and posts a result code to mHandler.
 * That handler refreshes the adapter and ends the pull-to-refresh animation on the UI thread. A
 * pull-down refresh resets p and clears the list before fetching again.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.widget.PullToRefreshLayout;
import com.talsalia.yixiaobao.adapter.CashRecordAdapter;
import com.talsalia.yixiaobao.bean.CashRecord;
import com.talsalia.yixiaobao.bean.CashRecordbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.Log;

public class CashListActivity extends Activity implements View.OnClickListener {

	/**
	 * These values come in as the load_type extra and are sent to the server as the record type.
	 */
	public final static int CASH_YT = 1;// 已提现
	public final static int CASH_DT = 2;// 待提现
	public final static int CASH_DJ = 3;// 提现失败

	ImageView mIvTitleLeft;
	private RelativeLayout rl_back;
	private CashRecordAdapter adapter;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Next page to request. It starts at 1, rises after each successful page and is reset to 1 by
	 * a refresh; after two good pages it is 3.
	 */
	private int p = 1;
	private TextView tv_main_title;
	private ListView lv_account_record;
	private int load_type = -1;
	/**
	 * The adapter holds this same list, so it is only cleared or appended to, never replaced.
	 */
	private List<CashRecord> list_cash = new ArrayList<CashRecord>();

	/**
	 * Message 1 means refresh done, 2 means load-more done, 3 means refresh failed, 4 means
	 * load-more failed. loadHttp only sends 1 or 3.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListview();
				// Case 1 also follows the first load from initData, which no pull started; any
				// exception from refreshFinish is ignored.
				try {
					mPullToRefreshLayout.refreshFinish(0);
				} catch (Exception e) {
				}
				break;
			case 2:
				updateListview();
				mPullToRefreshLayout.loadmoreFinish(0);
				break;
			case 3:
				mPullToRefreshLayout.refreshFinish(1);
				break;
			case 4:
				mPullToRefreshLayout.loadmoreFinish(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_cash);
		tv_main_title = (TextView) findViewById(R.id.tv_title);
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		lv_account_record = (ListView) findViewById(R.id.lv_account_record);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.shop_refresh_view);
		initData();
	}

	/**
	 * The page argument is not used. Resetting p, clearing the list and redrawing run on the UI
	 * thread before the new request, so the old records disappear at once.
	 */
	public void loadAccountList(final int page) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				p = 1;
				list_cash.clear();
				list_cash.removeAll(list_cash);
				updateListview();
				loadHttp(getApplicationContext());
			}
		});
	}

	/**
	 * The page argument is ignored; the request uses the current p.
	 */
	public void loadMoreAccountList(int page) {
		loadHttp(getApplicationContext());
	}

	private void updateListview() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			// The adapter is built on the first update, with the shared list and the record type.
			adapter = new CashRecordAdapter(getApplicationContext(), list_cash,
					load_type);
			lv_account_record.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initData() {
		// A missing extra gives 0; for any value other than 1 to 3 the title is left as in the
		// layout.
		load_type = getIntent().getIntExtra("load_type", 0);
		switch (load_type) {
		case CASH_YT:
			tv_main_title.setText("已提佣金记录");
			break;
		case CASH_DT:
			tv_main_title.setText("待提佣金记录");
			break;
		case CASH_DJ:
			tv_main_title.setText("提现失败佣金记录");
			break;
		}
		mPullToRefreshLayout.setCanPullUp(false);
		mPullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						loadAccountList(1);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						loadMoreAccountList(2);
					}
				});
		// Without a network at start, no request is made and the list stays empty until a refresh.
		if (NetWorkUtils.isNetWorkAvailable(getApplicationContext())) {
			loadHttp(getApplicationContext());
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

	public void loadHttp(Context context) {
		AppActionImpl aai = new AppActionImpl(context);
		aai.GetCashRecord(20 + "", p + "", load_type + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						Message msg = new Message();
						try {
							CashRecordbean crb = GsonUtils.fromJson(arg0,
									CashRecordbean.class);
							if (crb != null) {
								if (crb.getCode() == 1) {
									// Records are appended, so a page fetched after a refresh adds
									// to the cleared list.
									list_cash.addAll(crb.getData());
									p++;
									msg.what = 1;
								} else {
									Toast.makeText(getApplicationContext(),
											crb.getMsg(), Toast.LENGTH_SHORT)
											.show();
									// A non-1 code, a null bean or a parsing exception all end in
									// message 3, which reports a failed refresh.
									msg.what = 3;
								}
							} else {
								msg.what = 3;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 3;
						}
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("erorr", arg0.toString());
						// Request errors end the refresh the same way as a failed reply.
						mHandler.sendEmptyMessage(3);
					}
				});
	}
}
