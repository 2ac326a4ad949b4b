// Stand-in for the zxing camera scanner (a device): the payment code is typed instead of scanned
// and handed back as the extra "result" with RESULT_OK.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welvivo.business.R;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_capture);
		final EditText et_code = (EditText) findViewById(R.id.et_code);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", et_code.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
