/*
 * Lists PlateInfo names, one textview2 row each, and draws the selected row in orange.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.bean.PlateInfo;

import java.util.List;

/**
 * 区域列表，选中的区域以橙色标出
 */
public class PlateAdapter extends BaseAdapter {
	private Context context;
	private List<PlateInfo> list;
	/**
	 * -1 marks no selection.
	 */
	private int selectedPosition = -1;

	public PlateAdapter(Context context, List<PlateInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Does not refresh on its own; the caller must call notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below needs the root of textview2 to be a TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.textview2, null);
		}
		TextView tv = (TextView) convertView;
		tv.setText(list.get(position).getPlateName());
		// Both colors are set on every call, since a recycled view may have been the selected row.
		tv.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.orange_background : R.color.text_color));
		return convertView;
	}
}
