/*
 * Radio group that builds one inflated radio button per label. Through the callback it reports the
 * child index of whichever button becomes checked.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdarex.R;

import cn.ralnelin.CallBack;

/**
 * 分段选择：一排单选按钮，选中一段时回调它的序号
 */
public class SegumentedControl extends RadioGroup {

	public SegumentedControl(Context context) {
		super(context);
	}

	public SegumentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSegments(String[] segments) {
		// Removing the old buttons first means a repeat call replaces the segments rather than
		// appending to them.
		removeAllViews();
		for (String segment : segments) {
			RadioButton button = (RadioButton) View.inflate(getContext(), R.layout.uc_segument, null);
			button.setText(segment);
			addView(button);
		}
	}

	/**
	 * callback.run(false, 序号)
	 */
	public void setCallback(final CallBack callback) {
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View checked = findViewById(checkedId);
				// A cleared selection passes an id with no view, which the null check skips;
				// checking the second of three segments reports index 1.
				if (checked != null && ((RadioButton) checked).isChecked())
					callback.run(false, Integer.valueOf(indexOfChild(checked)));
			}
		});
	}
}
