/*
 * An ImageView subclass that only adds the XML-inflation constructor, so it can be declared in
 * layouts.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 由BitmapManager异步加载图片的头像
 */
public class AsynImageView extends ImageView {

	public AsynImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
