/*
 * Renders grouped call-log entries as rows showing the contact name or number, location, call
 * count, call-type icon and a relative call time. The delete and details buttons in each row
 * forward to two static listeners, which a screen registers and every instance of this adapter
 * shares. setEditState switches rows between showing the delete button and the details button, and
 * the list must be refreshed before the change appears.
 */
package com.talsalia.yixiaobao.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.tools.LogUtils;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
	private Activity mContext;
	private ArrayList<CallLogInfo> mList;
	private Fragment mDialFragment;
	private boolean isEdit;
	/**
	 * Static, so the last listener registered applies to every CallLogAdapter. The click handlers
	 * check for null before calling it.
	 */
	private static OndeleteNumberListener mOndeleteNumberListener;
	private static OnClickDetailsListener mOnClickDetailsListener;

	public interface OndeleteNumberListener {
		public void delete(String phNum);

	}

	public static void setOndeleteNumberListener(
			OndeleteNumberListener ondeleteNumberListener) {
		mOndeleteNumberListener = ondeleteNumberListener;
	}

	public interface OnClickDetailsListener {
		public void clickDetails(CallLogInfo info);

	}

	public static void setOnClickDetailsListener(
			OnClickDetailsListener onClickDetailsListener) {
		mOnClickDetailsListener = onClickDetailsListener;
	}

	public CallLogAdapter(Activity context, ArrayList<CallLogInfo> list) {
		mContext = context;
		mList = list;
	}

	public CallLogAdapter(Activity context, ArrayList<CallLogInfo> list,
						  Fragment dialFragment) {
		mContext = context;
		mList = list;
		mDialFragment = dialFragment;
		LogUtils.i("集合的数据为", mList.toString() + "");
	}

	/**
	 * Only stores the flag. Rows already on screen keep their buttons until getView runs again,
	 * for example after notifyDataSetChanged.
	 */
	public void setEditState(boolean edit) {
		this.isEdit = edit;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view keeps whatever the last bind set unless this method
		// overwrites it. A call type other than 1, 2 or 3 sets no icon and keeps the earlier one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_calllog, null);
		}
		final CallLogInfo info = mList.get(position);
		TextView tvCallName = ViewHolder.get(convertView, R.id.tv_call_name);// 联系人姓名
		TextView tvCallPhone = ViewHolder.get(convertView, R.id.tv_call_phone);// 电话号码
		TextView tvCallAera = ViewHolder.get(convertView, R.id.tv_call_area);// 归属地
		TextView tvCallCount = ViewHolder.get(convertView, R.id.tv_call_count);// 该电话通话总次数
		ImageView ivCallType = ViewHolder.get(convertView, R.id.iv_call_type);// 通话类型（分为呼入，呼出和未接电话）
		ViewHolder.get(convertView, R.id.rlyt_item);
		ImageView ivCall = ViewHolder.get(convertView, R.id.iv_call);// 详情按钮
		final TextView tvCallTime = ViewHolder.get(convertView,
				R.id.tv_call_time);// 时间
		TextView tv_call_number = ViewHolder.get(convertView,
				R.id.tv_call_number);// 联系人电话号码（用于展示）

		ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);// 删除按钮
		// With no contact name, phone1 becomes the title and the second number line is hidden.
		// With a name, the name is the title and phone2 is shown below it.
		if (TextUtils.isEmpty(info.getName())) {
			tvCallName.setText(info.getPhone1());
			tvCallAera.setText(info.getPhoneAera());
			tv_call_number.setVisibility(View.GONE);
		} else {
			tvCallName.setText(info.getName());
			tvCallAera.setText(info.getPhoneAera());
			tv_call_number.setText(info.getPhone2());
			tv_call_number.setVisibility(View.VISIBLE);
		}
		tvCallAera.setText(info.getPhoneAera());

		// The count appears only when the entry groups several calls: three detail records show
		// "(3)", and a single one shows nothing.
		if (info.getCallLogDetailsInfos().size() > 1) {
			tvCallCount.setText("("
					+ info.getCallLogDetailsInfos().size() + ")");
		} else {
			tvCallCount.setText("");
		}
		tvCallAera.setText(info.getPhoneAera());
		// 通话类型设置
		if (info.getCallLogType() == 1) {
			ivCallType.setImageResource(R.drawable.ic_call_in);// 呼入电话
		} else if (info.getCallLogType() == 2) {
			ivCallType.setImageResource(R.drawable.ic_call_out);// 呼出电话
		} else if (info.getCallLogType() == 3) {
			ivCallType.setImageResource(R.drawable.ic_call_mis);// 未接来电
		}

		// 通话时间显示（相对时间）
		if (info.getCalltime() != null) {
			// The call time is parsed as epoch milliseconds and shown relative to now. A
			// non-numeric value throws NumberFormatException. A missing resource during formatting
			// is ignored, which leaves the previous text in place.
			long longDate = Long.parseLong(info.getCalltime());

			try {
				CharSequence timeTwo = DateUtils.getRelativeTimeSpanString(
						mContext, longDate);
				tvCallTime.setText(timeTwo);
			} catch (Resources.NotFoundException e1) {
			}

		}

		// In edit mode the details button is made INVISIBLE rather than GONE, so it keeps its
		// layout space while the delete button appears.
		if (isEdit) {

			iv_delete.setVisibility(View.VISIBLE);
			ivCall.setVisibility(View.INVISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
			ivCall.setVisibility(View.VISIBLE);
		}
		// New listeners are attached on each bind so they capture this row's info. Delete passes
		// phone2, and details passes the whole entry.
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mOndeleteNumberListener != null) {
					mOndeleteNumberListener.delete(info.getPhone2());
				}
			}
		});



		ivCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnClickDetailsListener != null) {
					mOnClickDetailsListener.clickDetails(info);
				}
			}
		});

		return convertView;
	}

}
