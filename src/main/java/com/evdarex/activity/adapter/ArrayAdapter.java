/*
 * Extends the platform ArrayAdapter and recolors each row: the row at selectPosition uses
 * orange_background and every other row uses text_color.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.R;

import java.util.List;

/**
 * 文字列表，选中的一行以橙色标出
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
	/**
	 * -1 selects no row.
	 */
	private int selectPosition = -1;

	public ArrayAdapter(Context context, int layout, List<T> list) {
		super(context, layout, list);
	}

	public ArrayAdapter(Context context, int layout, T[] array) {
		super(context, layout, array);
	}

	public void setSelectPosition(int position) {
		// Does not refresh the list; the caller has to call notifyDataSetChanged.
		selectPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the layout root to be a TextView, as the platform adapter already
		// requires when given no text view id.
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The color is set on every call because a recycled view keeps the color of the row it
		// showed before.
		view.setTextColor(getContext().getResources().getColor(
				position == selectPosition ? R.color.orange_background : R.color.text_color));
		return view;
	}
}
