/*
 * Lists per-period payment amounts received in the "monthpays" extra, one row per period, under a
 * title bar set from a string resource.
 */
package com.evdarex.ui.computer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralnelin.File;

import com.evdarex.R;
import com.evdarex.util.view.NavigationBar;

public class Computer_MonthPayActivity extends Activity {


    File File;

    NavigationBar navigationBar;

    ListView listView;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() then returns this intent, but the list built in onCreate is not rebuilt from
        // it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_computer_monthpay);

        this.File = new File(this);

        this.navigationBar = ((NavigationBar) this.findViewById(R.id.navigationBar)).init();
        this.listView = (ListView) findViewById(R.id.listView);

        this.navigationBar.setTitle(this.getResources().getString(R.string.activity_computer_monthpay));


        // Without extras no adapter is set and the list stays empty. With extras, "monthpays" must
        // be an Object[] whose elements are Double, or the casts below throw.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            final Object[] monthpays = (Object[]) extras.get("monthpays");

            listView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return monthpays.length;
                }

                @Override
                public Object getItem(int position) {
                    return monthpays[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    double monthpay = (Double) monthpays[position];

                    View row;
                    // Reuses the recycled row when the ListView supplies one and inflates
                    // row_monthpay only otherwise.
                    if (convertView == null) {
                        row = View.inflate(Computer_MonthPayActivity.this, R.layout.row_monthpay, null);
                    } else {
                        row = convertView;
                    }

                    TextView textView = (TextView) row.findViewById(R.id.textView);
                    TextView valueTextView = (TextView) row.findViewById(R.id.valueTextView);

                    // Periods are numbered from 1, so position 0 is period 1; the amount shows two
                    // decimals, so 1234.567 appears as 1234.57.
                    textView.setText(String.format("第%1$d期", position + 1));
                    valueTextView.setText(String.format("%1$.2f元", monthpay));

                    return row;
                }
            });
        }

    }

}
