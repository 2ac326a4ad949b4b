/*
 * Exercises the employee register screen: its form checks, the photo taken from the album or the
 * camera and then cropped, and the online business list with paging, keyword query and
 * pull-to-refresh. It also covers the upload that stores the employee on StubServer. openRegister
 * registers MediaScanner and waits for the business list to be saved, and pickBusiness walks the
 * list screen and hands its pick back. cameraShot acts as a camera writing its file, and fill
 * types the form. A register needs a picked business, and the offline reopen relies on the list
 * file that openRegister waited for.
 */
package com.eldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldeno.basic.AutoListView;
import com.eldeno.basic.CSD;
import com.eldeno.dlg.CsDlg_all_business;
import com.eldeno.dlg.sDlg_register;
import com.welvivo.business.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import stubserver.StubServer;

/** Registering an employee, the register's photo, and picking a business online. */
public class RegisterTest extends AppTest {

	/** The host's media scanner, which the framework asks for a camera's output file: it answers with the same file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Ignores method and extras and answers with arg as a file Uri under EXTRA_STREAM; for
		 * example, arg /a/b.jpg becomes the file Uri of that path.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static sDlg_register openRegister() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		sDlg_register reg = open(sDlg_register.class, null);
		// Waits until the business list saved on storage contains BName12; registerFormChecks
		// later expects that state to survive an offline reopen.
		waitFor(() -> CSD.read_SD("Business_inf.txt").contains("BName12"));
		return reg;
	}

	/** Picks business row {@code row} (1-based) on the online list, as a user taps it. */
	static void pickBusiness(sDlg_register reg, int row) throws Exception {
		click(reg, R.id.sel_business_btn);
		CsDlg_all_business list = open(CsDlg_all_business.class, shadowOf(reg).peekNextStartedActivityForResult().intent);
		AutoListView lstv = list.findViewById(R.id.main_list);
		// Twelve adapter items are the header, ten rows and the footer, so the first page has
		// loaded. Position 0 is the header, which makes row 1-based, and row 3 gives B003 in the
		// register test.
		waitFor(() -> lstv.getAdapter().getCount() == 12);
		lstv.performItemClick(null, row, 0);
		handBack(reg, list);
	}

	static IntentForResult cameraShot(sDlg_register reg) throws Exception {
		click(reg, R.id.imageView_photo);
		IntentForResult camera = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes its picture where it was asked to
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40x40 JPEG at quality 90 to the EXTRA_OUTPUT path, as a camera app would, so
		// the screen finds a non-empty file.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result carries no data intent, so the picture exists only in the file written above.
		shadowOf(reg).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		return shadowOf(reg).getNextStartedActivityForResult();
	}

	/**
	 * The name and the first password are fixed, so any pw2 other than "pw" makes the two
	 * passwords differ.
	 */
	static void fill(sDlg_register reg, String id, String pno, String tel, String pw2) {
		type(reg, R.id.et_ENo, id);
		type(reg, R.id.et_EName, "赵六");
		type(reg, R.id.et_p_no, pno);
		type(reg, R.id.et_tel, tel);
		type(reg, R.id.et_pw1, "pw");
		type(reg, R.id.et_pw2, pw2);
	}

	@Test
	public void registerUploadsPhotoAndStoresEmployee() throws Exception {
		sDlg_register reg = openRegister();
		cameraShot(reg);
		pickBusiness(reg, 3);
		fill(reg, "E100", "110101199001011111", "13911112222", "pw");
		click(reg, R.id.main_reg_btn);
		waitFor(() -> "注册成功".equals(toast()));
		// Index 2 is the first row after the two seeded employees, the count that
		// registerFormChecks asserts after its failed upload.
		Map<String, String> e = StubServer.table("employee").get(2);
		assertEquals("E100", e.get("EID"));
		assertEquals("B003", e.get("BID"));
		// The photo was uploaded as employee_logo/E100.jpg. StubServer.file lowercases paths, so
		// letter case does not matter here.
		assertTrue(StubServer.file("/employee_logo/E100.jpg").length > 0);
		JSONObject inf = new JSONObject(CSD.read_SD_code("inf.txt"));
		assertEquals("E100", inf.getString("waiter_id"));
		assertEquals("13800000003", inf.getString("c_tel2"));
		click(reg, R.id.main_reg_btn);
		waitFor(() -> toast().startsWith("未上传数据或已有相同账号"));
	}

