/*
 * Binds call records to list rows showing the called number, the start time, the call duration and
 * the price. onDateChange swaps in a new record list and redraws, and getView reuses row views
 * through a ViewHoldere stored in each view's tag. The start time is parsed from "yyyy-MM-dd
 * HH:mm:ss" and shown as month-day on one line and the clock time on the next.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.HuJiaobean;
import com.talsalia.yixiaobao.tools.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HuJiAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HuJiaobean> msglist;
	
	public  HuJiAdapter (Context mContext, List<HuJiaobean> msglist) {
		this.msglist = msglist;
		mInflater = LayoutInflater.from(mContext);
		// Logging calls toString on the list, so a null list throws here.
		Log.i("cc", msglist.toString());
	}
	
	/**
	 * Replaces the list reference rather than copying it, so the caller's list is the one read
	 * from then on.
	 */
	public void onDateChange(List<HuJiaobean> msglist){
		this.msglist=msglist;
		 this.notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return msglist.size();
	}

	@Override
	public Object getItem(int position) {
		return msglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldere holder = null;
		if (convertView == null) {
			holder = new ViewHoldere();
			convertView = mInflater.inflate(R.layout.list_adpter_hujiao, null);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.timtout = (TextView) convertView.findViewById(R.id.timtout);
			holder.mony=(TextView) convertView.findViewById(R.id.mony);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoldere) convertView.getTag();
		}
		HuJiaobean record = msglist.get(position);
		String num = record.called;
		String price = record.price;
		String starttime = record.starttime;
		String calltime = record.calltime;
		String time = null;
		try {
			// If starttime is null or does not fit the pattern, the exception is caught and time
			// stays null for the time cell.
			Date start_time1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(starttime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd\n HH:mm:ss");
			time = sdf2.format(new Date(start_time1.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.num.setText(num);
		holder.time.setText(time);
		// calltime is in seconds; a decimal part is dropped, and null or "" shows 00:00:00.
		if (calltime != null && !calltime.isEmpty()) {
			// A value that is not numeric makes parseDouble throw NumberFormatException, which is
			// not caught here.
			String secToTime = util.secToTime((int) Double.parseDouble(calltime));
			holder.timtout.setText(secToTime);
		} else {
			holder.timtout.setText("00:00:00");
		}
		holder.mony.setText(price);
		return convertView;
	}
	
	/**
	 * Holds the four TextViews found once at inflation time, so recycled rows skip findViewById.
	 */
	public class ViewHoldere {
		public TextView num, time, timtout,mony;
	}

}
