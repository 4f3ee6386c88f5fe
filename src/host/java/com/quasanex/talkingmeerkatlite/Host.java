/*
 * The app's start, not part of the app. Robolectric is the host here, and this class plays the
 * part that the system and the phone play, and no more: it brings up the stand-in server
 * (stubs/) with a placeholder frame archive for this screen, starts the launcher activity,
 * launches each activity that the app starts and hands results back, lets time pass on the main
 * looper, feeds the microphone from WAV files and gives each playback its length. It takes the
 * user's actions one per line and prints what the screen shows after each.
 */
package com.quasanex.talkingmeerkatlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortanor.core.BaseActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

public class Host {
	static final int SAMPLE_RATE = 44100;

	private final PrintStream out;
	final Microphone microphone = device();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private final Map<String, Long> files = new HashMap<>();
	private StandInServer server;
	private int registrations;

	public Host(PrintStream out) {
		this.out = out;
	}

	/** The microphone: it hands out what was spoken, else silence, at the pace of real time. */
	public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private short[] speech = new short[0];
		private int position;

		public synchronized void speak(short[] samples) {
			short[] rest = Arrays.copyOfRange(speech, position, speech.length + samples.length);
			System.arraycopy(samples, 0, rest, speech.length - position, samples.length);
			speech = rest;
			position = 0;
		}

