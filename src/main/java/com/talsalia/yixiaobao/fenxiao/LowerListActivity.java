/*
 * Shows the signed-in user's downline members, split into three levels, with a tab for each level
 * over one shared ListView. loadHttp requests page p of the list (page size "20") and appends each
 * level's entries to its own list. It then posts a message to mHandler, which rebuilds the adapter
 * for the current tab and ends the pull-to-refresh animation. A pull-down refresh goes through
 * loadAccountList: it resets p to 1 and empties the lists before fetching again. Tab clicks only
 * change type and redraw from data already loaded.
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
import com.talsalia.yixiaobao.adapter.LowerAdapter;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.Lowerbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.skin.ColorTextView;
import com.talsalia.yixiaobao.skin.ColorTextViewBC;
import com.talsalia.yixiaobao.tools.Common;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Log;

/**
 * 下级会员
 */
public class LowerListActivity extends Activity implements View.OnClickListener {
	/**
	 * Page number sent to GetLower. It starts at 1 and goes up by one only after a response parses
	 * fully. loadAccountList sets it back to 1: the first load sends "1", and the next request
	 * sends "2".
	 */
	private int p = 1;
	ColorTextView account_lower1;
	ColorTextView account_lower2;
	ColorTextView account_lower3;
	ColorTextViewBC account_bottom1;
	ColorTextViewBC account_bottom2;
	ColorTextViewBC account_bottom3;
	private TextView tv_main_title;
	private RelativeLayout rl_back;
	private ImageView mIvTitleLeft;
	private ImageView mine_logo;
	private TextView user_info;
	private TextView user_phone;
	private TextView user_date;
	private LowerAdapter adapter;
	private ListView lv_account_list;
	/**
	 * One list per level (1, 2, 3). loadHttp appends to them and loadAccountList clears them.
	 * updateListview hands the list for the current type to the adapter directly, so the adapter
	 * and this list are the same object.
	 */
	private List<Lowerbean> list_lower1 = new ArrayList<Lowerbean>();
	private List<Lowerbean> list_lower2 = new ArrayList<Lowerbean>();
	private List<Lowerbean> list_lower3 = new ArrayList<Lowerbean>();
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * what codes for mHandler; onRefresh passes LOWERLIST_FINISH into loadAccountList, and
	 * loadHttp sends FINISH or FAIL after each response.
	 */
	public static final int LOWERLIST_FINISH = 1;
	public static final int MORE_COUPONSLIST_FINISH = 2;
	public static final int LOWERLIST_FAIL = 3;
	public static final int MORE_COUPONSLIST_FAIL = 4;
	/**
	 * Selected tab, 1 to 3. It starts at 1 to match the first tab that onCreate marks as selected.
	 */
	private int type = 1;
	private AccountFxInfo afi;
	private UserConfig config;
	/**
	 * Each outcome is turned into a UI update here. refreshFinish and loadmoreFinish get 0 after a
	 * success and 1 after a failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOWERLIST_FINISH: {
				updateListview();
				// The first load from initData also arrives as LOWERLIST_FINISH with no pull in
				// progress. The try keeps any exception from refreshFinish out of the handler.
				try {
					mPullToRefreshLayout.refreshFinish(0);
				} catch (Exception e) {
				}
				break;
			}
			case MORE_COUPONSLIST_FINISH: {
				updateListview();
				mPullToRefreshLayout.loadmoreFinish(0);
				break;
			}
			case LOWERLIST_FAIL: {
				mPullToRefreshLayout.refreshFinish(1);
				break;
			}
			case MORE_COUPONSLIST_FAIL: {
				mPullToRefreshLayout.loadmoreFinish(1);
				break;
			}

			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view must be found before initData runs, because initData writes to the header
		// views and the refresh layout at once.
		setContentView(R.layout.lower_list);
		afi = AccountFxInfo.instace();
		config = UserConfig.getInstance();
		tv_main_title = (TextView) findViewById(R.id.tv_title);
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		mine_logo = (ImageView) findViewById(R.id.mine_logo);
		user_info = (TextView) findViewById(R.id.user_info);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_date = (TextView) findViewById(R.id.user_date);
		account_lower1 = (ColorTextView) findViewById(R.id.account_lower1);
		account_lower2 = (ColorTextView) findViewById(R.id.account_lower2);
		account_lower3 = (ColorTextView) findViewById(R.id.account_lower3);
		account_bottom1 = (ColorTextViewBC) findViewById(R.id.account_bottom1);
		account_bottom2 = (ColorTextViewBC) findViewById(R.id.account_bottom2);
		account_bottom3 = (ColorTextViewBC) findViewById(R.id.account_bottom3);
		lv_account_list = (ListView) findViewById(R.id.lv_account_list);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.shop_refresh_view);
		account_lower1.setOnClickListener(this);
		account_lower2.setOnClickListener(this);
		account_lower3.setOnClickListener(this);
		initData();
		// Starts with level 1 selected: its text and bottom bar are on and the other two are off,
		// the same state that onClick gives for type 1.
		setColorTextViewEnabled(account_lower1, true, "0");
		setColorTextViewEnabled(account_lower2, false, "1");
		setColorTextViewEnabled(account_lower3, false, "1");
		setColorTextViewBCEnabled(account_bottom1, true);
		setColorTextViewBCEnabled(account_bottom2, false);
		setColorTextViewBCEnabled(account_bottom3, false);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The header comes from the AccountFxInfo and UserConfig singletons. The team count is the sum
	 * of the three levels: level1=3, level2=5 and level3=0 show "我的团队(8)". The first fetch starts
	 * only if the network is available; otherwise the list stays empty until a pull-down refresh.
	 */
	public void initData() {
		tv_main_title.setText("下级会员");
		// The avatar is loaded only when Util.isNull(afi.icon) is false. R.drawable.aa is shown
		// while loading and on error, and exceptions from Picasso are only printed.
		if (!Util.isNull(afi.icon)) {
			try {
				Picasso.with(this).load(afi.icon).error(R.drawable.aa).placeholder(R.drawable.aa).fit().centerCrop()
						.into(mine_logo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int count = afi.level1 + afi.level2 + afi.level3;
		user_info.setText("我的团队(" + count + ")");
		user_phone.setText("账户：" + config.phone);
		user_date.setText("创建日期：" + Common.getDate2(afi.create_time));
		account_lower1.setText("一级(" + afi.level1 + ")");
		account_lower2.setText("二级(" + afi.level2 + ")");
		account_lower3.setText("三级(" + afi.level3 + ")");
		// Pull-up is switched off here, so the layout offers only pull-down refresh.
		mPullToRefreshLayout.setCanPullUp(false);
		mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				loadAccountList(LOWERLIST_FINISH);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				loadMoreAccountList(MORE_COUPONSLIST_FINISH);
			}
		});
		if (NetWorkUtils.isNetWorkAvailable(getApplicationContext())) {
			loadHttp(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets type, selects its own text and bar, clears the other two, and rebuilds the
		// list from data already in memory. No network request is made.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.account_lower1:
			type = 1;
			setColorTextViewEnabled(account_lower1, true, "0");
			setColorTextViewEnabled(account_lower2, false, "1");
			setColorTextViewEnabled(account_lower3, false, "1");
			setColorTextViewBCEnabled(account_bottom1, true);
			setColorTextViewBCEnabled(account_bottom2, false);
			setColorTextViewBCEnabled(account_bottom3, false);
			updateListview();
			break;
		case R.id.account_lower2:
			type = 2;
			setColorTextViewEnabled(account_lower1, false, "1");
			setColorTextViewEnabled(account_lower2, true, "0");
			setColorTextViewEnabled(account_lower3, false, "1");
			setColorTextViewBCEnabled(account_bottom1, false);
			setColorTextViewBCEnabled(account_bottom2, true);
			setColorTextViewBCEnabled(account_bottom3, false);
			updateListview();
			break;
		case R.id.account_lower3:
			type = 3;
			setColorTextViewEnabled(account_lower1, false, "1");
			setColorTextViewEnabled(account_lower2, false, "1");
			setColorTextViewEnabled(account_lower3, true, "0");
			setColorTextViewBCEnabled(account_bottom1, false);
			setColorTextViewBCEnabled(account_bottom2, false);
			setColorTextViewBCEnabled(account_bottom3, true);
			updateListview();
			break;
		default:
			break;
		}
	}

	private void setColorTextViewEnabled(ColorTextView textView, boolean isEnabled, String num) {

		// 设置文字
		textView.setSelected(isEnabled);
		// 设置前景
		textView.setColorFilterEnabled(isEnabled, num);
	}

	private void setColorTextViewBCEnabled(ColorTextViewBC textView, boolean isEnabled) {
		// 设置底边
		textView.setSelected(isEnabled);
		textView.setColorFilterEnabled(isEnabled);
	}

	/**
	 * Clears all three lists and redraws an empty list first, so old rows disappear before the new
	 * page-1 request returns.
	 */
	public void loadAccountList(int page) {
		p = 1;
		list_lower1.clear();
		list_lower2.clear();
		list_lower3.clear();
		list_lower1.removeAll(list_lower1);
		list_lower2.removeAll(list_lower2);
		list_lower3.removeAll(list_lower3);
		updateListview();
		loadHttp(getApplicationContext());
	}

	public void loadMoreAccountList(int page) {
		loadHttp(getApplicationContext());
	}

	/**
	 * A new adapter is built on every call, over the list chosen by type. A type outside 1 to 3
	 * leaves the fresh empty list, so nothing is shown.
	 */
	private void updateListview() {
		List<Lowerbean> list_lower = new ArrayList<Lowerbean>();
		switch (type) {
		case 1:
			list_lower = list_lower1;
			break;
		case 2:
			list_lower = list_lower2;
			break;
		case 3:
			list_lower = list_lower3;
			break;
		default:
			break;
		}
		adapter = new LowerAdapter(getApplicationContext(), list_lower);
		lv_account_list.setAdapter(adapter);
	}

	/**
	 * The page size "20" and the page p are sent as strings. On success, the entries for each
	 * level are appended to the matching list, p goes up, and LOWERLIST_FINISH is sent. On a parse
	 * error or any other exception, LOWERLIST_FAIL is sent instead.
	 */
	public void loadHttp(Context context) {
		AppActionImpl aai = new AppActionImpl(context);
		aai.GetLower("20", p + "", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message msg = new Message();
				try {
					// 一级
					JSONObject json_level1 = response.getJSONObject("level1");
					int num1 = json_level1.getInt("num");
					// A level whose "num" is 0 or less is skipped without reading its "data"
					// array.
					if (num1 > 0) {
						JSONArray ja1 = json_level1.getJSONArray("data");
						for (int i = 0; i < ja1.length(); i++) {
							JSONObject lo = ja1.getJSONObject(i);
							Lowerbean lower = new Lowerbean();
							lower.nickname = lo.getString("nickname");
							lower.icon = lo.getString("icon");
							lower.level_id = lo.getString("level_id");
							lower.level_name = lo.getString("level_name");
							lower.phone = lo.getString("phone");
							// Only level-1 entries read "uid". Level 2 and level 3 entries never
							// set it.
							lower.uid = lo.getString("uid");
							lower.addtime = lo.getString("addtime");
							list_lower1.add(lower);
						}
					}

					// 二级
					JSONObject json_level2 = response.getJSONObject("level2");
					int num2 = json_level2.getInt("num");
					if (num2 > 0) {
						JSONArray ja2 = json_level2.getJSONArray("data");
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject lo = ja2.getJSONObject(i);
							Lowerbean lower = new Lowerbean();
							lower.nickname = lo.getString("nickname");
							lower.icon = lo.getString("icon");
							lower.level_id = lo.getString("level_id");
							lower.level_name = lo.getString("level_name");
							lower.phone = lo.getString("phone");
							lower.addtime = lo.getString("addtime");
							list_lower2.add(lower);
						}
					}

					// 三级
					JSONObject json_level3 = response.getJSONObject("level3");
					int num3 = json_level3.getInt("num");
					if (num3 > 0) {
						JSONArray ja3 = json_level3.getJSONArray("data");
						for (int i = 0; i < ja3.length(); i++) {
							JSONObject lo = ja3.getJSONObject(i);
							Lowerbean lower = new Lowerbean();
							lower.nickname = lo.getString("nickname");
							lower.icon = lo.getString("icon");
							lower.level_id = lo.getString("level_id");
							lower.level_name = lo.getString("level_name");
							lower.phone = lo.getString("phone");
							lower.addtime = lo.getString("addtime");
							list_lower3.add(lower);
						}
					}
					// Reached only after all three levels parse. If level 2 fails, the level 1
					// entries already added stay in list_lower1, but p does not advance.
					p++;
					msg.what = LOWERLIST_FINISH;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = LOWERLIST_FAIL;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = LOWERLIST_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			// A network error ends the refresh as a failed one.
			public void onErrorResponse(VolleyError error) {
				// Whether the request came from a refresh or a load-more, the error path sends
				// LOWERLIST_FAIL.
				Log.e("erorr", error.toString());
				mHandler.sendEmptyMessage(LOWERLIST_FAIL);
			}
		});
	}
}
