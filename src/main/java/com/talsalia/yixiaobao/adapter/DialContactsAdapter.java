/*
 * Shows the contacts that match digits typed on the dial screen, with name, phone and area on each
 * row. assignment stores a copy of the full contact list as the filter source; the rows shown come
 * from mContactInfoList, which the one-argument constructor starts empty and each filter pass
 * replaces. Only a Filter run, not assignment, changes what is shown. The call button hands the
 * row's ContactInfo to the static OnClickDetailsListener, which is shared by every instance.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.ContactInfo;

import java.util.ArrayList;

public class DialContactsAdapter extends BaseAdapter implements Filterable {

    private ArrayList<ContactInfo> mContactInfoList;
    private ArrayList<ContactInfo> allContactInfoList;
    private Context mContext;
    private boolean isShowLetter = true;

    /**
     * Static, so it is shared by all instances; a null listener turns the call button into a
     * no-op.
     */
    private static OnClickDetailsListener mOnClickDetailsListener;

    public DialContactsAdapter(Context context) {
        mContext = context;
        mContactInfoList = new ArrayList<ContactInfo>();
    }

    public DialContactsAdapter(Context context, ArrayList<ContactInfo> contactInfoList) {
        mContext = context;
        mContactInfoList = contactInfoList;
    }

    public static void setOnClickDetailsListener(OnClickDetailsListener onClickDetailsListener) {
        mOnClickDetailsListener = onClickDetailsListener;
    }


    @SuppressWarnings("unchecked")
    public void assignment(ArrayList<ContactInfo> allData) {
        if (allData != null) {
            this.allContactInfoList = (ArrayList<ContactInfo>) allData.clone();
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        int sumCount = 0;
        try {
            // A null list, possible with the two-argument constructor, is reported as zero rows.
            sumCount = mContactInfoList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sumCount;
    }

    @Override
    public Object getItem(int position) {
        return mContactInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row field is set on each call, so a recycled view never keeps an earlier
            // contact's text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_dial_contact, null);
        }
        final ContactInfo info = mContactInfoList.get(position);

        TextView tvName = ViewHolder.get(convertView, R.id.tv_contact_name);
        TextView tvPhone = ViewHolder.get(convertView, R.id.tv_contact_phone);
        TextView tvArea = ViewHolder.get(convertView, R.id.tv_contact_area);

        ImageView btCallItem = ViewHolder.get(convertView, R.id.bt_call_item);

        tvName.setText(info.getName());
        tvPhone.setText(info.getPhone1());
        tvArea.setText(info.getPhoneAera());

        btCallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickDetailsListener != null) {
                    mOnClickDetailsListener.clickDetails(info);
                }

            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the rows shown with the filter output. An empty result calls
                // notifyDataSetInvalidated rather than notifyDataSetChanged.
                mContactInfoList = (ArrayList<ContactInfo>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The keyword is matched only as a substring of getPhone1. Example: "138" keeps
                // every contact whose first number contains 138. An empty keyword keeps all
                // contacts, because indexOf("") is 0.
                String keyWord = constraint.toString();
                FilterResults results = new FilterResults();
                // 如果搜索框内容为空时，就显示所有的联系人
                ArrayList<ContactInfo> fiterList = new ArrayList<ContactInfo>();
                // Before assignment has been called the source is null, so the result is an empty
                // list.
                if (allContactInfoList != null && allContactInfoList.size() != 0) {
                    for (ContactInfo info : allContactInfoList) {
                        if (info.getPhone1().indexOf(keyWord) > -1) {// 过滤的条件，号码
                            fiterList.add(info); // 就将此item添加到自己定购的集合中
                            continue;
                        }
                    }
                }
                results.values = fiterList;
                results.count = fiterList.size();
                return results;
            }
        };
    }

    public interface OnClickDetailsListener {
        void clickDetails(ContactInfo contactInfo);
    }

}
