/*
 * Starts whichever activity the manifest names as the launcher, as a home screen would, and prints
 * its class and every text on screen. The test then checks that the name field shows a
 * not-registered hint before login and the employee id after it.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welvivo.business.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, and the README's start command: runs the manifest's launcher activity and prints its texts. */
public class StartTest extends AppTest {

	static Activity launch() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// asSubclass throws ClassCastException if the launcher entry is not an Activity.
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its texts are laid out
		// before they are read.
		Activity a = Robolectric.buildActivity(screen, main).setup().get();
		System.out.println("== " + launcher.activityInfo.name + " ==");
		for (String t : texts(a.getWindow().getDecorView())) {
			System.out.println(t);
		}
		return a;
	}

	@Test
	public void startShowsLoginWithRegisteredName() throws Exception {
		assertEquals("亲，还没有注册哦！", text(launch(), R.id.editName));
		login("E001", "123456");
		Activity again = launch();
		assertEquals("E001", text(again, R.id.editName));
		assertTrue(texts(again.getWindow().getDecorView()).contains("登录"));
	}
}
