/*
 * Base class for the Robolectric UI tests. Its runner leaves org.apache.http to the host class
 * loader, and each test starts StubServer first. Static helpers drive screens as a user would:
 * open builds an activity, next follows the intent its parent started, handBack returns a child's
 * result, and each action ends with idle so posted work runs. The app does its network work on its
 * own threads, so waitFor polls a condition while pumping the main looper. offline and serverBusy
 * change what the app finds when it reaches for its server, through the eldeno.server property and
 * the StubServer lock.
 */
package com.eldeno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldeno.dlg.sDlg_login;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Drives the app's screens under Robolectric against the stand-in server. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * The host's Apache HTTP client is the whole of httpclient's: android-all's few legacy
	 * org.apache.http classes (its SSLSocketFactory among them) would not fit it for https.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// doNotAcquirePackage keeps the org.apache.http classes out of Robolectric's
			// instrumenting class loader, so they load from the test classpath.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the views are attached
		// and laid out before a test touches them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// followed only once; the peek calls used elsewhere leave it in place.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// When nothing was started the check stops at the null test, and the message shows "got
		// null".
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
		}
		return open(screen, intent);
	}

	/** Hands the result of {@code child} back to the activity that started it for a result. */
	public static void handBack(Activity parent, Activity child) {
		// Takes the parent's latest for-result intent off the queue and delivers the child's
		// result code and data to the parent.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Pumping the looper after the click lets the handlers and runnables it queued run before
		// the next step.
		idle();
	}

	/** Taps a row of a list. */
	public static void tap(android.widget.ListView list, int position) {
		// performItemClick needs a row view, so a fresh one is taken from the adapter, and the
		// position is also used as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void idle() {
		// a frame's time, so layout passes run too
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
	}

	/** Runs the main looper while the app's own threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after at most 300 rounds, about six seconds of real sleep, during which the
		// looper's clock also moves 17 ms per round.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		// One last idle lets work posted by a thread that has just finished reach the UI before
		// the final check.
		idle();
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Scrolls a list to its last row, as a user's fling does. */
	public static void scrollToEnd(android.widget.ListView list) {
		// The footer count is subtracted so the selection lands on the last content row. The
		// relayout then lets the list pass the new visible range to its scroll listener.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		relayout(list);
	}

	/** The layout pass that a frame runs on a device. */
	public static void relayout(View v) {
		int exactly = View.MeasureSpec.EXACTLY;
		// Measures again at the view's current size, with both specs EXACTLY, so only the
		// positions of the children change.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), exactly), View.MeasureSpec.makeMeasureSpec(v.getHeight(), exactly));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		idle();
	}

	/** Runs steps with every server out of reach, as without a network: nothing listens on port 9. */
	public static void offline(ThrowingRunnable steps) throws Exception {
		// The property is set back in finally, so a step that throws does not leave later steps
		// cut off from StubServer.
		System.setProperty("eldeno.server", "127.0.0.1:9");
		try {
			steps.run();
		} finally {
			System.setProperty("eldeno.server", "127.0.0.1");
		}
	}

	/** Keeps the stand-in server busy for two seconds; the flag turns true when it is free again. */
	public static java.util.concurrent.atomic.AtomicBoolean serverBusy() throws InterruptedException {
		java.util.concurrent.atomic.AtomicBoolean free = new java.util.concurrent.atomic.AtomicBoolean();
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		new Thread(() -> {
			// busy.await returns only after this thread holds the StubServer class monitor, so the
			// caller's next step always starts while the lock is held.
			synchronized (StubServer.class) {
				busy.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				// free is set before the monitor is released, so a true value means the two
				// seconds are already over.
				free.set(true);
			}
		}).start();
		busy.await();
		return free;
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the screen shows, hints of empty fields included. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field that has a hint is listed as its hint in brackets, so a blank field
			// with hint "PW" gives "[PW]". An empty field with no hint gives an empty string.
			out.add(t.getText().length() > 0 || t.getHint() == null ? t.getText().toString() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Walks the tree depth-first, so the texts come in view-tree order.
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Logs in from the launcher screen as a user does and returns the main screen. */
	public static com.eldeno.main.MainActivity login(String id, String pw) throws Exception {
		sDlg_login login = open(sDlg_login.class, null);
		type(login, com.welvivo.business.R.id.editName, id);
		type(login, com.welvivo.business.R.id.editPW, pw);
		click(login, com.welvivo.business.R.id.main_login_btn);
		// Waits for the login's own thread to start the next screen. peek leaves the intent in the
		// queue so next can take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, com.eldeno.main.MainActivity.class);
	}
}
