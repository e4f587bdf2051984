/*
 * Collects inputs for one loan calculation and passes them to ComputeBLL.GongJiJin. The inputs are
 * either a unit price and an area or a loan total, plus a down-payment share, a term and a yearly
 * rate. onCreate binds the views, loads the choice lists from ComputeBLL, prefills fields from
 * intent extras, and wires callbacks that keep payType, computeType, loanPercent and loanYear
 * current. computeButton_click reads those fields, checks the inputs that apply for emptiness,
 * scales them and starts ComputerResultActivity with the returned array and both flags. Rate
 * choices come from a JSONArray whose entries each carry a title and a rate.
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

import javax.net.ssl.KeyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class Computer_GongJiJinActivity extends Activity {

    KeyManager keyManager;
    ComputeBLL ComputeBLL;
    cn.ralnelin.Dialog Dialog;
    /**
     * Set by the pay-type segment: true only when index 1 is selected. It is passed both to the
     * calculation and to the result screen.
     */
    boolean payType;
    /**
     * True when the compute-type segment is at index 1, which means the loan total field is used;
     * false means the unit price and area fields are used instead.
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
     * Multiplied by 0.1 before the calculation, so the default 7 is passed as 0.7; the dialog sets
     * it to 9 minus the chosen index.
     */
    int loanPercent = 7;
    /**
     * Loan term in years; the default 20 reaches the calculation as 240 months.
     */
    int loanYear = 20;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // After this, getIntent() returns the new intent, but the fields that onCreate prefilled
        // from extras are not refreshed here.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_computer_gongjijin);

        // getStringExtra returns null for an absent extra; the checks below skip both null and
        // empty values.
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
        final JSONArray gongJiJinRates = this.ComputeBLL.gongJiJinRates();

        // Titles keep the order of gongJiJinRates, so an index chosen in the rate dialog maps
        // straight back to the entry at that index of the array.
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < gongJiJinRates.length(); i++) {
            JSONObject json = gongJiJinRates.optJSONObject(i);
            String title = json.optString("title");
            titles.add(title);
        }

        // Extras are not matched by name: price_unit fills the price field and price fills the
        // loan total field.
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
                // The callback data is cast to int, so it must be the selected segment index as an
                // Integer.
                int value = (int) data;
                payType = value == 1;
            }
        });

        computeTypeSegumented.setCallback(new CallBack() {
            @Override
            public void run(boolean isError, Object data) {
                int value = (int) data;
                computeType = value == 1;

                // Only one input group is visible at a time: index 0 shows the price and area
                // group, index 1 the loan total group.
                byPriceView.setVisibility(computeType ? View.GONE : View.VISIBLE);
                byTotalView.setVisibility(!computeType ? View.GONE : View.VISIBLE);
            }
        });

        this.loanPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(loanPercents, new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // Counts down from the top of the list: index 0 gives 9 and index 2 gives
                        // 7, which matches the default.
                        loanPercent = 9 - k;

                        loanPercentButton.setText(String.format("%1$d成", loanPercent));
                    }
                });
            }
        });

        this.loanYearsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(loanYears, new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // Index k gives k + 1 years; for example, index 19 gives 20 years and a
                        // label showing 20 and 240 periods.
                        loanYear = 1 + k;

                        loanYearsButton.setText(String.format("%1$d年(%2$d期)", loanYear, loanYear * 12));
                    }
                });
            }
        });

        this.interestRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.choice(titles.toArray(new String[titles.size()]), new CallBack() {
                    @Override
                    public void run(boolean isError, Object data) {
                        int k = (int) data;
                        // k indexes the same array the titles came from. The rate is stored as
                        // text in the field and parsed back in computeButton_click.
                        JSONObject json = gongJiJinRates.optJSONObject(k);

                        interestRateTextField.setText(String.valueOf((float) json.optDouble("rate")));
                        interestRateButton.setText(json.optString("title"));
                    }
                });
            }
        });

        // Selects the first segment of each control, which matches the false defaults of payType
        // and computeType; the cast requires child 0 to be a RadioButton.
        RadioButton b = (RadioButton) payTypeSegumented.getChildAt(0);
        b.setChecked(true);

        b = (RadioButton) computeTypeSegumented.getChildAt(0);
        b.setChecked(true);
    }

    /**
     * Stops at the first empty required field and alerts with that field's name; which fields are
     * required depends on computeType. Non-numeric text is not checked, so the parse calls throw
     * NumberFormatException on it.
     */
    public void computeButton_click(View sender) {
        {
            Resources s = this.getResources();
            // Only the values for the active mode are filled in; the others stay 0 when passed to
            // the calculation.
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
                // The unit price is rounded to a whole number, so 12345.6 becomes 12346, while the
                // area keeps its fraction.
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
            // The rate is required in both modes and is yearly percent text such as 3.25.
            String str = this.interestRateTextField.getText().toString();
            if (String_.isEmpty(str)) {
                this.Dialog.alert(String.format(s.getString(R.string.common_no_input), s.getString(R.string.computer_interestrate)));
                return;
            }

            float interestRate = Float.parseFloat(str);

            // Inputs are scaled: the loan total is multiplied by 10000, e.g. 50 becomes 500000;
            // the term becomes months, 20 years gives 240; the yearly percent becomes a monthly
            // fraction, 3.25 gives 0.0325 / 12.
            Object[] result = this.ComputeBLL.GongJiJin(this.payType, this.computeType, price, area, this.loanPercent * 0.1, totalLoans * 10000, this.loanYear * 12, interestRate * 0.01 / 12);

            // The result array travels as an extra together with both flags, so the result screen
            // gets the mode along with the numbers.
            this.startActivity(new Intent(this, ComputerResultActivity.class)
                    .putExtra("payType", this.payType)
                    .putExtra("computeType", this.computeType)
                    .putExtra("result", result)
            );
        }
    }

}
