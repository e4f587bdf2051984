/*
 * Shows a list of CityInfo, one city_item row per city with its name in tv_name; each row's id is
 * its position.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.bean.CityInfo;

import java.util.List;

/**
 * 城市列表，行号即list中的位置
 */
public class CityAdapter extends BaseAdapter {
	private List<CityInfo> list;
	private LayoutInflater inflater;

	public CityAdapter(Context context, List<CityInfo> list) {
		// Kept by reference, so changes to the caller's list appear after notifyDataSetChanged.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// Inflates only when no recycled view is passed in; the name is set every time, since a
		// recycled row still shows an older city.
		if (convertView == null) {
			// With a null parent, the root layout_ attributes in city_item are not applied.
			convertView = inflater.inflate(R.layout.city_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getCityName());
		return convertView;
	}
}
