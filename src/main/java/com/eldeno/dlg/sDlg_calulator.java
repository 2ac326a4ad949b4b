/*
 * An amount keypad screen. Each of the twelve keypad buttons vibrates, plays its own sound and
 * edits the amount field. The field is kept to at most one decimal point and at most two digits
 * after it. The two pay buttons copy the amount and remark into fields, stop with a toast if
 * either is empty, and otherwise ask for confirmation in a dialog. Confirming sets pay_type to
 * "ali" or "weixin" and starts CaptureActivity for a result. onActivityResult then hands the
 * returned "result" string and the stored amount to the matching CNet call on a background thread,
 * and opens sDlg_payback with the reply.
 */
package com.eldeno.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvivo.business.R;
import com.eldeno.basic.CNet;
import com.zxing.activity.CaptureActivity;

public class sDlg_calulator extends Activity {
	private Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8,
			btn_9, btn_dot, btn_del, btn_alipay, btn_weixinpay;
	/**
	 * fee is changed only by the keypad handlers below, so its text follows their digit and
	 * decimal rules; remark is free text that is only read.
	 */
	private EditText fee, remark;
	/**
	 * feeText is a scratch copy of the amount taken on each key press. s_fee and s_remark are the
	 * values captured when a pay button is pressed. s_code holds the capture result, and pay_type
	 * records which confirm button was pressed.
	 */
	private String feeText, s_code, s_fee, s_remark, pay_type;
	/**
	 * Sample IDs returned by SoundPool.load, one per keypad button, passed to sp.play in the
	 * matching handler.
	 */
	private int s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, dot, del;
	private ImageView iv_back;
	// 声明震动
	private Vibrator mVibrator;
	// 声明声音
	private SoundPool sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_calculator);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_0 = (Button) findViewById(R.id.btn_0);
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
		btn_6 = (Button) findViewById(R.id.btn_6);
		btn_7 = (Button) findViewById(R.id.btn_7);
		btn_8 = (Button) findViewById(R.id.btn_8);
		btn_9 = (Button) findViewById(R.id.btn_9);
		btn_dot = (Button) findViewById(R.id.btn_dot);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_alipay = (Button) findViewById(R.id.btn_alipay);
		btn_weixinpay = (Button) findViewById(R.id.btn_weixinpay);
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// Allows up to 10 sounds to play at once on the system audio stream, so quick key presses
		// can overlap.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		s0 = sp.load(this, R.raw.s0, 1);
		s1 = sp.load(this, R.raw.s1, 1);
		s2 = sp.load(this, R.raw.s2, 1);
		s3 = sp.load(this, R.raw.s3, 1);
		s4 = sp.load(this, R.raw.s4, 1);
		s5 = sp.load(this, R.raw.s5, 1);
		s6 = sp.load(this, R.raw.s6, 1);
		s7 = sp.load(this, R.raw.s7, 1);
		s8 = sp.load(this, R.raw.s8, 1);
		s9 = sp.load(this, R.raw.s9, 1);
		dot = sp.load(this, R.raw.dot, 1);
		del = sp.load(this, R.raw.del, 1);
		fee = (EditText) findViewById(R.id.et_fee);
		remark = (EditText) findViewById(R.id.et_remark);
		// Both start empty; if capture returns without a confirm having set pay_type, the
		// background thread matches neither branch and opens nothing.
		s_code = "";
		pay_type = "";

		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The pattern waits 100 ms, vibrates 10 ms, waits 100 ms, then vibrates 300 ms; a
				// repeat index of -1 plays it once.
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				// Full volume on both channels, priority 0, no looping, normal playback rate.
				sp.play(s0, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				// substring(0) is the whole text, so a zero is refused only when the field is
				// exactly "0": "" becomes "0", "0" stays "0", and "10" becomes "100".
				if (!feeText.substring(0).equals("0")) {
					int dotposition = feeText.indexOf(".");
					// With no decimal point yet, the digit is always appended.
					if (dotposition == -1) {
						fee.setText(feeText + "0");
					} else {
						// length minus the dot index is 1 plus the number of decimals, so
						// appending is allowed only while fewer than two decimals exist: "12.3"
						// gives 4-2=2 and becomes "12.34", then 5-2=3 blocks a third decimal.
						if ((feeText.length() - dotposition) < 3) {
							fee.setText(feeText + "0");
						}
					}
				}
			}
		});

		btn_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s1, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				// Same two-decimal rule as the zero key but without the "0" check; keys 2 to 9
				// repeat this handler with their own sound and digit.
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "1");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "1");
					}
				}
			}
		});

		btn_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s2, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "2");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "2");
					}
				}
			}
		});

		btn_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s3, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "3");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "3");
					}
				}
			}
		});

		btn_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s4, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "4");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "4");
					}
				}
			}
		});

		btn_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s5, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "5");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "5");
					}
				}
			}
		});

		btn_6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s6, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "6");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "6");
					}
				}
			}
		});

		btn_7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s7, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "7");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "7");
					}
				}
			}
		});

		btn_8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s8, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "8");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "8");
					}
				}
			}
		});

		btn_9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(s9, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				int dotposition = feeText.indexOf(".");
				if (dotposition == -1) {
					fee.setText(feeText + "9");
				} else {
					if ((feeText.length() - dotposition) < 3) {
						fee.setText(feeText + "9");
					}
				}
			}
		});

		btn_dot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(dot, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				// A point is added only once and never to an empty field, so the amount always
				// starts with a digit, e.g. "" stays "" and "5" becomes "5.".
				if (feeText.indexOf(".") == -1 && !feeText.equals("")) {
					fee.setText(feeText + ".");
				}
			}
		});

		btn_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator.vibrate(new long[] { 100, 10, 100, 300 }, -1);
				sp.play(del, 1, 1, 0, 0, 1);
				feeText = fee.getText().toString();
				// The length check keeps substring(0, -1) from throwing on an empty field.
				if (feeText.length() > 0) {
					fee.setText(feeText.substring(0, feeText.length() - 1));
				}
			}
		});

		btn_alipay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// These values are what the confirm dialog shows and what onActivityResult's
				// thread later reads.
				s_fee = fee.getText().toString();
				s_remark = remark.getText().toString();
				// Either field empty shows a toast and no dialog, so pay_type is left unchanged.
				if (s_fee.equals("") || s_remark.equals("")) {
					Toast.makeText(getBaseContext(), "金额和备注不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					Builder normalDia = new AlertDialog.Builder(
							sDlg_calulator.this);
					normalDia.setIcon(R.drawable.ic_launcher);
					normalDia.setTitle("支付宝收款");
					normalDia.setMessage("信息：是否用支付宝收款\n金额：" + s_fee + "\n备注："
							+ s_remark);
					normalDia.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// pay_type is set only on confirm, so cancelling leaves any
									// earlier value in place.
									pay_type = "ali";
									Intent openCameraIntent = new Intent(
											sDlg_calulator.this,
											CaptureActivity.class);
									// Both pay paths use request code 0; onActivityResult ignores
									// the code and branches on pay_type instead.
									startActivityForResult(openCameraIntent, 0);
								}
							});
					// Cancel only closes the dialog; nothing is started.
					normalDia.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					normalDia.create().show();
				}
			}
		});

		btn_weixinpay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				s_fee = fee.getText().toString();
				s_remark = remark.getText().toString();
				if (s_fee.equals("") || s_remark.equals("")) {
					Toast.makeText(getBaseContext(), "金额和备注不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					Builder normalDia = new AlertDialog.Builder(
							sDlg_calulator.this);
					normalDia.setIcon(R.drawable.ic_launcher);
					normalDia.setTitle("微信收款");
					normalDia.setMessage("信息：是否用微信收款\n金额：" + s_fee + "\n备注："
							+ s_remark);
					normalDia.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Same flow as the "ali" confirm, but selects the cents-based
									// branch in onActivityResult.
									pay_type = "weixin";
									Intent openCameraIntent = new Intent(
											sDlg_calulator.this,
											CaptureActivity.class);
									startActivityForResult(openCameraIntent, 0);
								}
							});
					normalDia.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					normalDia.create().show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a missing Intent skips all payment work.
		if (resultCode == RESULT_OK && data != null) {
			s_code = data.getExtras().getString("result");
			if (!s_code.equals("")) {
				// 网关请求在线程里做，结果页在主线程打开；付款码先取下，下面会清空
				final String s_code = this.s_code;
				// The thread reads the pay_type, s_fee and s_remark fields when it runs, not when
				// it starts; only the code is copied beforehand.
				new Thread() { public void run() {
				// At most one branch below runs, because pay_type holds a single value.
				String t = "";
				if (pay_type.equals("ali")) {
					// This branch passes the amount string exactly as typed, e.g. "12.5".
					t = CNet.alipay(s_code, s_fee);
					final Intent payIntent = new Intent();
					payIntent.setClass(sDlg_calulator.this,
							sDlg_payback.class);
					Bundle bundle = new Bundle();
					bundle.putString("paytype", "ali");
					bundle.putString("payback", t);
					payIntent.putExtras(bundle);
					// The CNet call has already finished on the worker thread; only the activity
					// launch is moved to the UI thread.
					runOnUiThread(new Runnable() { public void run() { startActivity(payIntent); } });
				}
				if (pay_type.equals("weixin")) {
					// round to avoid float truncation losing a cent
					int amountCents = Math.round(Float.valueOf(s_fee) * 100);
					// The arguments are ordered remark, cents, code, unlike the single fee string
					// passed to CNet.alipay.
					t = CNet.weixin_pay(s_remark, amountCents + "", s_code);
					final Intent payIntent = new Intent();
					payIntent.setClass(sDlg_calulator.this,
							sDlg_payback.class);
					Bundle bundle = new Bundle();
					bundle.putString("paytype", "weixin");
					bundle.putString("payback", t);
					payIntent.putExtras(bundle);
					runOnUiThread(new Runnable() { public void run() { startActivity(payIntent); } });
				}
				}}.start();
			}
			// The field is cleared once the thread has been started; the thread keeps its own
			// final copy, so clearing it does not affect that request.
			s_code = "";
		}
	}

	@Override
	protected void onDestroy() {
		// 释放按键声音
		sp.release();
		super.onDestroy();
	}

}
