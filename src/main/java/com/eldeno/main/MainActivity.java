/*
 * The main screen. button() ties each custom button to the screen it opens, and some of those
 * screens are opened for a result. onActivityResult chooses by result code: 20 shows the priced
 * selection text in tv_result, and 21 shows the chosen business's fields. The orders button also
 * passes on the logged-in waiter's id, read from the encoded inf.txt file.
 */
package com.eldeno.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvivo.business.R;
import com.eldeno.basic.CSD;
import com.eldeno.basic.ImageTextButton1B;
import com.eldeno.dlg.sDlg_business_selector;
import com.eldeno.dlg.sDlg_calulator;
import com.eldeno.dlg.sDlg_condition_orders;
import com.eldeno.dlg.sDlg_down_menu;
import com.eldeno.dlg.sDlg_menu_selector;
import com.eldeno.dlg.sDlg_orders_query;
import com.eldeno.dlg.sDlg_setting;

import org.json.JSONObject;

/**
 * 主界面：每个功能一个按钮，文本框显示计价和选择商家返回的内容
 */
public class MainActivity extends Activity {
	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tv_result = (TextView) findViewById(R.id.tv_result);
		// -1 means the screen is started without waiting for a result; only the pricing and
		// business screens pass a request code.
		button(R.id.btn_pay, "收款", sDlg_calulator.class, -1);
		button(R.id.btn_orders, "订单查询", sDlg_condition_orders.class, -1);
		button(R.id.btn_local, "本地订单", sDlg_orders_query.class, -1);
		button(R.id.btn_down, "下载菜单", sDlg_down_menu.class, -1);
		button(R.id.btn_menu, "计价", sDlg_menu_selector.class, 20);
		button(R.id.btn_business, "选择商家", sDlg_business_selector.class, 21);
		button(R.id.btn_setting, "设置", sDlg_setting.class, -1);
	}

	// 按钮打开对应的界面，requestCode 不为 -1 时等待返回结果
	private void button(int id, String text, final Class<?> dlg, final int requestCode) {
		ImageTextButton1B btn = (ImageTextButton1B) findViewById(id);
		btn.setImgResource(R.drawable.ic_launcher);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, dlg);
				// EID is read again on every click, so it follows the latest inf.txt written at
				// login.
				if (dlg == sDlg_condition_orders.class) {
					// 按条件查询本员工的订单
					String EID = "";
					try {
						// If inf.txt is missing, empty or has no waiter_id, the exception is
						// ignored and EID stays empty.
						EID = new JSONObject(CSD.read_SD_code("inf.txt")).getString("waiter_id");
					} catch (Exception e) {
					}
					intent.putExtra("EID", EID);
				}
				if (requestCode == -1) {
					startActivity(intent);
				} else {
					startActivityForResult(intent, requestCode);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that closes without data, for example when back is pressed, leaves the shown
		// text unchanged.
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// The branch is chosen by the result code the child screen set, not by requestCode.
		if (resultCode == 20) {
			tv_result.setText(bundle.getString("selecteditem"));
		}
		if (resultCode == 21) {
			// A missing key makes getString return null, and string concatenation prints it as
			// "null" in the text.
			tv_result.setText("商家编号: " + bundle.getString("BID") + "\n商家名称: " + bundle.getString("BName")
					+ "\n商家地址: " + bundle.getString("BSite") + "\n联系电话1: " + bundle.getString("BTel01")
					+ "\n联系电话2: " + bundle.getString("BTel02") + "\n商家类型: " + bundle.getString("BType"));
		}
	}
}
