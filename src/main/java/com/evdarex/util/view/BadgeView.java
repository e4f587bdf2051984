/*
 * The constructor swaps the target out of its parent for a FrameLayout that holds the target and
 * then this badge, so the badge draws on top. It starts hidden until show is called.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 盖在一个视图角上的红色数字提示
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setBackgroundColor(Color.RED);
		setTextColor(Color.WHITE);
		setVisibility(GONE);
		// The target must already be attached to a parent view.
		ViewGroup parent = (ViewGroup) target.getParent();
		// Index and params are read before removal, so the container takes the target's exact slot
		// and size.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.addView(container, index, params);
	}

	/**
	 * 1左上，2右上，3左下，4右下
	 */
	public void setBadgePosition(int position) {
		// Works only after the constructor has set FrameLayout params. For example, 3 gives
		// BOTTOM|LEFT and 4 gives BOTTOM|RIGHT.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = (position <= 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
