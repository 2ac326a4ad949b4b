/*
 * Tests the main screen and the screens it opens, each after a real login. Every button must open
 * its screen, and the pricing selector must return the priced rows that are checked. The business
 * selector must return the last business tapped, and the local orders list must delete rows from
 * both the list and the database. Both settings screens must show the same entries. Screens opened
 * for a result are built from a peeked intent, and their result is delivered with handBack.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.eldeno.basic.ToDoDB;
import com.eldeno.dlg.Dlg_temp;
import com.eldeno.dlg.sDlg_business_selector;
import com.eldeno.dlg.sDlg_calulator;
import com.eldeno.dlg.sDlg_condition_orders;
import com.eldeno.dlg.sDlg_down_menu;
import com.eldeno.dlg.sDlg_menu_selector;
import com.eldeno.dlg.sDlg_orders_query;
import com.eldeno.dlg.sDlg_setting;
import com.eldeno.main.MainActivity;
import com.welvivo.business.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen and the screens it opens. */
public class MainScreenTest extends AppTest {

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		MainActivity main = login("E001", "123456");
		int[] buttons = { R.id.btn_pay, R.id.btn_orders, R.id.btn_local, R.id.btn_down, R.id.btn_menu, R.id.btn_business, R.id.btn_setting };
		Class<?>[] screens = { sDlg_calulator.class, sDlg_condition_orders.class, sDlg_orders_query.class, sDlg_down_menu.class,
				sDlg_menu_selector.class, sDlg_business_selector.class, sDlg_setting.class };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			// getNextStartedActivity removes each queued intent, so every pass of the loop sees
			// only the intent its own click started. Opening each screen checks that it can be
			// created from that intent.
			open(screens[i].asSubclass(Activity.class), shadowOf(main).getNextStartedActivity());
		}
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("收款", "订单查询", "本地订单", "下载菜单", "计价", "选择商家", "设置")));
	}

	@Test
	public void menuSelectorPricesTappedRows() throws Exception {
		MainActivity main = login("E001", "123456");
		click(main, R.id.btn_menu);
		// peek leaves the intent in the queue, which lets the later selectors in this test be
		// built from the same intent.
		sDlg_menu_selector selector = open(sDlg_menu_selector.class, shadowOf(main).peekNextStartedActivityForResult().intent);
		ListView lv = selector.findViewById(R.id.lv);
		tap(lv, 0);
		tap(lv, 2);
		tap(lv, 1);
		// Row 1 is tapped twice, so it ends up unchecked and only rows 0 and 2 count.
		tap(lv, 1);
		click(selector, R.id.btn_ok);
		handBack(main, selector);
		String shown = text(main, R.id.tv_result);
		assertTrue(shown, shown.contains("商品名称： 红烧肉") && shown.contains("商品名称： 豆浆") && !shown.contains("米饭"));
		// All three rows total 16.0 and row 1 alone is 1.0, so the two checked rows add up to
		// 15.0.
		assertTrue(shown, shown.contains("总价为:\n15.0"));
		// the buttons keep the chosen rows as the checkboxes show them
		click(main, R.id.btn_menu);
		selector = open(sDlg_menu_selector.class, shadowOf(main).peekNextStartedActivityForResult().intent);
		// The new selector opens with rows 0 and 2 already checked from the first round, and
		// bt_selectall adds row 1.
		click(selector, R.id.bt_selectall);
		click(selector, R.id.btn_ok);
		assertTrue(shadowOf(selector).getResultIntent().getStringExtra("selecteditem").contains("总价为:\n16.0"));
		// A third selector is opened from the same peeked intent without handing the second one
		// back.
		selector = open(sDlg_menu_selector.class, shadowOf(main).peekNextStartedActivityForResult().intent);
		lv = selector.findViewById(R.id.lv);
		tap(lv, 0);
		// bt_deselectall also clears row 0, tapped just before, so after the next tap only row 1
		// is checked.
		click(selector, R.id.bt_deselectall);
		tap(lv, 1);
		click(selector, R.id.btn_ok);
		assertTrue(shadowOf(selector).getResultIntent().getStringExtra("selecteditem").contains("总价为:\n1.0"));
	}

	@Test
	public void businessSelectorReturnsTappedBusiness() throws Exception {
		RegisterTest.openRegister();
		MainActivity main = login("E001", "123456");
		click(main, R.id.btn_business);
		sDlg_business_selector selector = open(sDlg_business_selector.class, shadowOf(main).peekNextStartedActivityForResult().intent);
		ListView lv = selector.findViewById(R.id.lv_business);
		// The business list shows 12 rows.
		assertEquals(12, lv.getAdapter().getCount());
		tap(lv, 0);
		// Row 0 is tapped and then row 4, and row 4's business, B005, is the one returned, so a
		// later tap replaces an earlier one.
		tap(lv, 4);
		click(selector, R.id.btn_ok);
		handBack(main, selector);
		String shown = text(main, R.id.tv_result);
		assertTrue(shown, shown.contains("商家编号: B005") && shown.contains("商家名称: 教工餐厅") && shown.contains("联系电话2: 13800000005"));
	}

	@Test
	public void localOrdersListAndDelete() throws Exception {
		MainActivity main = login("E001", "123456");
		click(main, R.id.btn_local);
		sDlg_orders_query local = next(main, sDlg_orders_query.class);
		ListView lv = local.findViewById(R.id.listView_orders);
		// These are the 24 orders stored at login.
		assertEquals(24, lv.getAdapter().getCount());
		// The delete button in a newly built row view acts on position 0. Both the adapter and the
		// database drop it at once, with no looper step in between.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_delete).performClick();
		assertEquals(23, lv.getAdapter().getCount());
		assertEquals(23, new ToDoDB(RuntimeEnvironment.getApplication()).select().getCount());
	}

	@Test
	public void settingsScreensOpen() throws Exception {
		// Both activities are opened without an intent and must show the same three entries.
		for (Activity a : new Activity[] { open(sDlg_setting.class, null), open(Dlg_temp.class, null) }) {
			assertTrue(texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("用户信息", "我的余额", "余额查询")));
		}
	}
}
