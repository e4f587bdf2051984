/*
 * Password recovery screen where the user picks phone or email as the account identifier before
 * entering it. Two radio buttons each uncheck the other when checked, and the checked one turns
 * orange at 14sp while the input hint switches to match. The phone option starts checked with the
 * phone hint.
 */
package com.evdarex.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdarex.R;

public class FindPasswordActivity extends BaseActivity{
	private Button btn_back;
	private Button btn_ok;
	private TextView tv_tilte;
	private RadioButton rb_phone;
	private RadioButton rb_email;
	private EditText editText;
	private String flag = "mobile";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		tv_tilte = (TextView) this.findViewById(R.id.tv_header_title);
		rb_phone = (RadioButton) this.findViewById(R.id.rb_phone_reg);
		rb_email = (RadioButton) this.findViewById(R.id.rb_email_reg);
		editText = (EditText) this.findViewById(R.id.et_username);
		
		tv_tilte.setText("找回密码");
		// Checked before the listeners are attached, so the orange 14sp styling is not applied at
		// startup; the layout's own styling shows until the first switch.
		rb_phone.setChecked(true);
		editText.setHint("手机号");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				
			}
		});
		
		// Each listener unchecks its partner, so only one of the pair stays checked. Example:
		// checking email calls rb_phone.setChecked(false), which fires the phone listener with
		// false and returns phone to text_color at 16sp, while email turns orange at 14sp and the
		// hint becomes the email prompt.
		rb_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rb_phone.setChecked(false);
					rb_email.setTextColor(getResources().getColor(R.color.orange_background));
					rb_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					editText.setHint("邮箱");

				}else{
					rb_email.setTextColor(getResources().getColor(R.color.text_color));
					rb_email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				}
				
			}
		});
		
		rb_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking a partner that is already unchecked fires no further change event, so
				// the two listeners do not call each other in a loop.
				if(isChecked){
					rb_email.setChecked(false);
					rb_phone.setTextColor(getResources().getColor(R.color.orange_background));
					rb_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					editText.setHint("手机号");

				}else{
					rb_phone.setTextColor(getResources().getColor(R.color.text_color));
					rb_phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				}
				
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
	}	
}
