/*
 * Tests querying orders, the paged orders list, editing an order and the +/- menu. Helpers log in
 * and open the conditions screen, pick a date through sDlg_date and a state through the dialog,
 * open the list and wait for its first page, and press a menu row's buttons. The tests check that
 * a date is required and that filters narrow the results. They also check that pages come 20 rows
 * at a time and that a failed page is retried. Finally they check that modify and cancel change
 * StubServer's order record, or report failure when offline.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.eldeno.dlg.sDlg_condition_orders;
import com.eldeno.dlg.sDlg_date;
import com.eldeno.dlg.sDlg_menu_addcut;
import com.eldeno.dlg.sDlg_orders_op;
import com.eldeno.dlg.sDlg_orders_opup;
import com.eldeno.main.MainActivity;
import com.welvivo.business.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Querying orders, the orders list, editing an order and counting menu items. */
public class OrdersTest extends AppTest {

	static sDlg_condition_orders conditions() throws Exception {
		MainActivity main = login("E001", "123456");
		click(main, R.id.btn_orders);
		return next(main, sDlg_condition_orders.class);
	}

	/**
	 * month runs from 1 to 12 here, while DatePicker takes 0 to 11, so month - 1 is passed in and
	 * sDlg_date hands back the 1-based month.
	 */
	static void pickDate(sDlg_condition_orders cond, int year, int month, int day) {
		click(cond, R.id.btn_time);
		sDlg_date date = open(sDlg_date.class, shadowOf(cond).peekNextStartedActivityForResult().intent);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		click(date, R.id.btn_ok);
		handBack(cond, date);
	}

	static void pickState(sDlg_condition_orders cond, int which) {
		click(cond, R.id.btn_state);
		AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
		// which indexes the dialog's list items; pressing the positive button afterwards confirms
		// the choice.
		shadowOf(states).clickOnItem(which);
		states.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The orders list for the chosen conditions, once its first page is in. */
	static ListView orders(sDlg_condition_orders cond) throws Exception {
		click(cond, R.id.btn_ok);
		ListView lv = next(cond, sDlg_orders_op.class).findViewById(R.id.listview);
		// Both parts must hold, so a list that drops its footer while still empty keeps the wait
		// going.
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getCount() > 0);
		return lv;
	}

	/** Counts up {@code row} of the menu by {@code plus} presses of + and {@code minus} of -. */
	static void count(ListView list, int row, int plus, int minus) {
		for (int i = 0; i < plus + minus; i++) {
			// Each press uses a freshly built row view. All + presses come first and then the -
			// presses, so 3 plus and 1 minus leave 2.
			list.getAdapter().getView(row, null, list).findViewById(i < plus ? R.id.item_increase : R.id.item_reduce).performClick();
		}
	}

	@Test
	public void conditionsNeedDateAndOpenMatchingOrders() throws Exception {
		sDlg_condition_orders cond = conditions();
		// No date is picked yet, so OK only shows a toast.
		click(cond, R.id.btn_ok);
		assertEquals("请选择查询日期", toast());
		pickDate(cond, 2015, 10, 20);
		assertEquals("2015-10-20", text(cond, R.id.tv_time));
		pickState(cond, 0);
		assertEquals("正常", text(cond, R.id.tv_state));
		// the list opens while the server is busy: its first page is fetched off the main thread
		AtomicBoolean free = serverBusy();
		click(cond, R.id.btn_ok);
		ListView lv = next(cond, sDlg_orders_op.class).findViewById(R.id.listview);
		// The list activity was already open while the server lock was still held.
		assertFalse(free.get());
		waitFor(() -> lv.getCount() == 20);
		// The first page holds 20 rows, and the first item counts 23 orders in all.
		assertTrue(lv.getAdapter().getItem(0).toString().startsWith("第1条,共23条\n     客户编号:    C001"));
	}

	@Test
	public void conditionFiltersNarrowTheOrders() throws Exception {
		sDlg_condition_orders cond = conditions();
		pickDate(cond, 2015, 10, 21);
		pickState(cond, 1);
		ListView lv = orders(cond);
		// A second date and state 1 leave two matching orders.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(lv.getAdapter().getItem(0).toString().contains("C024"));
		pickState(cond, 0);
		type(cond, R.id.et_content, "米饭:1");
		type(cond, R.id.et_remark, "午餐1");
		pickDate(cond, 2015, 10, 20);
		lv = orders(cond);
		// 米饭:1 in orders 1 and 10 to 19, 午餐1 in all of those
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("已显示全部数据", lv.getAdapter().getItem(11));
	}

