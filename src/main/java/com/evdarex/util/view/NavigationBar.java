/*
 * Title bar whose content exists only after init inflates it, so init must run before the title or
 * header setters, which look up inflated views. The left button finishes the hosting context, so
 * that context must be an Activity.
 */
package com.evdarex.util.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.R;

/**
 * 标题栏：左边的按钮返回，中间是标题或另给的视图
 */
public class NavigationBar extends LinearLayout {

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationBar init() {
		LayoutInflater.from(getContext()).inflate(R.layout.uc_navigationbar, this, true);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		return this;
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.navTitleTextView)).setText(title);
	}

	public void setHeader(View header) {
		ViewGroup group = (ViewGroup) findViewById(R.id.headerViewGroup);
		// Clearing first keeps a single header: a second call replaces the earlier view instead of
		// adding beside it.
		group.removeAllViews();
		group.addView(header);
	}
}
