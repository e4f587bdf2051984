/*
 * Lists PriceInfo names, one price_item row each, with the name in the TextView tv; each row's id
 * is its position.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.bean.PriceInfo;

import java.util.List;

/**
 * 价格列表
 */
public class PriceAdapter extends BaseAdapter {
	private List<PriceInfo> list;
	private LayoutInflater inflater;

	public PriceAdapter(Context context, List<PriceInfo> list) {
		this.list = list;
		// The inflater is made once from the constructor's context.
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
		// Inflates only when no recycled row is passed in; only the name text changes on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.price_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv)).setText(list.get(position).getName());
		return convertView;
	}
}
