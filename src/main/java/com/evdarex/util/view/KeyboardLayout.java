/*
 * Linear layout with no added behaviour; it only passes the layout-inflation constructor through.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天界面的根布局
 */
public class KeyboardLayout extends LinearLayout {

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
