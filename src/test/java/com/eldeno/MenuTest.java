/*
 * Tests downloading the menu and browsing it. The download test changes StubServer's goods table
 * after login and deletes one stored picture. It then checks that sDlg_down_menu fetches the data
 * and pictures again, shows progress at 100, reports failure when a picture does not arrive, and
 * leaves its button usable. The browse test checks sDlg_menu_query's row text, its selection count
 * and its second field.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ProgressBar;

import com.eldeno.basic.CSD;
import com.eldeno.dlg.sDlg_down_menu;
import com.eldeno.dlg.sDlg_menu_query;
import com.eldeno.main.MainActivity;
import com.welvivo.business.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

/** Downloading the menu and browsing it. */
public class MenuTest extends AppTest {

	@Test
	public void downloadSavesGoodsAndPicturesWithProgress() throws Exception {
		MainActivity main = login("E001", "123456");
		// Table index 1, the second goods row, shows up in menu.txt as GPrice2, so keys in the
		// file number rows from 1.
		StubServer.table("goods").get(1).put("GPrice", "1.5");
		File pic = LoginTest.eldeno("menu/G003.jpg");
		// Waits until login's own picture download has finished before deleting, so only the
		// download screen can bring the file back.
		waitFor(() -> pic.length() > 0);
		pic.delete();
		click(main, R.id.btn_down);
		sDlg_down_menu down = next(main, sDlg_down_menu.class);
		// the goods are asked off the main thread
		AtomicBoolean free = serverBusy();
		click(down, R.id.btn_down);
		// The click has already returned while free is still false, so the request did not block
		// the main thread.
		assertFalse(free.get());
		waitFor(() -> text(down, R.id.progressMessage).equals("下载完成！"));
		assertEquals(100, ((ProgressBar) down.findViewById(R.id.downloadProgressBar)).getProgress());
		assertEquals("1.5", new JSONObject(CSD.read_SD("menu.txt")).getString("GPrice2"));
		assertEquals(new File("stubs/stubserver/placeholder.jpg").length(), pic.length());
		// a picture that does not come is reported, and the button works again
		StubServer.table("goods").get(2).put("GID", "G404");
		click(down, R.id.btn_down);
		waitFor(() -> text(down, R.id.progressMessage).equals("下载失败"));
		assertTrue(down.findViewById(R.id.btn_down).isClickable());
		click(down, R.id.btn_query);
		next(down, sDlg_menu_query.class);
	}

	@Test
	public void browseKeepsTheCount() throws Exception {
		login("E001", "123456");
		sDlg_menu_query query = open(sDlg_menu_query.class, null);
		ListView lv = query.findViewById(R.id.lv);
		assertEquals(3, lv.getAdapter().getCount());
		// The first row's text lists the name, description, price and unit, each on its own line.
		assertTrue(lv.getAdapter().getItem(0).toString().startsWith("商品名称： A01\n说明： 招牌菜\n价格:12.5\n单位：份"));
		tap(lv, 2);
		tap(lv, 0);
		assertEquals("已选2项", text(query, R.id.tv));
		assertEquals("20", text(query, R.id.textView_selecteditem));
		// Rows 2 and 0 gave a count of 2 and 20 in the second field; tapping row 2 again unchecks
		// it.
		tap(lv, 2);
		assertEquals("已选1项", text(query, R.id.tv));
		click(query, R.id.bt_cancleselectall);
		// With one of three rows checked this gives two, so bt_cancleselectall flips every row.
		assertEquals("已选2项", text(query, R.id.tv));
		click(query, R.id.bt_selectall);
		assertEquals("已选3项", text(query, R.id.tv));
		click(query, R.id.bt_deselectall);
		assertEquals("已选0项", text(query, R.id.tv));
	}
}
