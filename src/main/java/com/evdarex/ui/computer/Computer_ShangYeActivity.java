/*
 * Gathers loan inputs, checks them and sends them to ComputeBLL.ShangYe, then opens
 * ComputerResultActivity with the result. onCreate fills the down-payment, term and rate choices
 * from ComputeBLL, copies optional intent extras into the input fields, and registers callbacks
 * that update payType, computeType, loanPercent and loanYear. Those fields are the shared state
 * that computeButton_click later reads together with the text fields. The computeType flag decides
 * whether price and area or a loan total is visible and required. Rate options are JSONObjects
 * read from shangYeRates by title and rate.
 */
package com.evdarex.ui.computer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class Computer_ShangYeActivity extends Activity {

    ComputeBLL ComputeBLL;
    Dialog Dialog;
    /**
     * True only when the pay-type segment reports index 1; it goes to ShangYe and is forwarded to
     * the result screen.
     */
    boolean payType;
    /**
     * False selects the price and area inputs and true selects the loan total input, both for
     * visibility and for validation.
     */
    boolean computeType;

    SegumentedControl payTypeSegumented;
    SegumentedControl computeTypeSegumented;

    ViewGroup byPriceView;
    ViewGroup byTotalView;

    Button loanPercentButton;
    Button loanYearsButton;
    Button interestRateButton;
    TextView priceTextField;
    TextView areaTextField;
    TextView loanTotalTextField;
    TextView interestRateTextField;

    private String price = "";
    private String price_unit = "";
    private String square = "";

    /**
     * Scaled by 0.1 for the calculation, so the default 7 becomes 0.7; each choice in the dialog
     * sets it to 9 minus the index.
     */
    int loanPercent = 7;
    /**
     * Years of the loan; multiplied by 12 before the call, so 20 becomes 240.
     */
    int loanYear = 20;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent() calls see this intent; the fields were filled from extras only
        // once, in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_computer_shangye);

        // Any of these may be null when the extra is missing; the null and empty checks below
        // leave the field unchanged in that case.
        price = getIntent().getStringExtra("price");
        price_unit = getIntent().getStringExtra("price_unit");
        square = getIntent().getStringExtra("square");

        this.Dialog = new cn.ralnelin.Dialog(this);
        this.ComputeBLL = new ComputeBLL(this);

        payTypeSegumented = (SegumentedControl) findViewById(R.id.payTypeSegumented);
        computeTypeSegumented = (SegumentedControl) findViewById(R.id.computeTypeSegumented);

        byTotalView = (ViewGroup) findViewById(R.id.byTotalView);
        byPriceView = (ViewGroup) findViewById(R.id.byPriceView);
        loanPercentButton = (Button) findViewById(R.id.loanPercentButton);
        loanYearsButton = (Button) findViewById(R.id.loanYearsButton);
        interestRateButton = (Button) findViewById(R.id.interestRateButton);
        priceTextField = (TextView) findViewById(R.id.priceTextField);
        areaTextField = (TextView) findViewById(R.id.areaTextField);
        loanTotalTextField = (TextView) findViewById(R.id.loanTotalTextField);
        interestRateTextField = (TextView) findViewById(R.id.interestRateTextField);

        final String[] loanPercents = this.ComputeBLL.loanPercents();
        final String[] loanYears = this.ComputeBLL.loanYears();
        final JSONArray shangYeRates = this.ComputeBLL.shangYeRates();

        // The title list is built in array order, so the index returned by the rate dialog selects
        // the matching entry in shangYeRates.
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < shangYeRates.length(); i++) {
            JSONObject json = shangYeRates.optJSONObject(i);
            String title = json.optString("title");
            titles.add(title);
        }

        // The "price_unit" extra goes to the price field and "price" to the loan total field, not
        // the other way round.
        if (price_unit != null && !price_unit.equals("")) {
            this.priceTextField.setText(price_unit);
        }
        if (price != null && !price.equals("")) {
            this.loanTotalTextField.setText(price);
        }
        if (square != null && !square.equals("")) {
            this.areaTextField.setText(square);
        }

        payTypeSegumented.setCallback(new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                // The segment index arrives as an Object and is cast to int, so the control must
                // pass an Integer.
                int value = (int) data;
                payType = value == 1;
            }
        });

        computeTypeSegumented.setCallback(new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                int value = (int) data;
                computeType = value == 1;

                // The two groups toggle opposite each other, so exactly one of them is shown.
                byPriceView.setVisibility(computeType ? View.GONE : View.VISIBLE);
                byTotalView.setVisibility(!computeType ? View.GONE : View.VISIBLE);
            }
        });

        loanPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(loanPercents, new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // The dialog index counts the share down: index 0 gives 9 and index 2
                        // gives the default 7.
                        loanPercent = 9 - k;

                        loanPercentButton.setText(String.format("%1$d成", loanPercent));
                    }
                });
            }
        });

        loanYearsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(loanYears, new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // Index 0 means one year; index 29 would give 30 years, shown as 30 years
                        // with 360 periods.
                        loanYear = 1 + k;

                        loanYearsButton.setText(String.format("%1$d年(%2$d期)", loanYear, loanYear * 12));
                    }
                });
            }
        });

        interestRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(titles.toArray(new String[titles.size()]), new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // The rate is kept as text in interestRateTextField, and
                        // computeButton_click parses it back; the title is shown on the button.
                        JSONObject json = shangYeRates.optJSONObject(k);

                        interestRateTextField.setText(String.valueOf((float) json.optDouble("rate")));
                        interestRateButton.setText(json.optString("title"));
                    }
                });
            }
        });

        // Checks the first segment of each control, in line with the false starting values of both
        // flags; child 0 must be a RadioButton for the cast.
        RadioButton b = (RadioButton) this.payTypeSegumented.getChildAt(0);
        b.setChecked(true);

        b = (RadioButton) this.computeTypeSegumented.getChildAt(0);
        b.setChecked(true);
    }

    /**
     * Returns early with an alert naming the first empty required field, checking price then area,
     * or the loan total, and then the rate. Text that is not a number reaches parseFloat or
     * parseDouble and throws NumberFormatException.
     */
    public void computeButton_click(View sender) {
        {
            Resources s = this.getResources();
            // Inputs from the inactive mode stay 0 and are still passed to ShangYe.
            double totalLoans = 0;
            int price = 0;
            float area = 0;

            if (!this.computeType) {
                String t = this.priceTextField.getText().toString();
                if (String_.isEmpty(t)) {
                    this.Dialog.alert(String.format(s.getString(R.string.common_no_input), s.getString(R.string.computer_price)));
                    return;
                }
                String a = this.areaTextField.getText().toString();
                if (String_.isEmpty(a)) {
                    this.Dialog.alert(String.format(s.getString(R.string.common_no_input), s.getString(R.string.computer_area)));
                    return;
                }
                // The price is rounded to the nearest whole number, so 8999.5 gives 9000; the area
                // is parsed without rounding.
                price = Math.round(Float.parseFloat(t));
                area = Float.parseFloat(a);
            } else {
                String t = this.loanTotalTextField.getText().toString();
                if (String_.isEmpty(t)) {
                    this.Dialog.alert(String.format(s.getString(R.string.common_no_input), s.getString(R.string.computer_loan_total)));
                    return;
                }
                totalLoans = Double.parseDouble(t);
            }
            // The rate field is checked in both modes, after the inputs specific to each mode.
            String str = this.interestRateTextField.getText().toString();
            if (String_.isEmpty(str)) {
                this.Dialog.alert(String.format(s.getString(R.string.common_no_input), s.getString(R.string.computer_interestrate)));
                return;
            }

            float interestRate = Float.parseFloat(str);

            // Scaling: the loan total times 10000 (50 becomes 500000), the term in months (20
            // becomes 240), and the rate per month as a fraction (4.9 becomes 0.049 / 12).
            Object[] result = this.ComputeBLL.ShangYe(this.payType, this.computeType, price, area, this.loanPercent * 0.1, totalLoans * 10000, this.loanYear * 12, interestRate * 0.01 / 12);

            // Both flags go with the result array so the result screen knows which mode and
            // payment type produced it.
            this.startActivity(new Intent(this, ComputerResultActivity.class)
                    .putExtra("payType", this.payType)
                    .putExtra("computeType", this.computeType)
                    .putExtra("result", result)
            );
        }
    }

}
