/*
 * Feeds a list of MoreIcon entries into a list or grid as rows showing an icon and a title, one
 * row per entry in list order. Each row shows a remote image when the entry has an image address,
 * and a bundled drawable otherwise.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.MoreIcon;

import java.util.ArrayList;

/** 更多界面面板适配器 */
public class MoreAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MoreIcon> mMoreIcons;

	public MoreAdapter(Context context, ArrayList<MoreIcon> moreIcons) {
		mContext = context;
		mMoreIcons = moreIcons;
	}

	@Override
	public int getCount() {
		return mMoreIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return mMoreIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused: a new item_more view is inflated only when no recycled view is passed
		// in.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_more, null);
		}

		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);

		MoreIcon moreIcon = mMoreIcons.get(position);
		// isEmpty is true for both null and "", so an entry with no address falls back to
		// getImgResId; otherwise Glide shows ic_launcher while loading and again if the load
		// fails.
		if(!TextUtils.isEmpty(moreIcon.getIcon())){
			Glide.with(mContext).load(moreIcon.getIcon()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(iv_icon);
		}else{
			iv_icon.setImageResource(moreIcon.getImgResId());
		}
		tv_content.setText(moreIcon.getTitle());

		return convertView;
	}

	
}
