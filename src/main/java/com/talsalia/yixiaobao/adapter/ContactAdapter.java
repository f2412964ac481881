/*
 * Binds a list of ContactInfo entries to contact rows and lets the list be narrowed by a search
 * keyword. getView fills each row with a section letter, a coloured initial badge, the name, the
 * phone number and a call button that stores the contact in the Common fields and opens
 * DialActivity. getFilter builds a new list from allContactInfoList and swaps it in as
 * mContactInfoList, which getCount, getItem and getView all read. With the constructor that takes
 * a ContactFragment, allContactInfoList stays null, so every filter pass produces an empty list.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.UI.main.ContactFragment;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.ConverChineseCharToEn;
import com.talsalia.yixiaobao.tools.Utils;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently on screen; publishResults replaces this reference with each filter result.
     */
    private ArrayList<ContactInfo> mContactInfoList;
    /**
     * Source for filtering, never changed by the filter. The second constructor points it at the
     * same list object first shown.
     */
    private ArrayList<ContactInfo> allContactInfoList;
    private Context mContext;
    private ContactFragment mContactFragment;
    /**
     * When false, getView keeps every section header hidden.
     */
    private boolean isShowLetter = true;

    public ContactAdapter(Context context, ArrayList<ContactInfo> contactInfoList, ContactFragment contactFragment) {
        mContext = context;
        mContactInfoList = contactInfoList;
        mContactFragment = contactFragment;
    }

    public ContactAdapter(Context context, ArrayList<ContactInfo> contactInfoList,boolean isShowLetter ) {
        mContext = context;
        mContactInfoList = contactInfoList;
        allContactInfoList = mContactInfoList;
        this.isShowLetter = isShowLetter;
    }

    @Override
    public int getCount() {
        // A null list throws inside the try and is reported as zero rows.
        int sumCount = 0;
        try {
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
            // Inflated only when there is no recycled view. Every later step sets visibility and
            // background afresh, so no state from a reused row survives.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact, null);
        }
        final ContactInfo info = mContactInfoList.get(position);
        String firstLetter = info.getFirstLetter();
        TextView tvName = ViewHolder.get(convertView, R.id.tv_contact_name);
        TextView tvPhone = ViewHolder.get(convertView, R.id.tv_contact_phone);
        TextView tvArea = ViewHolder.get(convertView, R.id.tv_contact_area);
        TextView tvLetter = ViewHolder.get(convertView, R.id.tv_letter);
       final ImageView btCallItem = ViewHolder.get(convertView, R.id.bt_call_item);
        TextView iv_contact_photo = ViewHolder.get(convertView, R.id.iv_contact_photo);
        tvLetter.setVisibility(View.GONE);
        // The badge text is the first character of the contact's name.
        iv_contact_photo.setText(info.getName().subSequence(0, 1));

        try {
        	if(isShowLetter){
        		
        		// A header appears only on the first row of each group, so the list must already
        		// be sorted by first letter. Example: "zhang" after "zhou" shares 'z' and hides
        		// the header, while the first row always shows its letter.
        		if(position != 0 && ((ContactInfo) getItem(position - 1)).getFirstLetter().charAt(0) == firstLetter.charAt(0)){
        			tvLetter.setVisibility(View.GONE);
        		}else{
        			String curLetter = Utils.getFirstLetter(info.getFirstLetter());
        			tvLetter.setVisibility(View.VISIBLE);
        			tvLetter.setText(curLetter);
        		}
        	}
			
		} catch (Exception e) {
			e.printStackTrace();
		}






        // Stays "null" when the first letter is missing or empty; that matches no branch below, so
        // the badge keeps the default shape.
        String letter = "null";
        try {
            letter = String.valueOf(firstLetter.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Sets the default first so every letter without its own branch, and every recycled view,
		// ends up with a known background. From "f" on, the shapes repeat every five letters:
		// default, yellow, green, pink, violet.
		iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
		// Only lowercase letters are tested. An uppercase or non-letter first character keeps the
		// default shape; for example, "h" gives green.
		if(letter.equals("a")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_yellow_shape);
		}else if(letter.equals("b")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_green_shape);
		}else if(letter.equals("c")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_pink_shape);
		}else if(letter.equals("d")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_violet_shape);
		}
		 else if(letter.equals("e")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
		}else if(letter.equals("f")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
		}else if(letter.equals("g")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_yellow_shape);
		}else if(letter.equals("h")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_green_shape);
		}else if(letter.equals("i")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_pink_shape);
		}else if(letter.equals("j")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_violet_shape);
		}
		 else if(letter.equals("k")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
			}else if(letter.equals("l")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_yellow_shape);
			}else if(letter.equals("m")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_green_shape);
			}else if(letter.equals("n")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_pink_shape);
			}else if(letter.equals("o")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_violet_shape);
			}else if(letter.equals("p")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
			}else if(letter.equals("q")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_yellow_shape);
			}else if(letter.equals("r")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_green_shape);
			}else if(letter.equals("s")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_pink_shape);
			}else if(letter.equals("t")){
				iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_violet_shape);
			}
		else if(letter.equals("u")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
		}
	else if(letter.equals("v")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_yellow_shape);
		}
	else if(letter.equals("w")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_green_shape);
		}
	else if(letter.equals("x")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_pink_shape);
		}
		else if(letter.equals("y")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_violet_shape);
		}
        else if(letter.equals("z")){
			iv_contact_photo.setBackgroundResource(R.drawable.contact_roundness_shape);
		}

        tvName.setText(info.getName());
        tvPhone.setText(info.getPhone1());
        // The call target travels in the phone_number extra that DialActivity reads; the static
        // Common fields are set too.
        btCallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.mCallPhone = info.getPhone1();
                Common.mCallAera = info.getPhoneAera();
                Common.mCallName = info.getName();
                Intent intent = new Intent(mContext, DialActivity.class);
                intent.putExtra("phone_number", info.getPhone1());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread; publishResults then applies the
        // result on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Results with no matches invalidate the data set instead of only notifying a
                // change.
                mContactInfoList = (ArrayList<ContactInfo>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty keyword matches every contact, because indexOf("") returns 0 for any
                // string.
                String keyWord = constraint.toString();
                FilterResults results = new FilterResults();
                // 如果搜索框内容为空时，就显示所有的联系人
                ArrayList<ContactInfo> fiterList = new ArrayList<ContactInfo>();
                if (allContactInfoList != null && allContactInfoList.size() != 0) {
                    for (ContactInfo info : allContactInfoList) {
                        // The converted name has its dashes removed and is lowercased, so only a
                        // lowercase keyword can match it.
                        String pinyin = ConverChineseCharToEn.converterToPingYingHeadUppercase(info.getName());
                        pinyin = pinyin.replace("-", "").toLowerCase();
                        // The four tests run in order, and the continue statements add each
                        // contact at most once. The phone and name tests are case-sensitive.
                        if (info.getPhone1().indexOf(keyWord) > -1) {// 过滤的条件，号码
                            fiterList.add(info); // 就将此item添加到自己定购的集合中

                            continue;
                        }
                        if (info.getName().indexOf(keyWord) > -1) {// 过滤的条件，姓名
                            fiterList.add(info);
                            continue;
                        }
                        if (info.getFirstLetter().toLowerCase().indexOf(keyWord) > -1) {// 过滤的条件，拼音
                            fiterList.add(info);
                            continue;
                        }
                        if (pinyin.indexOf(keyWord) > -1) {// 过滤的条件，拼音首字母
                            fiterList.add(info);
                        }
                    }
                }
                results.values = fiterList;
                results.count = fiterList.size();
                return results;
            }
        };
    }

}
