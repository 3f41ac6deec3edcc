/*
 * Drives start-up under Robolectric with a lowered installed version, so the update dialog appears
 * every time. The test presses its negative button once and its positive button twice, first with
 * storage mounted and then unmounted, and each time follows the welcome screen on to the main
 * screen. A second test cuts one host at a time and checks that start-up still reaches the main
 * screen. updateDialog waits for the dialog and checks its texts before any button is pressed.
 */
package com.garritia.qqxhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.garritia.qqxhb.activity.MainActivity;
import com.garritia.qqxhb.activity.WelcomeActivity;
import com.garritia.qqxhb.core.base.BaseConstant;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Start-up with an installed version other than the server's: the update dialog, and both of its
 * buttons going on to the main screen.
 */
public class StartupTest extends AppTest {

	@Test
	public void otherVersionAsksToUpdate() {
		// This must be set before WelcomeActivity starts, since the version is compared during
		// start-up. The shadow's mutable package info changes what the package manager reports for
		// this package.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";

		WelcomeActivity welcome = start(WelcomeActivity.class);
		AlertDialog dialog = updateDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		follow(welcome, MainActivity.class);

		// "更新": the package is downloaded, fails the signature check, is deleted, start-up goes on
		File apk = new File(BaseConstant.FILE_PATH + "/download/qqxhb.apk");
		// Removed beforehand so that a package left by an earlier run can't make
		// assertFalse(apk.exists()) fail.
		apk.delete();
		welcome = start(WelcomeActivity.class);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog appears only after the click is handled, so the test polls for it
		// instead of reading it at once.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载", shadowOf(progress).getTitle());
		follow(welcome, MainActivity.class);
		assertFalse(progress.isShowing());
		assertTrue(new File(BaseConstant.FILE_PATH + "/download").isDirectory());
		assertFalse(apk.exists());

		// "更新" with external storage gone: the download can't be saved, start-up goes on.
		new File(BaseConstant.FILE_PATH + "/download").delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		welcome = start(WelcomeActivity.class);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
		follow(welcome, MainActivity.class);
		assertFalse(saving.isShowing());
	}

	@Test
	public void failedRequestsStillStart() {
		// Without the version, start-up goes on as with the same version.
		offline("update.example");
		follow(start(WelcomeActivity.class), MainActivity.class);
		// Without the first news page, the main screen opens and the failure is told.
		online();
		offline("server.example");
		follow(start(WelcomeActivity.class), MainActivity.class);
		assertTrue(ShadowToast.showedToast("网络连接失败"));
	}

	private static AlertDialog updateDialog() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		assertEquals("发现新版本,是否更新?", shadowOf(dialog).getMessage());
		assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		return dialog;
	}
}
