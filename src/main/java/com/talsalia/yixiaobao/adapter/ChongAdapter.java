/*
 * Lists top-up records in list_adpter_chongz rows, showing the phone, type, type name and a
 * reformatted time. onDateChange swaps in a new list and redraws. getView recycles rows by keeping
 * their child views in a ViewHoldere stored as the tag.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.Chongzhijlbean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChongAdapter extends BaseAdapter {
	private List<Chongzhijlbean> msglist;
	private LayoutInflater mInflater;
	 public ChongAdapter(Context context, List<Chongzhijlbean> msglist) {
		 this.msglist=msglist;
		 mInflater = LayoutInflater.from(context); 

	}
	
	/**
	 * Replaces the list reference, then notifyDataSetChanged makes the ListView rebind all visible
	 * rows from the new data.
	 */
	public void onDateChange(List<Chongzhijlbean> msglist) {  
        this.msglist = msglist;  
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
		ViewHoldere holder;

        // Only a freshly inflated row builds a holder; a recycled row reuses the one stored in its
        // tag.
        if (convertView == null) {              
            holder = new ViewHoldere();   
          convertView = mInflater.inflate(R.layout.list_adpter_chongz, null); 
		   
		   holder.num= (TextView) convertView.findViewById(R.id.num);
		   holder.time= (TextView) convertView.findViewById(R.id.time); 
		   holder.taoc=(TextView)convertView.findViewById(R.id.taoc);
		   holder.mony=(TextView)convertView.findViewById(R.id.mony);
		   convertView.setTag(holder);
        } else { 
            holder = (ViewHoldere) convertView.getTag(); 

        }        
        
		   Chongzhijlbean record =msglist.get(position);

		   String phone = record.phone;
           String typename = record.typename;
		   String type = record.type;
		   String time = record.time;
		   
		   
			// The time string must match yyyy-MM-dd HH:mm:ss. It is rewritten as month-day, a line
			// break, then the clock time. On a ParseException the text stays empty.
			String date2 = "";
			try {
				// 将字符串转为时间日期格式
				Date start_time1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(time);
				// 初始化新时间格式类
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"MM-dd\n HH:mm:ss");
				// 格式化时间格式
				date2 = sdf2.format(new Date(start_time1.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		   
		   // Fields are placed as follows: phone in num, type in taoc, typename in time, and the
		   // formatted date in mony.
		   holder.num.setText(phone);
		   holder.taoc.setText(type);
		   holder.time.setText(typename);
		   holder.mony.setText(date2);

		return convertView;
	}  
	
	  public class ViewHoldere{
		   public TextView num;
		   public TextView time;
		   public TextView taoc;
		   public TextView mony;
		   
		  }
	

}
