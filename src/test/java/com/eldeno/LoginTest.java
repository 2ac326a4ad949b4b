/*
 * Tests the login screen against StubServer. A wrong password and an unreachable server each show
 * a toast, start no screen and write no inf.txt. A correct login writes menu.txt, the encoded
 * employee record in inf.txt, the picture files and the employee's orders in the local database,
 * then opens the main screen. A second login must add no duplicate orders.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;

import com.eldeno.basic.CSD;
import com.eldeno.basic.ToDoDB;
import com.eldeno.dlg.sDlg_login;
import com.welvivo.business.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging in. */
public class LoginTest extends AppTest {
	/** The app's folder on external storage, which the host makes anew for each test. */
	static File eldeno(String name) {
		// Builds the same path as CSD's folder without creating it.
		return new File(new File(Environment.getExternalStorageDirectory(), "Eldeno"), name);
	}

	@Test
	public void wrongPasswordToastsAndStays() throws Exception {
		sDlg_login login = open(sDlg_login.class, null);
		type(login, R.id.editName, "E001");
		type(login, R.id.editPW, "wrong");
		click(login, R.id.main_login_btn);
		// The toast comes from the result of the login's own thread, so waitFor pumps the looper
		// until it shows.
		waitFor(() -> toast() != null);
		assertEquals("没有注册这个账户或者密码出错", toast());
		// without a network the login fails, and says so
		offline(() -> {
			click(login, R.id.main_login_btn);
			waitFor(() -> "登录失败，请检查网络后重试".equals(toast()));
		});
		// Neither failed attempt started the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		// read_SD returns an empty string for a missing file, so this checks that inf.txt was
		// never written.
		assertEquals("", CSD.read_SD("inf.txt"));
	}

	@Test
	public void loginStoresEmployeeMenuPicturesAndOrders() throws Exception {
		sDlg_login login = open(sDlg_login.class, null);
		type(login, R.id.editName, "E001");
		type(login, R.id.editPW, "123456");
		// performClick is called without idle, so the main looper does not run and only work on
		// the login's own thread can move forward.
		login.findViewById(R.id.main_login_btn).performClick();
		// the main looper stays still: the menu must come in on the login's own thread
		for (int i = 0; i < 300 && CSD.read_SD("menu.txt").isEmpty(); i++) {
			Thread.sleep(20);
		}
		// The menu holds three goods, matching the three menu pictures checked below.
		assertEquals("3", new JSONObject(CSD.read_SD("menu.txt")).getString("rows"));
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, com.eldeno.main.MainActivity.class);
		JSONObject inf = new JSONObject(CSD.read_SD_code("inf.txt"));
		assertEquals("E001", inf.getString("waiter_id"));
		assertEquals("B001", inf.getString("c_id"));
		assertEquals("13800000001", inf.getString("c_tel2"));
		// The file as stored must not hold the password in readable form; the decoded fields were
		// checked just above.
		assertTrue(!CSD.read_SD("inf.txt").contains("123456"));
		// Each picture must reach the full size of the placeholder file, so a file that is still
		// partly written keeps the wait going.
		long size = new File("stubs/stubserver/placeholder.jpg").length();
		for (String pic : new String[] { "menu/G001.jpg", "menu/G002.jpg", "menu/G003.jpg", "E001.jpg" }) {
			File f = eldeno(pic);
			waitFor(() -> f.length() == size);
		}
		// the employee's 24 orders, over two pages of the server
		Cursor c = new ToDoDB(RuntimeEnvironment.getApplication()).select();
		assertEquals(24, c.getCount());
		c.moveToFirst();
		assertEquals("C001", c.getString(1));
		assertEquals("2015-10-20 12:01:00", c.getString(3));
		// a second login adds no copies
		login("E001", "123456");
		assertEquals(24, new ToDoDB(RuntimeEnvironment.getApplication()).select().getCount());
	}
}
