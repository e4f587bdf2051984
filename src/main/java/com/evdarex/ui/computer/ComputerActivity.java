/*
 * Hosts three loan-calculator child activities in a ViewFlipper and switches between them with a
 * segmented control placed in the navigation bar header. Segment indices 0, 1 and 2 each map to
 * one child class. switchActivity starts the chosen child through the LocalActivityManager, moves
 * its window's decor view into the flipper and drops the previous view. It forwards price,
 * price_unit and square only when they are non-empty, so a child opened without these values
 * receives no such extras. currentIndex holds the child shown, starting at -1 before the first
 * switch.
 */
package com.evdarex.ui.computer;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;

import com.evdarex.R;
import com.evdarex.util.view.NavigationBar;
import com.evdarex.util.view.SegumentedControl;

public class ComputerActivity extends ActivityGroup {
	NavigationBar navigationBar;
	ViewFlipper viewFlipper;
	SegumentedControl segumentedControl;
	private String price="";
	private String price_unit="";
	private String square = "";

	int currentIndex = -1;

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_computer);
		price=getIntent().getStringExtra("price");
		price_unit=getIntent().getStringExtra("price_unit");
		square=getIntent().getStringExtra("square");
		
		navigationBar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		segumentedControl = (SegumentedControl) View.inflate(this, R.layout.uc_segumentedcontrol, null);
		String[] loanTypes = { "商业", "公积金", "组合" };
		segumentedControl.setSegments(loanTypes);
		segumentedControl.setGravity(Gravity.CENTER);
		// The callback's data is the index of the tapped segment, unboxed from Integer.
		segumentedControl.setCallback(new CallBack() {
			public void run(boolean isError, Object data){
				switchActivity(currentIndex, (Integer) data);
			}
		});
		navigationBar.setHeader(segumentedControl);
		((RadioButton) segumentedControl.getChildAt(0)).setChecked(true);
		switchActivity(currentIndex, 0);

	}

	/**
	 * 切换子Activity
	 */
	private void switchActivity(int fromIndex, int toIndex) {
		Intent intent = null;
		switch (toIndex) {
		case 0:
			intent = new Intent(ComputerActivity.this, Computer_ShangYeActivity.class);
			break;
		case 1:
			intent = new Intent(ComputerActivity.this, Computer_GongJiJinActivity.class);
			break;
		case 2:
			intent = new Intent(ComputerActivity.this, Computer_ZuHeActivity.class);
			break;
		}
		
		// Any index outside 0..2 leaves the current child in place and currentIndex unchanged.
		if (intent == null) {
			return;
		}
		
		if(price_unit != null && !price_unit.equals("")){
			intent.putExtra("price_unit", price_unit);
		}
		if(price != null && !price.equals("")){
			intent.putExtra("price", price);
		}
		if(square != null && !square.equals("")){
			intent.putExtra("square", square);
		}

		// Each child is registered under its index as a string, "0", "1" or "2".
		Window subActivity = getLocalActivityManager().startActivity(String.valueOf(toIndex), intent);
		View view = subActivity.getDecorView();
		try {
			// Removing first keeps the view from being added twice when it is already inside the
			// flipper; addView then appends it at the end.
			viewFlipper.removeView(view);
			viewFlipper.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
			Dialog Dialog1=new Dialog(this);
			Dialog1.warning(e);
		}
		// On the first call fromIndex is -1, so the only view is shown as is. Later, for example,
		// [A] becomes [A,B]; showNext moves to B and removing index 0 leaves [B].
		if (fromIndex >= 0) {
			viewFlipper.showNext();
			if (viewFlipper.getChildCount() > 1) {
				viewFlipper.removeViewAt(0);
			}
		}
		
		currentIndex = toIndex;
	}
}
