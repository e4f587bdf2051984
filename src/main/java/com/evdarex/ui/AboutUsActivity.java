/*
 * Shows a static about screen: the layout is inflated, the header title set, and the back button
 * finishes this activity to return to the screen that started it.
 */
package com.evdarex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.R;

public class AboutUsActivity extends BaseActivity{
	private Button btn_back;
	private TextView tv_header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set first, or the findViewById lookups below return null.
		setContentView(R.layout.about_us_layout);
		btn_back=(Button) findViewById(R.id.btn_back);
		tv_header_title=(TextView) findViewById(R.id.tv_header_title);
		
		tv_header_title.setText("关于我们");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
				
			}
		});
	}
}
