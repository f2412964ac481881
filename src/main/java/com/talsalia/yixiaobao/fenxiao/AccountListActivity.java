/*
 * Shows the account's transaction records in a pull-to-refresh list, paged 20 rows at a time by
 * the field p. initData sets the title, turns off pull-up, and sends the first request only when a
 * network is available. A pull-down resets p to 1, empties the list and fetches again. loadHttp
 * sends the request through AppActionImpl.GetAccountList, parses the reply into AccountListbean,
 * appends the rows, advances p and posts a code to mHandler, which rebuilds the adapter and ends
 * the refresh animation.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.widget.PullToRefreshLayout;
import com.talsalia.yixiaobao.adapter.AccountListAdapter;
import com.talsalia.yixiaobao.bean.AccountListData;
import com.talsalia.yixiaobao.bean.AccountListbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.Log;

public class AccountListActivity extends Activity implements View.OnClickListener {
	private ListView lv_account_record;
	/**
	 * Next page to request. It starts at 1, loadAccountList resets it, and it advances only after
	 * a reply with code 1.
	 */
	private int p=1;
	ImageView mIvTitleLeft;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout rl_back;
	private TextView tv_main_title;

	private AccountListAdapter adapter;
	/**
	 * The request callback appends to this list, and updateListview hands the same list to a new
	 * adapter.
	 */
	private List<AccountListData> list_account=new ArrayList<AccountListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);
		
		tv_main_title = (TextView) findViewById(R.id.tv_title);
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		
		mIvTitleLeft.setOnClickListener(this);
		
		lv_account_record=(ListView)findViewById(R.id.lv_account_record);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.shop_refresh_view);

		initData();
	}

	public void loadAccountList(int type) {
		p = 1;
		
		
		list_account.clear();
		list_account.removeAll(list_account);
		// Rebuilding the adapter with the now empty list blanks the screen until the reply
		// arrives.
		updateListview();
		loadHttp(getApplicationContext());
	}

	/**
	 * Keeps p and the current rows, so the next page is added after them.
	 */
	public void loadMoreAccountList(int type) {
		loadHttp(getApplicationContext());
	}

	/**
	 * what codes: 1 refresh done, 2 more loaded, 3 refresh failed, 4 load-more failed. loadHttp
	 * only sends 1 or 3.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				updateListview();
				try {
					// Any exception from refreshFinish is dropped, so the list already rebuilt by
					// updateListview stays on screen.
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
		};

	};
	/**
	 * A new adapter replaces the old one on every update, and setting it moves the ListView back
	 * to its first row.
	 */
	private void updateListview() {
		adapter = new AccountListAdapter(getApplicationContext(), list_account);
		lv_account_record.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initData() {

		tv_main_title.setText("账户流水");
		mPullToRefreshLayout.setCanPullUp(false);
		mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				loadAccountList(1);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadMoreAccountList(2);

			}
		});

		// With no network nothing is requested, and the list stays empty until the user pulls
		// down.
		if (NetWorkUtils.isNetWorkAvailable(getApplicationContext())) {
			loadHttp(getApplicationContext());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
		default:
			break;
		}

	}

	public void loadHttp(Context context) {
		AppActionImpl aai = new AppActionImpl(context);
		// Page size and page number are sent as strings. Example: after two successful loads p is
		// 3, so the next call asks for page "3".
		aai.GetAccountList("20", p + "", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {

				// Every result goes through mHandler, and the Handler was created during activity
				// construction on the main thread, so its view updates run there.
				Message msg = new Message();
				try {

					AccountListbean alb = GsonUtils.fromJson(arg0,
							AccountListbean.class);
					if (alb != null) {
						// Only code 1 counts as success. Any other code, a null parse result or an
						// exception sends code 3.
						if (alb.getCode() == 1) {

							// A null data list throws in addAll, lands in the catch and reports 3
							// without advancing p.
							list_account.addAll(alb.getData());
							p++;
							msg.what = 1;
						} else {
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
				// A network error also ends the refresh as failed, and it leaves p and the list as
				// they are.
				mHandler.sendEmptyMessage(3);
			}
		});

	}


}
