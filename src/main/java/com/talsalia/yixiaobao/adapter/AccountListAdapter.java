/*
 * Binds a list of AccountListData records to rows of the account_list_cell layout for a ListView.
 * getView inflates a cell and keeps its child views in a ViewRecordHolder stored as the view's
 * tag. It then fills the avatar, nickname, phone, purchase name, date, amount and an
 * earnings-level label from the record at that position. The list is held by reference, so a
 * caller that changes it must tell the adapter itself.
 */
package com.talsalia.yixiaobao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AccountListData;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.tools.Common;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @Description 账户记录Adapter
 *
 */
public class AccountListAdapter extends BaseAdapter {

	/**
	 * Held by reference from the constructor; getCount, getItem and getView all read it directly.
	 */
	private List<AccountListData> list_account;
	private LayoutInflater inflater;
	/**
	 * Kept because Picasso needs a Context to load the avatar.
	 */
	Context context;

	public AccountListAdapter(Context context,
			List<AccountListData> list_account) {
		this.inflater = LayoutInflater.from(context);
		this.list_account = list_account;
		this.context = context;
	}

	public int getCount() {
		return list_account.size();
	}

	public Object getItem(int position) {
		return list_account.get(position);
	}

	/**
	 * The row position doubles as the id, so ids do not follow a record when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewRecordHolder holder;
		if (convertView == null || convertView.getTag() != null) {
			holder = new ViewRecordHolder();
			convertView = inflater.inflate(R.layout.account_list_cell, null);
			holder.account_icon = (ImageView) convertView
					.findViewById(R.id.account_icon);
			holder.account_name = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.account_phone = (TextView) convertView
					.findViewById(R.id.account_phone);
			holder.account_content = (TextView) convertView
					.findViewById(R.id.account_content);
			holder.account_time = (TextView) convertView
					.findViewById(R.id.account_time);
			holder.account_lower = (TextView) convertView
					.findViewById(R.id.account_lower);
			holder.account_money = (TextView) convertView
					.findViewById(R.id.account_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewRecordHolder) convertView.getTag();
		}
		AccountListData ald = list_account.get(position);
		// The avatar is requested only when Util.isNull does not flag the value. Its path is
		// appended to a fixed base URL, and the image is scaled to fill the icon with a center
		// crop. Any exception from the load is printed, and the row is still returned.
		if (!Util.isNull(ald.getAvatar())) {
			try {
				Picasso.with(context)
						.load("http://api.example/" + ald.getAvatar())
						.fit().centerCrop().into(holder.account_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!Util.isNull(ald.getNick())) {
			holder.account_name.setText(ald.getNick());
		}
		holder.account_phone.setText("账户：" + ald.getPhone());
		holder.account_content.setText("购买：" + ald.getCbname());
		holder.account_time.setText(Common.getDate(ald.getTime()));
		holder.account_money.setText("+ " + ald.getMoney());
		// Levels "1" to "3" map to first-, second- and third-level earnings labels. Any other
		// level leaves the label empty; for example, "4" shows nothing.
		String str = "";
		if (ald.getLevel().equals("1")) {
			str = "一级收益";
		} else if (ald.getLevel().equals("2")) {
			str = "二级收益";
		} else if (ald.getLevel().equals("3")) {
			str = "三级收益";
		}
		holder.account_lower.setText(str);
		return convertView;
	}

	/**
	 * Holds the seven child views of one inflated cell; it is attached to that cell with setTag.
	 */
	public class ViewRecordHolder {
		public TextView account_content;
		public TextView account_phone;
		public TextView account_lower;
		public TextView account_time;
		public TextView account_money;
		public ImageView account_icon;
		public TextView account_name;
	}
}
