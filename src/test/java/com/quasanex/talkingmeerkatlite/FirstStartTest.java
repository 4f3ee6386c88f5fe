/*
 * Drives the app's first start against a local HTTP server that serves frame archives from a
 * temporary folder and records device registration forms, then the two ways that start can end in
 * an error. Each test builds its own AppRun, so printed output and settings belong to that test,
 * and closes its host afterwards.
 */
package com.quasanex.talkingmeerkatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	final AppRun run = new AppRun();

	@Rule
	public TemporaryFolder archives = new TemporaryFolder();

	@After
	public void close() throws Exception {
		run.host.close();
	}

	/**
	 * Waits for an alert that is not a ProgressDialog, because ProgressDialog is itself an
	 * AlertDialog and the download's progress dialog would otherwise match first; then checks the
	 * message and returns the dialog for a button click.
	 */
	private AlertDialog alertSaying(String message) throws Exception {
		run.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartRegistersDownloadsAndAnimatesAndLaterStartsSkipTheDownload() throws Exception {
		Host.writeFrames(new File(archives.getRoot(), Host.screenName() + ".zip"), 16, 16);
		StandInServer server = run.host.serve(archives.getRoot());
		TalkingNewActivity main = run.start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// isLoadResource turning true marks the download as done.
		run.await(() -> run.settings.getBoolean("isLoadResource", false));

		File pictures = new File(Environment.getExternalStorageDirectory() + MeerkatResources.PICTURE_PATH);
		assertTrue(new File(pictures, "shot11_090.jpg").isFile());
		// Frames land directly in the pictures folder: shot11_090.jpg is there and nothing named
		// frames exists beside it.
		assertFalse(new File(pictures, "frames").exists());
		assertEquals(View.VISIBLE, main.imgAnimation.getVisibility());
		assertSame(MeerkatResources.listAnimation[0], main.CurrentAnimation);
		int frame = main.currentFrame;
		run.host.pass(300);
		assertNotEquals(frame, main.currentFrame);
		assertTrue(main.threadListenUserTalk.isAlive());
		assertTrue(run.printed.toString().contains("mobi.vserv.android.adengine.VservAdManager"));

		// The server fills the form into a LinkedHashMap in body order, so this list checks the
		// order in which the app posted its fields, not just their names.
		Map<String, String> form = server.getRegistrations().get(0);
		DisplayMetrics dm = main.getResources().getDisplayMetrics();
		assertEquals(List.of("deviceid", "androidversion", "width", "height", "dpi", "app_name", "app_version"),
				List.copyOf(form.keySet()));
		assertEquals(String.valueOf(dm.widthPixels), form.get("width"));
		assertEquals(String.valueOf(dm.heightPixels), form.get("height"));

		// The settings written above outlive the closed host, so the second start must neither
		// download nor register again, and the count stays at 1.
		run.host.close();
		TalkingNewActivity again = run.start();
		run.host.pass(300);
		assertEquals(1, server.getRegistrations().size());
		assertEquals(View.VISIBLE, again.imgAnimation.getVisibility());
	}

	@Test
	public void leavingAndComingBackDuringTheDownloadStartsNoSecondOne() throws Exception {
		Host.writeFrames(new File(archives.getRoot(), Host.screenName() + ".zip"), 16, 16);
		StandInServer server = run.host.serve(archives.getRoot());
		run.start();
		// Pausing, stopping, restarting and resuming the main screen mid-download must not start a
		// second run: one registration after the download and 500 ms more shows only one happened.
		run.host.top().pause().stop();
		run.host.top().restart().resume();
		run.await(() -> run.settings.getBoolean("isLoadResource", false));
		run.host.pass(500);
		assertEquals(1, server.getRegistrations().size());
	}

	@Test
	public void withNoArchiveForThisScreenTheDownloadFailsAndOkCloses() throws Exception {
		// The served folder is empty, so the archive request gets the server's 404 and the app
		// shows its download error.
		run.host.serve(archives.getRoot());
		TalkingNewActivity main = run.start();
		alertSaying("Error when downloading data.Please check the internet connection and try again!")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.host.pass(0);
		assertTrue(main.isFinishing());
		// The default here is true, so a false result means isLoadResource is stored as false, not
		// merely absent.
		assertFalse(run.settings.getBoolean("isLoadResource", true));
	}

	@Test
	public void withNoNetworkItAsksToCheckTheConnectionAndOkCloses() throws Exception {
		// Both mobile and Wi-Fi are reported disconnected, so the app sees no usable network and
		// shows a message different from the download error above.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(run.app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, State.DISCONNECTED));
		}
		TalkingNewActivity main = run.start();
		alertSaying("Please check Internet Connection and try Again!")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.host.pass(0);
		assertTrue(main.isFinishing());
	}
}
