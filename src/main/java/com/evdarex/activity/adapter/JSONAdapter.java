/*
 * Binds a JSONArray of objects to rows of a given layout. keys[i] is read from each object and
 * shown in the TextView with id viewIds[i], so the two arrays pair up by index. The selected row,
 * chosen by position or by matching its first key to a label, draws every text in orange.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.R;

import org.json.JSONArray;

/**
 * JSON数组列表：每个key的值显示在对应id的TextView中，选中的一行以橙色标出
 */
public class JSONAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;
	private int layout;
	private String[] keys;
	private int[] viewIds;
	/**
	 * -1 means no row is selected.
	 */
	private int selectPosition = -1;

	public JSONAdapter(Context context, JSONArray array, int layout, String[] keys, int[] viewIds) {
		this.context = context;
		this.array = array;
		this.layout = layout;
		this.keys = keys;
		this.viewIds = viewIds;
	}

	/**
	 * Does not refresh; call notifyDataSetChanged, as highLightItem does.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}

	/**
	 * 选中第一个key的值等于label的行
	 */
	public void highLightItem(String label) {
		// Scans every row without stopping, so when several rows match the last one wins, and no
		// match leaves the previous selection; optString gives an empty string for a missing key.
		for (int i = 0; i < array.length(); i++) {
			if (label.equals(array.optJSONObject(i).optString(keys[0])))
				selectPosition = i;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an entry that is not an object.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		// Loops over keys, so viewIds needs at least as many entries as keys.
		for (int i = 0; i < keys.length; i++) {
			TextView tv = (TextView) convertView.findViewById(viewIds[i]);
			tv.setText(array.optJSONObject(position).optString(keys[i]));
			// Both colors are set on every bind because a recycled row keeps its old color.
			tv.setTextColor(context.getResources().getColor(
					position == selectPosition ? R.color.orange_background : R.color.text_color));
		}
		return convertView;
	}
}