		public synchronized boolean isQuiet() {
			return position >= speech.length;
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
			synchronized (this) {
				int spoken = Math.min(size, speech.length - position);
				System.arraycopy(speech, position, data, offset, spoken);
				Arrays.fill(data, offset + spoken, offset + size, (short) 0);
				position += spoken;
			}
			try {
				Thread.sleep(size * 1000L / SAMPLE_RATE);
			} catch (InterruptedException e) {
				// A microphone read is not cut short by an interrupt: the samples are there.
			}
			return size;
		}
	}

	/** The phone's part: a microphone to speak into, and playback as long as its file. */
	static Microphone device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(source), 0));
		Microphone microphone = new Microphone();
		ShadowAudioRecord.setSourceProvider(record -> microphone);
		return microphone;
	}

	/** A WAV file plays for its data's length; anything else, a raw resource included, for 1 s. */
	static int length(DataSource source) {
		try {
			Field path = DataSource.class.getDeclaredField("dataSource");
			path.setAccessible(true);
			byte[] wav = Files.readAllBytes(new File((String) path.get(source)).toPath());
			int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			return (int) ((wav.length - 44) * 1000L / byteRate);
		} catch (Exception notAWavFile) {
			return 1000;
		}
	}

	/** Reads a 16-bit PCM WAV file as 44100 Hz mono: its first channel, resampled. */
	static short[] readWav(File file) throws IOException {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int channels = 1, rate = SAMPLE_RATE;
		for (int chunk = 12; chunk + 8 <= wav.limit(); chunk += 8 + ((wav.getInt(chunk + 4) + 1) & ~1)) {
			String id = new String(wav.array(), chunk, 4, "US-ASCII");
			if (id.equals("fmt ")) {
				channels = wav.getShort(chunk + 10);
				rate = wav.getInt(chunk + 12);
			} else if (id.equals("data")) {
				int frames = Math.min(wav.getInt(chunk + 4), wav.limit() - chunk - 8) / 2 / channels;
				short[] samples = new short[(int) ((long) frames * SAMPLE_RATE / rate)];
				for (int i = 0; i < samples.length; i++) {
					samples[i] = wav.getShort(chunk + 8 + (int) ((long) i * rate / SAMPLE_RATE) * 2 * channels);
				}
				return samples;
			}
		}
		throw new IOException("no 16-bit PCM data in " + file);
	}

	/** The name of this screen's archive, as the app asks for it: width and height joined. */
	static String screenName() {
		DisplayMetrics dm = new DisplayMetrics();
		Context app = RuntimeEnvironment.getApplication();
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "" + dm.heightPixels;
	}

	/**
	 * Writes a frame archive with every frame that MeerkatResources lists: the art is missing, so
	 * each animation's frames are one placeholder, a disc in its own colour. The entries lie in a
	 * folder, which the app flattens.
	 */
	static void writeFrames(File zip, int width, int height) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < MeerkatResources.ANIMATIONS.length; i++) {
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(new Color(0x203020));
				g.fillRect(0, 0, width, height);
				g.setColor(Color.getHSBColor(i / 11f, 0.8f, 0.9f));
				int d = Math.min(width, height) * 2 / 3;
				g.fillOval((width - d) / 2, (height - d) / 2, d, d);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(image, "jpg", jpeg);
				for (String path : MeerkatResources.createAnimationFromResource(
						MeerkatResources.ANIMATIONS_NAME[i], MeerkatResources.ANIMATIONS[i])) {
					out.putNextEntry(new ZipEntry("frames/" + new File(path).getName()));
					out.write(jpeg.toByteArray());
				}
			}
		}
	}

	/** Brings up the stand-in server with frames for this screen, then starts the launcher activity. */
	public void start(File folder) throws Exception {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		writeFrames(new File(folder, screenName() + ".zip"), dm.widthPixels, dm.heightPixels);
		serve(folder);
		launch(launcher(), -1);
		report();
	}

	/** The manifest's launcher intent. */
	static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	StandInServer serve(File folder) throws IOException {
		return server = new StandInServer(folder, 80);
	}

	ActivityController<? extends Activity> top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Starts an activity as the system would: the one below pauses, and stops once it is hidden. */
	void launch(Intent intent, int requestCode) throws ClassNotFoundException {
		ActivityController<? extends Activity> below = top();
		if (below != null) {
			below.pause();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
		stack.add(next);
		requestCodes.put(next.get(), requestCode);
		if (below != null) {
			below.stop();
		}
	}

	/** Launches what the activities started and closes what finished, until nothing changes. */
	void settle() throws Exception {
		for (boolean changed = true; changed;) {
			changed = false;
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
				IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
				if (started != null) {
					changed = true;
					out.println("  intent started: " + started.intent);
					if (started.intent.getComponent() != null) {
						launch(started.intent, started.requestCode);
					}
				}
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
				if (c.get().isFinishing()) {
					changed = true;
					close(c);
				}
			}
		}
	}

	/** Ends a finished activity; the one below gets its result and comes back to the front. */
	private void close(ActivityController<? extends Activity> c) {
		Activity finished = c.get();
		boolean front = c == top();
		stack.remove(c);
		if (front) {
			c.pause();
			ActivityController<? extends Activity> back = top();
			int requestCode = requestCodes.get(finished);
			if (back != null) {
				if (requestCode >= 0) {
					shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
				}
				back.restart().resume();
			}
			c.stop();
		}
		c.destroy();
		requestCodes.remove(finished);
		out.println("  closed: " + finished.getClass().getSimpleName() + (stack.isEmpty() ? "; the app is closed" : ""));
	}

	/** Lets ms pass on the main looper in step with real time, which the threads keep. */
	public void pass(long ms) throws Exception {
		for (long t = 0; t < ms; t += 10) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			settle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Performs one action line, then prints what the screen shows. */
	public void act(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 2);
		if (words[0].isEmpty() || words[0].startsWith("#")) {
			return;
		}
		out.println("> " + line.trim());
		String arg = words.length > 1 ? words[1] : "";
		Activity activity = top() == null ? null : top().get();
		if (activity == null) {
			out.println("  the app is closed");
			return;
		}
		switch (words[0]) {
		case "press":
			press(activity, arg);
			break;
		case "fling":
			fling(activity.findViewById(R.id.btnHit1));
			break;
		case "back":
			back(activity);
			break;
		case "menu":
			shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
			break;
		case "speak":
			microphone.speak(readWav(new File(arg)));
			while (!microphone.isQuiet()) {
				pass(50);
			}
			break;
		case "wait":
			pass(Long.parseLong(arg));
			break;
		case "screenshot":
			screenshot(activity, new File(arg));
			break;
		default:
			out.println("  unknown action; known: press <id or word>, fling, back, menu <id>, speak <wav>, "
					+ "wait <ms>, screenshot <png>");
		}
		pass(0);
		report();
	}

	/** Clicks a setting by its key, or a view of the open dialog or the screen by id or by its words. */
	private void press(Activity activity, String name) {
		Dialog dialog = dialog();
		if (dialog == null && activity instanceof PreferenceActivity
				&& ((PreferenceActivity) activity).findPreference(name) != null) {
			PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
			for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
				if (screen.getRootAdapter().getItem(i) == screen.findPreference(name)) {
					screen.onItemClick(null, null, i, 0);
				}
			}
			return;
		}
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		View view = id != 0 ? root.findViewById(id) : null;
		for (TextView text : texts(root, new ArrayList<>())) {
			view = view == null && text.getText().toString().equalsIgnoreCase(name) ? text : view;
		}
		if (view != null) {
			view.performClick();
		} else {
			out.println("  nothing to press named " + name);
		}
	}

	/** The shown views with words in the tree under view, in order. */
	private static List<TextView> texts(View view, List<TextView> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}

	/** A quick swipe from left to right across the view. */
	static void fling(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float[] xs = { view.getWidth() * 0.1f, view.getWidth() * 0.5f, view.getWidth() * 0.9f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], xs[i], y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private void back(Activity activity) {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * Saves the screen as the phone shows it: Robolectric draws nothing, so backgrounds, words and
	 * the animation's current frame are painted here, an open dialog on top.
	 */
	private void screenshot(Activity activity, File file) throws IOException {
		View screen = activity.getWindow().getDecorView();
		BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		paint(g, screen, 0, 0);
		if (dialog() != null) {
			View window = dialog().getWindow().getDecorView();
			int x = (screen.getWidth() - window.getWidth()) / 2, y = (screen.getHeight() - window.getHeight()) / 2;
			g.setColor(Color.WHITE);
			g.fillRect(x, y, window.getWidth(), window.getHeight());
			paint(g, window, x - window.getLeft(), y - window.getTop());
		}
		ImageIO.write(image, "png", file);
		out.println("  screenshot: " + file.getAbsolutePath());
	}

	private static void paint(Graphics2D g, View view, int left, int top) throws IOException {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int x = left + view.getLeft(), y = top + view.getTop(), w = view.getWidth(), h = view.getHeight();
		Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
		if (background instanceof ColorDrawable) {
			g.setColor(new Color(((ColorDrawable) background).getColor(), true));
			g.fillRect(x, y, w, h);
		} else if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
			g.setColor(new Color(((GradientDrawable) background).getColor().getColorForState(view.getDrawableState(), 0), true));
			g.fillRect(x, y, w, h);
		}
		if (view.getId() == R.id.imgAnimation) {
			String path = frame((TalkingNewActivity) view.getContext());
			File frame = path == null ? null : new File(path);
			if (frame != null && frame.isFile()) {
				g.drawImage(ImageIO.read(frame), x, y, null);
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			g.setColor(new Color(((TextView) view).getCurrentTextColor(), true));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, (int) ((TextView) view).getTextSize()));
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(text, x + Math.max(0, (w - metrics.stringWidth(text)) / 2), y + (h + metrics.getAscent()) / 2 - 2);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			paint(g, ((ViewGroup) view).getChildAt(i), x - view.getScrollX(), y - view.getScrollY());
		}
	}

	/** The path of the frame that the animation shows now, or null before any animation. */
	private static String frame(TalkingNewActivity meerkat) {
		String[] frames = meerkat.CurrentAnimation;
		return frames == null ? null : frames[Math.min(meerkat.currentFrame, frames.length - 1)];
	}

	/** Prints the activity, an open dialog's words, the animation, the sound and new files. */
	void report() throws Exception {
		Activity activity = top() == null ? null : top().get();
		if (activity != null) {
			out.println("  activity: " + activity.getClass().getSimpleName());
		}
		if (dialog() != null) {
			List<String> words = new ArrayList<>();
			for (TextView text : texts(dialog().getWindow().getDecorView(), new ArrayList<>())) {
				words.add(text.getText().toString());
			}
			out.println("  dialog: " + String.join(" | ", words));
		}
		if (activity instanceof TalkingNewActivity) {
			TalkingNewActivity meerkat = (TalkingNewActivity) activity;
			if (frame(meerkat) != null && meerkat.imgAnimation.isShown()) {
				out.println("  animation: action " + meerkat.currentAction + ", frame " + frame(meerkat));
			}
			Field field = BaseActivity.class.getDeclaredField("mp3");
			field.setAccessible(true);
			MediaPlayer player = (MediaPlayer) field.get(meerkat);
			ShadowMediaPlayer sound = player == null ? null : shadowOf(player);
			if (sound != null && sound.getState() == ShadowMediaPlayer.State.STARTED) {
				out.println("  sound: " + (sound.getSourceResId() != 0
						? activity.getResources().getResourceEntryName(sound.getSourceResId()) : "recording")
						+ (player.isLooping() ? ", looping" : ""));
			}
		}
		if (server != null) {
			for (; registrations < server.getRegistrations().size(); registrations++) {
				out.println("  server got registration: " + server.getRegistrations().get(registrations));
			}
		}
		written(Environment.getExternalStorageDirectory());
	}

	private void written(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			Long stamp = file.lastModified() * 31 + file.length();
			if (!stamp.equals(files.put(file.getPath(), stamp))) {
				out.println("  written: " + file + " (" + file.length() + " bytes)");
			}
			return;
		}
		Arrays.sort(children);
		int shown = 0;
		for (File child : children) {
			// A folder of frames is told in one line.
			if (child.getName().endsWith(".jpg") && !files.containsKey(child.getPath())) {
				files.put(child.getPath(), 0L);
				shown++;
			} else if (!child.getName().endsWith(".jpg")) {
				written(child);
			}
		}
		if (shown > 0) {
			out.println("  written: " + shown + " frames in " + file);
		}
	}

	/** Closes every activity, last first, and the stand-in server. */
	public void close() throws Exception {
		while (top() != null) {
			top().get().finish();
			settle();
		}
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