	@Test
	public void ordersListPagesAndOpensChosenRow() throws Exception {
		sDlg_condition_orders cond = conditions();
		pickDate(cond, 2015, 10, 20);
		ListView lv = orders(cond);
		sDlg_orders_op list = (sDlg_orders_op) lv.getContext();
		// a page that fails to come is not the end: the user's next scroll asks for it again
		offline(() -> {
			scrollToEnd(lv);
			waitFor(() -> "订单下载失败，请滑动重试".equals(toast()));
		});
		// The failed page added nothing, so the count stays at 20.
		assertEquals(20, lv.getCount());
		// A scroll-state change sent to the list's listener acts as the user starting a new
		// scroll, ahead of the next scroll to the end.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrollToEnd(lv);
		waitFor(() -> lv.getAdapter().getCount() == 24);
		// 23 orders plus the closing row make 24, and the closing row sits at index 23.
		assertEquals("已显示全部数据", lv.getAdapter().getItem(23));
		click(list, R.id.btn_op);
		// With no row chosen, btn_op only shows a toast.
		assertEquals("请选择您要操作的销售记录", toast());
		// Row 21 is the 22nd order, as the ONo, CID and remark extras show.
		tap(lv, 21);
		click(list, R.id.btn_op);
		Intent opup = shadowOf(list).getNextStartedActivity();
		assertEquals("22", opup.getStringExtra("ONo"));
		assertEquals("C022", opup.getStringExtra("CID"));
		assertEquals("午餐22", opup.getStringExtra("remark"));
	}

	@Test
	public void editOrderMenuThenModifyAndCancel() throws Exception {
		login("E001", "123456");
		// Index 4 is the fifth order, matching ONo 5. The map is the server's row itself, so later
		// asserts see the server's changes.
		Map<String, String> order = StubServer.table("order").get(4);
		Intent in = new Intent().putExtra("ONo", "5").putExtra("CID", "C005").putExtra("Content", order.get("Content"))
				.putExtra("remark", "午餐5").putExtra("totalprice", "17.50").putExtra("data_state", "正常").putExtra("OTime", order.get("OTime"));
		sDlg_orders_opup opup = open(sDlg_orders_opup.class, in);
		click(opup, R.id.btn_menu);
		sDlg_menu_addcut menu = open(sDlg_menu_addcut.class, shadowOf(opup).peekNextStartedActivityForResult().intent);
		ListView lv = menu.findViewById(R.id.mList);
		count(lv, 0, 1, 0);
		count(lv, 1, 3, 0);
		click(menu, R.id.btn_ok);
		handBack(opup, menu);
		assertEquals("A01:1 A02:3 ", text(opup, R.id.et_content));
		// One A01 and three A02 make 15.50, which means A02 costs 1.00 when A01 costs 12.50.
		assertEquals("15.50", text(opup, R.id.et_totalprice));
		type(opup, R.id.et_remark, "改为晚餐");
		click(opup, R.id.btn_modify);
		// Modify asks for confirmation, and its positive button sends the change.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已上传修改信息".equals(toast()));
		assertEquals("A01:1 A02:3 ", order.get("Content"));
		assertEquals("15.50", order.get("totalprice"));
		assertEquals("改为晚餐", order.get("ORemark"));
		click(opup, R.id.btn_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已上传注销信息".equals(toast()));
		// Cancelling changes the order's state field and leaves the record in place.
		assertEquals("申请注销", order.get("state"));
		offline(() -> {
			click(opup, R.id.btn_modify);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "修改信息上传失败，请重试！".equals(toast()));
			click(opup, R.id.btn_del);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "注销信息上传失败，请重试！".equals(toast()));
		});
	}

	@Test
	public void menuCountsNeverBelowZeroAndTotal() throws Exception {
		login("E001", "123456");
		sDlg_menu_addcut menu = open(sDlg_menu_addcut.class, null);
		ListView lv = menu.findViewById(R.id.mList);
		count(lv, 0, 0, 2);
		count(lv, 2, 3, 1);
		// Two - presses on a row at 0 leave it at 0; the count never goes below zero.
		assertEquals("0", text(lv.getAdapter().getView(0, null, lv), R.id.item_number));
		assertEquals("2", text(lv.getAdapter().getView(2, null, lv), R.id.item_number));
		click(menu, R.id.btn_ok);
		Intent back = shadowOf(menu).getResultIntent();
		assertEquals(20, shadowOf(menu).getResultCode());
		// Only rows with a count above zero are listed, each as "ID:count" followed by a space.
		assertEquals("A03:2 ", back.getStringExtra("db_selecteditem"));
		// 2 × 2.5 gives 5.00, formatted with two decimals.
		assertEquals("5.00", back.getStringExtra("totalprice"));
		assertTrue(back.getStringExtra("selecteditem").contains("商品名称:A03\n说明:现磨\n单价:2.5\n数量： 2"));
	}
}
