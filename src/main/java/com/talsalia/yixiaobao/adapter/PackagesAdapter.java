/*
 * Lists packages one row per Packages item, showing each description and its price prefixed with a
 * yuan sign. Rows are recycled through a holder stored as the view tag, so each inflated row looks
 * up its two TextViews only once.
 */
package com.talsalia.yixiaobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.Packages;

import java.util.List;

public class PackagesAdapter extends BaseAdapter {

    /**
     * Caches the two text views of one row, so rebinding a row skips findViewById.
     */
    public class ViewRecordHolder {
        public TextView package_info, package_money;
    }

    private List<Packages> list_package;
    private LayoutInflater inflater;

    public PackagesAdapter(Context context, List<Packages> list_package) {
        this.list_package = list_package;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list_package.size();
    }

    @Override
    public Object getItem(int position) {
        return list_package.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewRecordHolder holder = null;
        // A recycled view without a tag is treated as if no view were passed, and a new row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewRecordHolder) convertView.getTag();
        } else {
            holder = new ViewRecordHolder();
            convertView = inflater.inflate(R.layout.package_cell, null);
            holder.package_info = (TextView) convertView.findViewById(R.id.package_info);
            holder.package_money = (TextView) convertView.findViewById(R.id.package_money);
            convertView.setTag(holder);
        }

        Packages p = list_package.get(position);
        holder.package_info.setText(p.getDescribe());
        // String concatenation adds the sign, so a price of 30 shows as ￥30.
        holder.package_money.setText("￥" + p.getPrice());

        return convertView;
    }

}
