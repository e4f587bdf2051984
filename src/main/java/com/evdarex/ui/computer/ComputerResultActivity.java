/*
 * Displays the figures of a loan calculation passed in the intent extras. The "result" extra is an
 * Object[] whose element 0 is an Object[] of six values in order: house total, loan total, total
 * paid, interest, first-month payment and number of months. Its element 1 is either a single
 * monthly payment or, when payType is true, an array of monthly payments. When computeType is
 * true, the house-total and first-month rows are hidden. When payType is true, the monthly field
 * becomes a link that opens Computer_MonthPayActivity with that array.
 */
package com.evdarex.ui.computer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.util.view.NavigationBar;

import javax.net.ssl.KeyManager;

public class ComputerResultActivity extends Activity {
	
	NavigationBar navigationBar;
	TextView houseTotalTextView, loanTotalTextView, payTotalTextView, interestTotalTextView, firstMonthPayTextView, loanMonthsTextView, monthPayTextView;
	LinearLayout houseTotalTextView1, firstMonthPayTextView1;
	boolean payType, computeType;
	KeyManager keyManager;
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_computer_result);

		navigationBar = ((NavigationBar) findViewById(R.id.navigationBar)).init();
		houseTotalTextView = (TextView) findViewById(R.id.houseTotalTextView);
		houseTotalTextView1 = (LinearLayout) findViewById(R.id.houseTotalTextView1);
		loanTotalTextView = (TextView) findViewById(R.id.loanTotalTextView);
		payTotalTextView = (TextView) findViewById(R.id.payTotalTextView);
		interestTotalTextView = (TextView) findViewById(R.id.interestTotalTextView);
		firstMonthPayTextView = (TextView) findViewById(R.id.firstMonthPayTextView);
		firstMonthPayTextView1 = (LinearLayout) findViewById(R.id.firstMonthPayTextView1);
		loanMonthsTextView = (TextView) findViewById(R.id.loanMonthsTextView);
		monthPayTextView = (TextView) findViewById(R.id.monthPayTextView);
		Bundle bundle = getIntent().getExtras();
		
		navigationBar.setTitle(getResources().getString(R.string.activity_computer_result));
		
		
		// Without extras, every field keeps its layout default and no listener is set.
		if (bundle!=null) {
			payType = bundle.getBoolean("payType");
			computeType = bundle.getBoolean("computeType");
			Object[] result =(Object[]) bundle.get("result");
			Object[] result1 = (Object[]) result[0];
			
			if (!computeType) {
				// %1$.0f needs a floating-point value and rounds to whole yuan, so 1234567.6
				// prints as "1234568元".
				houseTotalTextView.setText(String.format("%1$.0f元", result1[0]));
				houseTotalTextView1.setVisibility(View.VISIBLE);
			} else {
				houseTotalTextView1.setVisibility(View.GONE);
			}
			
			loanTotalTextView.setText(String.format("%1$.0f元", result1[1]));
			payTotalTextView.setText(String.format("%1$.0f元", result1[2]));
			interestTotalTextView.setText(String.format("%1$.0f元", result1[3]));
			if (!computeType) {
				firstMonthPayTextView.setText(String.format("%1$.0f元", result1[4]));
				firstMonthPayTextView1.setVisibility(View.VISIBLE);
			} else {
				firstMonthPayTextView1.setVisibility(View.GONE);
			}
			
			// %1$d needs an integral value; 240 prints as "240月".
			loanMonthsTextView.setText(String.format("%1$d月", result1[5]));
			
			// When payType is false, result[1] must be a single floating-point payment rather than
			// an array.
			if (!payType) {
				monthPayTextView.setText(String.format("%1$.0f元", result[1]));
			} else {
				monthPayTextView.setText("点击查看");
				monthPayTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The whole payment array is passed as the "monthpays" extra for the
						// detail screen to list.
						startActivity(new Intent(ComputerResultActivity.this, Computer_MonthPayActivity.class)
								.putExtra("monthpays", (Object[])result[1]));
					}
				});
			}
			
		}
		
	}

}
