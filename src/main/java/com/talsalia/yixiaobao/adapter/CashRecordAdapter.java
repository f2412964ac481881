/*
 * Shows cash records in cash_list_cell rows, with the record kind fixed per adapter by the type
 * given to the constructor. Every row shows the amount, and the type then picks extra fields: 1
 * colours the amount green and shows payer and time, 2 shows payer and time, and 3 also shows the
 * failure reason. The payment channel chooses the logo.
 */
package com.talsalia.yixiaobao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.CashRecord;

import java.util.List;

/**
 * @Description 资金记录Adapter
 *
 */
public class CashRecordAdapter extends BaseAdapter {

	private List<CashRecord> list_cash;
	/**
	 * Set once in the constructor and applied to every row. Values other than 1, 2 or 3 show only
	 * the amount and the logo.
	 */
	private int type = -1;
	private LayoutInflater inflater;

	public CashRecordAdapter(Context context, List<CashRecord> list_cash,
			int type) {
		this.inflater = LayoutInflater.from(context);
		this.list_cash = list_cash;
		this.type = type;
	}

	public int getCount() {

		return list_cash.size();
	}

	public Object getItem(int position) {

		return list_cash.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewRecordHolder holder;
		// A new cell is inflated here, and its five child views are stored in a ViewRecordHolder
		// attached as the tag.
		if (convertView == null || convertView.getTag() != null) {
			holder = new ViewRecordHolder();
			convertView = inflater.inflate(R.layout.cash_list_cell, null);
			holder.cash_logo = (ImageView) convertView
					.findViewById(R.id.cash_logo);
			holder.cash_name = (TextView) convertView
					.findViewById(R.id.cash_name);
			holder.cash_info = (TextView) convertView
					.findViewById(R.id.cash_info);
			holder.cash_date = (TextView) convertView
					.findViewById(R.id.cash_date);
			holder.cash_money = (TextView) convertView
					.findViewById(R.id.cash_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewRecordHolder) convertView.getTag();
		}
		CashRecord mRecord = list_cash.get(position);
		// Any exception while binding, such as a null paytype, is printed, and the partly filled
		// row is still returned.
		try {
			holder.cash_money.setText(mRecord.getPrice());

			switch (type) {
			case 1:
				holder.cash_money.setTextColor(Color.parseColor("#11A64D"));
				holder.cash_name.setText(mRecord.getPayname());
				holder.cash_date.setText(mRecord.getAddtime());
				break;
			case 2:
				holder.cash_name.setText(mRecord.getPayname());
				holder.cash_date.setText(mRecord.getAddtime());
				break;
			case 3:// 失败
				holder.cash_name.setText(mRecord.getPayname());
				holder.cash_date.setText(mRecord.getAddtime());
				holder.cash_info.setText("失败原因：" + mRecord.getBeiz());
				holder.cash_info.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Paytype "1" selects the charge_alipay drawable, "2" charge_wechat and "3"
			// bank_logo1. Other values leave the logo background unchanged.
			if (mRecord.getPaytype().equals("1")) {
				holder.cash_logo.setBackgroundResource(R.drawable.charge_alipay);
			} else if (mRecord.getPaytype().equals("2")) {
				holder.cash_logo
						.setBackgroundResource(R.drawable.charge_wechat);
			} else if (mRecord.getPaytype().equals("3")) {
				holder.cash_logo.setBackgroundResource(R.drawable.bank_logo1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the five child views of one cell; it is attached to the cell with setTag.
	 */
	public class ViewRecordHolder {
		public ImageView cash_logo;
		public TextView cash_name;
		public TextView cash_info;
		public TextView cash_date;
		public TextView cash_money;
	}

}
