/*
 * ViewPager that catches the IllegalArgumentException its base touch interception can throw. It
 * treats that event as not intercepted, so the touch stays with the child instead of crashing.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放图片的ViewPager：多指缩放时ViewPager会抛出IllegalArgumentException，忽略该事件
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
