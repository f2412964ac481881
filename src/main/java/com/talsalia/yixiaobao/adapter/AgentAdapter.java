/*
 * Shows a list of AgentInfo entries in agent_cell rows: the name, the price prefixed with a yuan
 * sign, and the description. Child views are looked up when a cell is inflated and kept in a
 * ViewRecordHolder set as the cell's tag, and each call binds the entry at the given position.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AgentInfo;

import java.util.List;

/**
 * @Description 代理列表Adapter
 *
 */
public class AgentAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes to it show only after the owner calls notifyDataSetChanged.
	 */
	private List<AgentInfo> list_agent;
	private LayoutInflater inflater;

	public AgentAdapter(Context context, List<AgentInfo> list_agent) {
		this.list_agent = list_agent;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list_agent.size();
	}

	public Object getItem(int position) {
		return list_agent.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewRecordHolder holder;
		if (convertView == null || convertView.getTag() != null) {
			holder = new ViewRecordHolder();
			convertView = inflater.inflate(R.layout.agent_cell, null);
			holder.agent_info = (TextView) convertView
					.findViewById(R.id.agent_info);
			holder.agent_money = (TextView) convertView
					.findViewById(R.id.agent_money);
			holder.agent_info_detal = (TextView) convertView
					.findViewById(R.id.agent_info_detal);
			convertView.setTag(holder);
		} else {
			holder = (ViewRecordHolder) convertView.getTag();
		}
		AgentInfo ai = list_agent.get(position);
		holder.agent_info.setText(ai.getName());
		// The price is shown as given, with only the ￥ sign in front; for example, a price of 98
		// displays as ￥98.
		holder.agent_money.setText("￥" + ai.getPrice());
		holder.agent_info_detal.setText(ai.getDescribe());
		return convertView;
	}

	/**
	 * Holds the three text views of one inflated agent_cell; it is attached to the cell with
	 * setTag.
	 */
	public class ViewRecordHolder {
		public TextView agent_money;
		public TextView agent_info;
		public TextView agent_info_detal;
	}
}
