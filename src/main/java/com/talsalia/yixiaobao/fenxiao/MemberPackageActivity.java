/*
 * Lists the member packages returned by GetPackage. Tapping a row opens ChargeChooseActivity with
 * that package's price, description, id and PACKAGE_PAY. initData binds the click listener and
 * starts the request; it runs from onCreate, again from onResume, and one second after a child
 * returns RESULT_OK, so a first launch sends two requests. A successful response replaces
 * list_package and builds a new adapter over it; otherwise agent_note is shown in place of the
 * list.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.PackagesAdapter;
import com.talsalia.yixiaobao.bean.Packages;
import com.talsalia.yixiaobao.bean.Packagesbean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.Log;

public class MemberPackageActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private TextView tv_main_title;
	private PackagesAdapter mAdapter;
	private ListView member_package;
	ImageView mIvTitleLeft;
	private TextView agent_note;
	private Handler handler;
	/**
	 * The click listener reads rows from this field by position, so it must stay the same list the
	 * adapter was built on. initListView keeps them in step after each replacement.
	 */
	private List<Packages> list_package = new ArrayList<Packages>();
	private TextView tv_agent_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);
		handler = new Handler();
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("会员专享套餐");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		tv_agent_phone = (TextView) findViewById(R.id.tv_agent_phone);
		agent_note = (TextView) findViewById(R.id.agent_note);
		member_package = (ListView) findViewById(R.id.member_package);
		initData();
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

	public void initData() {
		tv_agent_phone.setText(UserConfig.getInstance().phone);
		member_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Packages p = list_package.get(position);
				ChargeChooseActivity.startAction(MemberPackageActivity.this, p.getPrice(), p.getDescribe(), p.getId(),
						ChargeChooseActivity.PACKAGE_PAY);
			}
		});
		loadHttp(getApplicationContext());
	}

	@Override
	protected void onResume() {
		// Each time the screen comes to the foreground, the packages are fetched again and the
		// item listener is bound again.
		initData();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a child returns RESULT_OK, the reload is posted on the main-thread handler to run
		// 1000 ms later; other result codes trigger no reload.
		if (resultCode == RESULT_OK) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			}, 1000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A new adapter is built over the current list_package on every successful load.
	 */
	public void initListView() {
		mAdapter = new PackagesAdapter(getApplicationContext(), list_package);
		member_package.setAdapter(mAdapter);
	}

	public void loadHttp(Context context) {
		AppActionImpl aai = new AppActionImpl(context);
		aai.GetPackage(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Packagesbean pb = GsonUtils.fromJson(response, Packagesbean.class);
				// Only code 1 counts as success. A null parse, any other code or a network error hides
				// the list and shows agent_note instead.
				if (pb != null && pb.getCode() == 1) {
					list_package = pb.getData();
					initListView();
					agent_note.setVisibility(View.GONE);
					member_package.setVisibility(View.VISIBLE);
				} else {
					agent_note.setVisibility(View.VISIBLE);
					member_package.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			// On a network error the same fallback as a failed response is shown: the note is
			// visible and the list is hidden.
			public void onErrorResponse(VolleyError error) {
				Log.e("erorr", error.toString());
				agent_note.setVisibility(View.VISIBLE);
				member_package.setVisibility(View.GONE);
			}
		});
	}
}
