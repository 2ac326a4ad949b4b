/*
 * Shows a DatePicker, and when OK is pressed returns the chosen date as three string extras with
 * result code 20, then closes.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.welvivo.business.R;

/**
 * 选择查询日期，以结果码 20 返回 T_year、T_month（1-12）、T_day
 */
public class sDlg_date extends Activity {
	private DatePicker datePicker;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_date);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("T_year", "" + datePicker.getYear());
				// DatePicker counts months from 0, so adding 1 gives 1 to 12; October, month 9,
				// comes back as "10". Year and day are not padded, so day 5 comes back as "5".
				bundle.putString("T_month", "" + (datePicker.getMonth() + 1));
				bundle.putString("T_day", "" + datePicker.getDayOfMonth());
				Intent data = new Intent();
				data.putExtras(bundle);
				// If the screen is left without pressing OK, no result is set here, so the caller
				// gets no date data.
				setResult(20, data);
				finish();
			}
		});
	}
}
