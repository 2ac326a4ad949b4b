/*
 * Drives the payment calculator through its keypad, the confirm dialog, the scanner and the result
 * screen, then checks the result it shows and the SMS it sends. calculator() types the fee 12.34
 * and a remark. pay() takes a typed fee through confirm, scan and hand-back and returns the result
 * screen, whose texts the tests then compare. A payment code succeeds only after StubServer.pay
 * has registered it, so unregistered codes exercise the failure texts.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.SmsManager;

import com.eldeno.dlg.sDlg_calulator;
import com.eldeno.dlg.sDlg_payback;
import com.welvivo.business.R;
import com.zxing.activity.CaptureActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.StubServer;

/** Taking a payment, its result and the SMS. */
public class PaymentTest extends AppTest {

	/**
	 * Presses the buttons in the given order, and the fee shown depends on that sequence, as the
	 * keypad test traces.
	 */
	static void keys(sDlg_calulator calc, int... ids) {
		for (int id : ids) {
			click(calc, id);
		}
	}

	/** Confirms a payment of the typed fee with {@code payButton}, scans {@code code} and opens the result screen. */
	static sDlg_payback pay(sDlg_calulator calc, int payButton, String code) throws Exception {
		click(calc, payButton);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Opens the scanner with the intent the calculator started for result, so handBack can
		// return the typed code to the calculator.
		CaptureActivity scan = open(CaptureActivity.class, shadowOf(calc).peekNextStartedActivityForResult().intent);
		type(scan, R.id.et_code, code);
		click(scan, R.id.btn_ok);
		// the gateway is asked off the main thread
		AtomicBoolean free = serverBusy();
		handBack(calc, scan);
		assertFalse(free.get());
		// The result screen opens asynchronously, so the started activity is polled until it is
		// sDlg_payback.
		waitFor(() -> shadowOf(calc).peekNextStartedActivity().getComponent().getClassName().equals(sDlg_payback.class.getName()));
		return next(calc, sDlg_payback.class);
	}

	static sDlg_calulator calculator(String remark) {
		sDlg_calulator calc = open(sDlg_calulator.class, null);
		keys(calc, R.id.btn_1, R.id.btn_2, R.id.btn_dot, R.id.btn_3, R.id.btn_4);
		type(calc, R.id.et_remark, remark);
		return calc;
	}

	@Test
	public void keypadRulesAndAlipayReachesGateway() throws Exception {
		sDlg_calulator calc = open(sDlg_calulator.class, null);
		keys(calc, R.id.btn_dot, R.id.btn_0, R.id.btn_0);
		assertEquals("0", text(calc, R.id.et_fee));
		// Trace: after the deletes, 1 . . 0 5 9 gives "1.05". The second dot is dropped, and so is
		// a third decimal digit.
		keys(calc, R.id.btn_del, R.id.btn_del, R.id.btn_1, R.id.btn_dot, R.id.btn_dot, R.id.btn_0, R.id.btn_5, R.id.btn_9);
		assertEquals("1.05", text(calc, R.id.et_fee));
		keys(calc, R.id.btn_del);
		assertEquals("1.0", text(calc, R.id.et_fee));
		// With a fee but no remark, the pay button only shows a toast and opens no confirm dialog.
		click(calc, R.id.btn_alipay);
		assertEquals("金额和备注不能为空", toast());
		assertNull(ShadowAlertDialog.getLatestDialog());
		type(calc, R.id.et_remark, "午餐");
		// 2800001 was never passed to StubServer.pay, so the gateway fails. The reason shown lacks
		// the "[code]" suffix that the gateway appends.
		sDlg_payback back = pay(calc, R.id.btn_alipay, "2800001");
		assertEquals("结果：支付失败\n原因:付款码无效，请顾客刷新付款码", text(back, R.id.tv_payback));
	}

	@Test
	public void paybackShowsResultAndTextsAmount() throws Exception {
		login("E001", "123456");
		StubServer.pay("2800002");
		sDlg_payback ali = pay(calculator("午餐"), R.id.btn_alipay, "2800002");
		assertEquals("支付成功\n金额：12.34", text(ali, R.id.tv_payback));
		click(ali, R.id.btn_msg);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
		assertEquals("支付宝收款:12.34", sms.getText());
		assertEquals("支付结果：支付失败！\n原因：付款码无效", text(pay(calculator("晚餐"), R.id.btn_weixinpay, "1300003"), R.id.tv_payback));
		StubServer.pay("1300004");
		sDlg_payback weixin = pay(calculator("晚餐"), R.id.btn_weixinpay, "1300004");
		assertEquals("支付结果：支付成功！\n支付金额：12.34", text(weixin, R.id.tv_payback));
		click(weixin, R.id.btn_msg);
		assertEquals("微信收款:12.34", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
