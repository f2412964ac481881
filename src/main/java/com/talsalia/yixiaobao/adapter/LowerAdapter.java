/*
 * Binds Lowerbean entries to rows showing an avatar, a nickname, a phone number, an add time and a
 * level name. Avatars are loaded with Picasso from the icon URL, using R.drawable.aa as both
 * placeholder and error image. A recycled view is reused only when it carries a ViewRecordHolder
 * tag; otherwise a new row is inflated and tagged.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.Lowerbean;
import com.talsalia.yixiaobao.fxnet.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LowerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Lowerbean> list_lower;
	Context context;

	public LowerAdapter(Context context, List<Lowerbean> list_lower) {
		inflater = LayoutInflater.from(context);
		this.list_lower = list_lower;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list_lower.size();
	}

	@Override
	public Object getItem(int position) {

		return list_lower.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewRecordHolder holder = null;
		// A view without a tag is not trusted as a holder and is replaced by a freshly inflated
		// one.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewRecordHolder) convertView.getTag();
		} else {
			holder = new ViewRecordHolder();
			convertView = inflater.inflate(R.layout.lower_list_cell, null);
			holder.lower_icon = (ImageView) convertView
					.findViewById(R.id.lower_icon);
			holder.lower_name = (TextView) convertView
					.findViewById(R.id.lower_name);
			holder.lower_phone = (TextView) convertView
					.findViewById(R.id.lower_phone);
			holder.lower_time = (TextView) convertView
					.findViewById(R.id.lower_time);
			holder.lower_state = (TextView) convertView
					.findViewById(R.id.lower_state);
			convertView.setTag(holder);
		}
		Lowerbean lb = list_lower.get(position);
		// Any exception while binding leaves the remaining fields of this row as they were in the
		// recycled view.
		try {
			if (!Util.isNull(lb.icon)) {
				try {
					Picasso.with(context).load(lb.icon)
							.error(R.drawable.aa).placeholder(R.drawable.aa).into(holder.lower_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Cancelling the pending load for this ImageView stops an earlier row's avatar
				// from arriving later and replacing the default image.
				Picasso.with(context).cancelRequest(holder.lower_icon);
				holder.lower_icon.setImageResource(R.drawable.aa);
			}
			// A nickname that Util.isNull reports as absent is shown as "未设置".
			if (!Util.isNull(lb.nickname)) {
				holder.lower_name.setText(lb.nickname);
			} else {
				holder.lower_name.setText("未设置");
			}
			holder.lower_phone.setText(lb.phone);
			holder.lower_time.setText(lb.addtime);
			holder.lower_state.setText(lb.level_name);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's views on first inflation so later binds go straight to them.
	 */
	public class ViewRecordHolder {
		public ImageView lower_icon;
		public TextView lower_name, lower_phone, lower_time, lower_state;
	}

}
