/*
 * Combined-loan calculator screen: the user enters two loan amounts and two annual rates, which
 * can be filled in from rate lists chosen in dialogs. The user also picks a term and a repayment
 * type. The picker and segment callbacks only update loanYear, payType and the text fields, and
 * nothing is computed until computeButton_click reads them back. That handler converts the inputs
 * into months and monthly decimal rates, calls ComputeBLL.ZuHe, and hands the result array to
 * ComputerResultActivity as an Intent extra.
 */
package com.evdarex.ui.computer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.evdarex.R;
import com.evdarex.util.ComputeBLL;
import com.evdarex.util.view.SegumentedControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Computer_ZuHeActivity extends Activity {

	Dialog Dialog;
	ComputeBLL ComputeBLL;

	SegumentedControl payTypeSegumented;
	TextView loan1TextField, loan2TextField, rate1TextField, rate2TextField;
	Button rate1Button, loanYearsButton, rate2Button;

	/**
	 * Default term of 20 years, used when the user never opens the term picker.
	 */
	int loanYear = 20;
	/**
	 * True selects the declining equal-principal schedule in ComputeBLL and false the fixed
	 * monthly instalment; it stays false until the segment callback runs.
	 */
	boolean payType;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so a later getIntent() returns this newer one.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_computer_zuhe);
		Dialog = new Dialog(this);
		ComputeBLL = new ComputeBLL(this);

		payTypeSegumented = (SegumentedControl) findViewById(R.id.payTypeSegumented);
		rate1Button = (Button) findViewById(R.id.rate1Button);
		loanYearsButton = (Button) findViewById(R.id.loanYearsButton);
		rate2Button = (Button) findViewById(R.id.rate2Button);

		loan1TextField = (TextView) findViewById(R.id.loan1TextField);
		loan2TextField = (TextView) findViewById(R.id.loan2TextField);
		rate1TextField = (TextView) findViewById(R.id.rate1TextField);
		rate2TextField = (TextView) findViewById(R.id.rate2TextField);

		// Entry i of loanYears() is the label for i+1 years, which the term callback relies on
		// when it converts the chosen index.
		final String[] loanYears = ComputeBLL.loanYears();
		final JSONArray shangYeRates = ComputeBLL.shangYeRates(), gongJiJinRates = ComputeBLL
				.gongJiJinRates();
		// Labels for both rate pickers are built from the shangYeRates list only.
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < shangYeRates.length(); i++) {
			titles.add(shangYeRates.optJSONObject(i).optString("title"));
		}

		payTypeSegumented.setCallback(new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				// Segment index 1 maps to true (equal principal); any other index maps to false.
				payType = (Integer) data == 1;

			}
		});

		loanYearsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Dialog.choice(loanYears, new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						// The dialog index is zero-based, so index 0 is 1 year, and index 19 gives
						// 20 years with the text "20年(240期)".
						loanYear = ((Integer) data).intValue() + 1;
						loanYearsButton.setText(String.format("%1$d年(%2$d期)",
								loanYear, loanYear * 12));
					}

				});
			}
		});

		rate1Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Dialog.choice(titles.toArray(new String[titles.size()]),
						new CallBack() {

							@Override
							public void run(boolean isError, Object data) {
								// The index from the shared titles is applied to shangYeRates,
								// the rate of the commercial loan (rate 1).
								final JSONObject shangYeRate = shangYeRates
										.optJSONObject((Integer) data);
								rate1TextField.setText(String
										.valueOf((float) shangYeRate
												.optDouble("rate")));
								rate1Button.setText(shangYeRate
										.optString("title"));
							}

						});
			}
		});

		rate2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Dialog.choice(titles.toArray(new String[titles.size()]),
						new CallBack() {

							@Override
							public void run(boolean isError, Object data) {
								// The chosen index is looked up in gongJiJinRates, and the rate
								// field and button text are both set from that entry.
								JSONObject gongJiJinRate = gongJiJinRates
										.optJSONObject((Integer) data);
								rate2TextField.setText(String
										.valueOf((float) gongJiJinRate
												.optDouble("rate")));
								rate2Button.setText(gongJiJinRate
										.optString("title"));
							}

						});
			}
		});

		((RadioButton) payTypeSegumented.getChildAt(0)).setChecked(true);
	}

	/**
	 * Checks the four fields in a fixed order, shows an alert naming the first empty one and
	 * returns without computing. Only emptiness is checked, so text that does not parse makes
	 * parseInt or parseFloat throw.
	 */
	public void computeButton_click(View sender) {
		Resources resources = getResources();
		String tempString = loan1TextField.getText().toString();
		int loan1;
		if (String_.isEmpty(tempString)) {
			Dialog.alert(String.format(resources.getString(R.string.common_no_input),
					resources.getString(R.string.computer_loan1)));
			return;
		} else {
			// Amounts are entered in units of ten thousand and are scaled at the ZuHe call.
			loan1 = Integer.parseInt(tempString);
		}

		tempString = rate1TextField.getText().toString();
		float rate1;
		if (String_.isEmpty(tempString)) {
			Dialog.alert(String.format(resources.getString(R.string.common_no_input),
					resources.getString(R.string.computer_rate1)));
			return;
		} else {
			rate1 = Float.parseFloat(tempString);
		}

		tempString = loan2TextField.getText().toString();
		int loan2;
		if (String_.isEmpty(tempString)) {
			Dialog.alert(String.format(resources.getString(R.string.common_no_input),
					resources.getString(R.string.computer_loan2)));
			return;
		} else {
			loan2 = Integer.parseInt(tempString);
		}

		tempString = rate2TextField.getText().toString();
		float rate2;
		if (String_.isEmpty(tempString)) {
			Dialog.alert(String.format(resources.getString(R.string.common_no_input),
					resources.getString(R.string.computer_rate2)));
			return;
		} else {
			rate2 = Float.parseFloat(tempString);
		}

		// Amounts are multiplied by 10000 in int arithmetic, so entries above 214748 overflow;
		// years become months (×12), and annual percent becomes a monthly fraction, e.g. 4.9
		// becomes 0.049/12 ≈ 0.004083.
		Object[] result = ComputeBLL.ZuHe(payType, loan1 * 10000, loan2 * 10000,
				loanYear * 12, rate1 * 0.01 / 12, rate2 * 0.01 / 12);
		// computeType is always sent as true from this screen; the Object[] result travels as a
		// Serializable extra.
		startActivity(new Intent(this, ComputerResultActivity.class)
				.putExtra("payType", payType).putExtra("computeType", true)
				.putExtra("result", result));
	}
}
