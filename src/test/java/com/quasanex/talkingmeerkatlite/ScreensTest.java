/*
 * Checks the screens around the main one and its layout: the splash and its timing, button
 * geometry, and the help, buy, settings and exit paths. Most tests start a main screen whose
 * frames count as downloaded; the splash tests build the splash alone with Robolectric and move
 * the main looper's clock by hand.
 */
package com.quasanex.talkingmeerkatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	final AppRun run = new AppRun();

	@After
	public void close() throws Exception {
		run.host.close();
	}

	@Test
	public void theSplashComputesTheFramePathsAndOpensTheMainScreenAfterThreeSeconds() {
		Intent launcher = Host.launcher();
		// The launcher intent must resolve to Splash; 2.9 s in nothing has started, and at 3.0 s
		// the main screen opens and the splash finishes.
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(TalkingNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		String pictures = Environment.getExternalStorageDirectory() + MeerkatResources.PICTURE_PATH;
		// Eleven animations, each with its own step from index to file number: index 33 of
		// animation 0 is frame 099 and index 25 of animation 2 is frame 050 (steps of 3 and 2),
		// while index 50 of animation 5 is frame 200 (step 4).
		assertEquals(11, MeerkatResources.listAnimation.length);
		assertEquals(pictures + "/shot01_000.jpg", MeerkatResources.listAnimation[0][0]);
		assertEquals(pictures + "/shot01_099.jpg", MeerkatResources.listAnimation[0][33]);
		assertEquals(pictures + "/shot06_200.jpg", MeerkatResources.listAnimation[5][50]);
		assertEquals(pictures + "/shot03_050.jpg", MeerkatResources.listAnimation[2][25]);
	}

	@Test
	public void aSplashRecreatedByRotationOpensTheMainScreenOnce() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, Host.launcher()).setup();
		// Recreating the splash, as a rotation does, must leave one pending start:
		// getNextStartedActivity removes the intent it returns, so the null below proves only one
		// main screen was started.
		splash.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(TalkingNewActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void initControlLaysTheButtonsOutFromTheBackgroundsGeometry() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		run.host.pass(0);
		// 75 px of a 1280 x 800 background, scaled to a 320 x 470 screen at 160 dpi: squares of 44.
		View help = main.findViewById(R.id.btnHelp);
		assertEquals(44, help.getWidth());
		assertEquals(44, help.getHeight());
		assertEquals(5, help.getLeft());
		assertEquals(55, help.getTop());
		View hit = main.findViewById(R.id.btnHit);
		assertEquals(75, hit.getWidth());
		assertEquals(70, hit.getHeight());
		assertEquals(88, hit.getTop());
		// The paired bottoms keep each row of two buttons on one line, and the lowest row ends 10
		// px above the 470 px screen's bottom.
		assertEquals(main.findViewById(R.id.btnSleep).getBottom(), main.findViewById(R.id.btnDanger).getBottom());
		assertEquals(main.findViewById(R.id.btnFood).getBottom(), main.findViewById(R.id.btnPlay).getBottom());
		assertEquals(main.findViewById(R.id.btnLick).getBottom(), main.findViewById(R.id.btnSniff).getBottom());
		assertEquals(470 - 10, main.findViewById(R.id.btnDanger).getBottom());
	}

	@Test
	public void helpButtonAndAboutOpenTheHelpDialogAndExitClosesIt() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		main.findViewById(R.id.btnHelp).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.exit).performClick();
		assertFalse(help.isShowing());

		shadowOf(main).clickMenuItem(R.id.about);
		// About must build a new dialog rather than reshow the closed help one, with its own exit
		// control shown.
		assertNotSame(help, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.exit).isShown());
	}

	@Test
	public void buyOpensTheFullVersionInTheMarket() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		main.findViewById(R.id.btnBuy).performClick();
		// Buy starts a view intent whose data names the full version's package in the store.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.quasanex.talkingmeerkat", market.getDataString());
	}

	@Test
	public void settingsChangedOnTheSettingsScreenApplyBackOnTheMainScreen() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		// host.act takes text commands: press names a control or preference by its id or key, and
		// back leaves the top screen.
		run.host.act("press btnSetting");
		TalkingSetting setting = (TalkingSetting) run.host.top().get();
		for (String key : new String[] { "sound", "violence", "listen_longer", "frame_speed" }) {
			assertEquals(key, setting.findPreference(key).getKey());
		}
		// Violence starts ticked, so its press stores false, as checked next.
		assertTrue(((CheckBoxPreference) setting.findPreference("violence")).isChecked());
		run.host.act("press violence");
		run.host.act("press sound");
		assertFalse(run.settings.getBoolean("violence", true));
		run.host.act("back");
		assertSame(main, run.host.top().get());

		// With violence off, hit prints no action 4; with sound off, sniff still animates as
		// action 7 but no sound line is printed.
		run.host.act("press btnHit");
		assertFalse(run.printed.toString().contains("action 4"));
		run.host.act("press btnSniff");
		assertTrue(run.printed.toString().contains("animation: action 7"));
		assertFalse(run.printed.toString().contains("sound:"));
	}

	@Test
	public void theBackKeyAsksBeforeExitingCancelStaysOkCloses() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit), shadowOf(ask).getMessage());
		// Cancel only dismisses the question and the main screen stays; OK on a second question
		// finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run.host.pass(0);
		assertFalse(main.isFinishing());
		assertFalse(ask.isShowing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.host.pass(0);
		assertTrue(main.isFinishing());
	}
}
