package com.quasanex.talkingmeerkatlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The app started as its users start it, through the host; what the host printed is kept. */
class AppRun {
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final Host host = new Host(new PrintStream(printed, true));
	final Context app = RuntimeEnvironment.getApplication();
	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	/** Starts the app from its launcher intent and lets the splash pass; returns the main screen. */
	TalkingNewActivity start() throws Exception {
		host.launch(Host.launcher(), -1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		host.settle();
		return (TalkingNewActivity) host.top().get();
	}

	/** The main screen of an app whose frames were downloaded on an earlier start. */
	TalkingNewActivity startDownloaded() throws Exception {
		settings.edit().putBoolean("isLoadResource", true).commit();
		return start();
	}

	/** Lets time pass until done, at most ten seconds. */
	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			host.pass(50);
		}
	}
}
