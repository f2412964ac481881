/*
 * Shows a fixed set of expandable sections in which every group has exactly one child line. Group
 * titles and child texts come from two parallel string arrays, read at the same index.
 */
package com.talsalia.yixiaobao.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;

public class MyAdapter extends BaseExpandableListAdapter
{
	private String[] child;
	private String[] group;
	private LayoutInflater mInflater;
	
	public MyAdapter(String[] child, String[] group, LayoutInflater mInflater)
	{
		super();
		this.child = child;
		this.group = group;
		this.mInflater = mInflater;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// A new view is inflated on every call and convertView is ignored, so no row is ever
		// reused.
		View v = mInflater.inflate(R.layout.help_center_child, parent, false);
		
		TextView dateAndTime = (TextView) v.findViewById(R.id.dateAndTime);
		// The child text is chosen by group index alone, so child must have at least as many
		// entries as group; for group 2 the text is child[2], whatever childPosition is.
		dateAndTime.setText(child[groupPosition]);
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return 1;
	}

	@Override
	public Object getGroup(int position)
	{
		return group[position];
	}

	@Override
	public int getGroupCount()
	{
		return group.length;
	}

	@Override
	public long getGroupId(int position)
	{
		return position;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View v = mInflater.inflate(R.layout.history_group, parent, false);
				
		TextView contact = (TextView) v.findViewById(R.id.sipUri);		
		contact.setText(group[position]);
		
		return v;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
}
