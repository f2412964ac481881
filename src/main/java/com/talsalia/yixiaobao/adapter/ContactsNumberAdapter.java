/*
 * Lists the phone numbers of a single ContactInfo, one row per entry in getPhones(), or one row
 * from getPhone1 when that list is null. Each row shows the name with the number and its location,
 * or only the number and location when the name is empty. Tapping either the call button or the
 * row container passes that row's number to the static OnClickCallNumber listener. Because the
 * listener is static, it is shared by every instance and stays until setOnClickDetailsListener
 * replaces it.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.ContactInfo;

import java.util.ArrayList;

public class ContactsNumberAdapter extends BaseAdapter {

    private ContactInfo mContactInfo;
    private Context mContext;
    private ArrayList<String> numbers;
    private ArrayList<String> locations;

    /**
     * A single listener for all instances; clicks are ignored while it is null.
     */
    public static OnClickCallNumber mOnClickCallNumber;


    public static void setOnClickDetailsListener(OnClickCallNumber listener) {
        mOnClickCallNumber = listener;
    }

    public ContactsNumberAdapter(Context context, ContactInfo contactInfo) {
        mContext = context;
        mContactInfo = contactInfo;
        numbers = contactInfo.getPhones();
        locations = contactInfo.getLocations();

    }

    @Override
    public int getCount() {
        // Without a number list there is still one row, filled from getPhone1 and getPhoneAera.
        return numbers == null ? 1 : numbers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Integer 0 when numbers is null. getView takes that branch without calling
        // getItem, so the cast to String below is reached only with a real list.
        return numbers == null ? 0 : numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact_details, null);
        }
        TextView tvName = ViewHolder.get(convertView, R.id.tv_contact_name);
        TextView tvPhone = ViewHolder.get(convertView, R.id.tv_contact_phone);
        TextView tvArea = ViewHolder.get(convertView, R.id.tv_contact_area);
        ImageView btCallItem = ViewHolder.get(convertView, R.id.bt_call_item);
        LinearLayout ll = ViewHolder.get(convertView, R.id.ll);


        String phone;
        String locat;
        // locations must be at least as long as numbers. Without a number list the row shows
        // getPhone1, and without a location list it shows getPhoneAera.
        if (numbers != null) {
            phone = (String) getItem(position);
            locat = locations != null ? locations.get(position) : mContactInfo.getPhoneAera();
        } else {
            phone = mContactInfo.getPhone1();
            locat = mContactInfo.getPhoneAera();
        }


        // An empty name promotes the phone number into the name field and hides the separate phone
        // line.
        if (!TextUtils.isEmpty(mContactInfo.getName())) {
            tvName.setText(mContactInfo.getName());
            tvPhone.setText(phone);
            tvPhone.setVisibility(View.VISIBLE);
            tvArea.setText(locat);
        } else {
            tvName.setText(phone);
            tvPhone.setVisibility(View.GONE);
            tvArea.setText(locat);
        }

        btCallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone;
                // Reads the number when the click happens, using the row position captured when
                // the view was bound.
                if (numbers != null) {
                    phone = numbers.get(position);
                } else {
                    phone = mContactInfo.getPhone1();
                }
                // An empty number is not forwarded, so a row with no phone does nothing when
                // tapped.
                if (mOnClickCallNumber != null && !TextUtils.isEmpty(phone)) {
                    mOnClickCallNumber.clickDetails(phone);
                }


            }
        });

        // The whole row behaves like the call button and sends the same number to the listener.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone;
                if (numbers != null) {
                    phone = numbers.get(position);
                } else {
                    phone = mContactInfo.getPhone1();
                }
                if (mOnClickCallNumber != null && !TextUtils.isEmpty(phone)) {
                    mOnClickCallNumber.clickDetails(phone);
                }


            }
        });
        return convertView;
    }
    public interface OnClickCallNumber {
        void clickDetails(String phone);
    }

}