	@Test
	public void registerFormChecks() throws Exception {
		sDlg_register reg = openRegister();
		fill(reg, "E101", "110101199001011111", "13911112222", "pw");
		// No business has been picked yet, so the form counts as incomplete. The trailing space is
		// part of the message.
		click(reg, R.id.main_reg_btn);
		assertEquals("请输入完整信息！ ", toast());
		pickBusiness(reg, 1);
		fill(reg, "E101", "110101199001011111", "13911112222", "other");
		click(reg, R.id.main_reg_btn);
		assertEquals("两次请输入相同的密码 ", toast());
		// A 10-digit id, and then a 3-digit phone, each fail the same length check, which has one
		// message for both.
		fill(reg, "E101", "1101011990", "13911112222", "pw");
		click(reg, R.id.main_reg_btn);
		assertEquals("身份证号不是18位,或者电话不是11位", toast());
		fill(reg, "E101", "110101199001011111", "139", "pw");
		click(reg, R.id.main_reg_btn);
		assertEquals("身份证号不是18位,或者电话不是11位", toast());
		fill(reg, "E101", "110101199001011111", "13911112222", "pw");
		offline(() -> {
			click(reg, R.id.main_reg_btn);
			waitFor(() -> "上传失败，请重试！".equals(toast()));
		});
		assertEquals(2, StubServer.table("employee").size());
		// opened without a network, the screen keeps the business list it had
		offline(() -> {
			open(sDlg_register.class, null);
			waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		});
		assertTrue(CSD.read_SD("Business_inf.txt").contains("BName12"));
	}

	@Test
	public void photoFromAlbumOrCameraIsCroppedShownAndSaved() throws Exception {
		sDlg_register reg = openRegister();
		click(reg, R.id.imageView_local);
		IntentForResult album = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(reg).receiveResult(album.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra. That same Bitmap object must end up in
		// the face view and be written to logo.jpg.
		shadowOf(reg).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.face)).getDrawable()).getBitmap());
		File logo = LoginTest.eldeno("logo.jpg");
		assertTrue(logo.length() > 0);
		// the camera's picture goes to the crop too
		assertEquals(Uri.fromFile(logo), cameraShot(reg).intent.getData());
		assertTrue(LoginTest.eldeno("logo/logo.jpg").length() > 0);
	}

	@Test
	public void businessListPagesQueriesRefreshesAndReturnsPick() throws Exception {
		sDlg_register reg = openRegister();
		click(reg, R.id.sel_business_btn);
		CsDlg_all_business list = open(CsDlg_all_business.class, shadowOf(reg).peekNextStartedActivityForResult().intent);
		AutoListView lstv = list.findViewById(R.id.main_list);
		// header + 10 rows + footer, then the second page on scrolling to the end
		waitFor(() -> lstv.getAdapter().getCount() == 12);
		scrollToEnd(lstv);
		// Scrolling to the end loads page 1. StubServer serves ten businesses a page, so 14 items
		// means two more rows, or twelve businesses in all.
		waitFor(() -> lstv.getAdapter().getCount() == 14);
		// A third page would start at index 20, past the twelve rows, so the server answers Empty,
		// the footer shows the all-loaded text and the count stays at 14.
		scrollToEnd(lstv);
		assertTrue(texts(lstv).contains("已加载全部"));
		assertEquals(14, lstv.getAdapter().getCount());
		// keyword query
		click(list, R.id.iv_query);
		AlertDialog query = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) query.findViewById(R.id.txt)).setText("餐厅");
		query.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Five items are the header, three matching rows and the footer. StubServer matches the
		// keyword in either the name or the site.
		waitFor(() -> lstv.getAdapter().getCount() == 5);
		// pulling down past the header refreshes
		StubServer.table("business").get(0).put("BName", "第一餐厅");
		relayout(lstv);
		long t = 0;
		// A press at y 10 that is dragged to y 800 and released pulls the list 790 pixels down
		// past its header.
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lstv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
		waitFor(() -> lstv.getAdapter().getCount() == 6);
		// Position 1 is the first row, the renamed B001, since hits keep table order. The list
		// answers with result code 21, carrying its BID and tel2.
		lstv.performItemClick(null, 1, 0);
		assertEquals(21, shadowOf(list).getResultCode());
		Intent data = shadowOf(list).getResultIntent();
		assertEquals("B001", data.getStringExtra("BID"));
		assertEquals("13800000001", data.getStringExtra("tel2"));
		handBack(reg, list);
		assertEquals("第一餐厅", text(reg, R.id.tv_BName));
	}
}
