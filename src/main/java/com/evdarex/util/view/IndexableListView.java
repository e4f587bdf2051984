/*
 * List view built from layouts, with the platform's fast-scroll thumb switched on from the start.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可快速滚动的城市列表
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFastScrollEnabled(true);
	}
}
