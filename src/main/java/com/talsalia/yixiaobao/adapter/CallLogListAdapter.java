/*
 * Lists the individual calls of one number, each row showing the time of day, the call type and
 * the duration. A date header sits above the first call of each day. Dates come from
 * Common.formatDate, and the result is split on '=' into its date and time parts.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.CallLogDetailsInfo;
import com.talsalia.yixiaobao.tools.Common;

import java.util.ArrayList;

public class CallLogListAdapter  extends BaseAdapter {
	private ArrayList<CallLogDetailsInfo> callLogDetailsInfos;
	private Context mContext;
	
	public CallLogListAdapter(Context mContext,ArrayList<CallLogDetailsInfo> logs){
		this.mContext = mContext;
		this.callLogDetailsInfos = logs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getView for a row.
		return callLogDetailsInfos == null ? 0 : callLogDetailsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return callLogDetailsInfos == null ? null : callLogDetailsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_calllog_list, null);
		}
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		View line = ViewHolder.get(convertView, R.id.line);
		TextView tv_call_date = ViewHolder.get(convertView, R.id.tv_call_date);
		TextView tv_call_type = ViewHolder.get(convertView, R.id.tv_call_type);
		TextView tv_call_duration_time = ViewHolder.get(convertView, R.id.tv_call_duration_time);
		CallLogDetailsInfo cdInfo = (CallLogDetailsInfo) getItem(position);
		String callType = "";
		// Type 1 is incoming and type 2 is outgoing; every other value, including unknown ones, is
		// labelled as missed.
		switch (cdInfo.getCallType()) {
		case 1:
			callType="呼入电话";
			break;
		case 2:
			callType="呼出电话";
			break;
		default:
			callType="未接电话";
			break;
		}
		
		// formatDate 返回 "日期=时间" 格式的字符串
		String callDate = Common.formatDate(Long.parseLong(cdInfo.getCallDate()));
		String callTimeDate = callDate.split("=")[1];
		String callLogDate  = callDate.split("=")[0];
		
		
		tv_call_date.setText(callTimeDate);
		tv_call_type.setText(callType);
		
		// The calltime string is parsed as a long and handed to Common.getTime to produce the
		// duration text.
		String callTime = Common.getTime(Long.parseLong(cdInfo.getCalltime()));
		tv_call_duration_time.setText(callTime);
		// The header shows on row 0 and wherever the day differs from the row above, so same-day
		// calls must already sit next to each other. For example, days A, A, B give headers on
		// rows 0 and 2 only.
		if(position != 0){
			String currItemLogDate = callDate.split("=")[0];
			CallLogDetailsInfo preItemCallLog=(CallLogDetailsInfo)getItem(position-1);
			String preItemCallDate =  Common.formatDate(Long.parseLong(preItemCallLog.getCallDate()));
			String preLogDate =preItemCallDate.split("=")[0];
			if(preLogDate.equals(currItemLogDate)){
				tv_date.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}else{
				tv_date.setVisibility(View.VISIBLE);
				tv_date.setText(currItemLogDate);
				line.setVisibility(View.VISIBLE);
			}
		}else{
			tv_date.setVisibility(View.VISIBLE);
			tv_date.setText(callLogDate);
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
}
