/*
 * Makes each subclass activity full-screen and lays out its views by scaling pixel positions,
 * designed against a 1280x800 pixel background, to the current screen. Subclasses call initControl
 * first to fill dpi, screenPx and the two scale factors, then call SettingLayout. SettingLayout
 * converts a PositionPx to dp, multiplies it by those factors and applies it as RelativeLayout
 * params. Audio goes through the shared mp3 field, which each startMediaPlayer call replaces and
 * which stopMedia and onDestroy stop. The back key, the options menu and the progress helpers show
 * dialogs, and the progress dialog is kept in the dialog field until closeProgressBar dismisses
 * it.
 */
package com.dortanor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quasanex.talkingmeerkatlite.HelpDialog;
import com.quasanex.talkingmeerkatlite.R;

public class BaseActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {
	protected PositionPx[] buttonParams;
	protected SizeDp backgroundDp;
	protected SizeDp screenDp;
	/**
	 * Design size of the background artwork in pixels; every PositionPx passed to SettingLayout is
	 * measured against this size.
	 */
	protected SizePx backgroundPx = new SizePx(1280f, 800f);
	protected SizePx screenPx;
	protected MediaPlayer mp3;
	/**
	 * Both factors stay at 1 until initControl replaces them, so SettingLayout called earlier
	 * applies no scaling.
	 */
	protected float scaleWidth = 1f;
	protected float scaleHeight = 1f;
	protected Button[] buttons;
	protected int dpi;
	protected int[][] propertiesButton;
	protected int[][] propertiesValue;
	
	protected int displayWidth = 0;
	protected boolean isPlayMusic = true;
	protected boolean isLoopingAnimal=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses should call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The two numbers are joined with no separator, so a 480x800 screen gives "480800".
	 */
	protected String getDeviceInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.widthPixels) + String.valueOf(dm.heightPixels);
	}

	/**
	 * Width and height come from the scaled dp size and the margins from its four edges, each
	 * truncated by the int cast. Each rule is added with no anchor view, and a null rule array
	 * adds none.
	 */
	protected void SettingLayout(View v, PositionPx px, int dpi, int[] rule) {
		PositionDp positionDp = px.convertToDp(dpi);
		positionDp = positionDp.scale(scaleWidth, scaleHeight);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				(int) positionDp.getSize().getWidth(), (int) positionDp
						.getSize().getHeight());
		buttonParams.setMargins((int) positionDp.getLeft(), (int) positionDp
				.getTop(), (int) positionDp.getRight(), (int) positionDp
				.getBottom());

		if (rule != null) {
			for (int i = 0, arrayLength = rule.length; i < arrayLength; i++) {
				buttonParams.addRule(rule[i]);
			}
		}
		v.setLayoutParams(buttonParams);
	}

	/**
	 * Same as the overload above, but the size is nudged by the raw pixel width of the screen, and
	 * values pairs each rule with an anchor id. screenPx must already be set by initControl, and
	 * values must be non-null and at least as long as rule whenever rule is non-null.
	 */
	protected void SettingLayout(View v, PositionPx px, int dpi, int[] rule,
			int[] values) {
		PositionDp positionDp = px.convertToDp(dpi);

		positionDp = positionDp.scale(scaleWidth, scaleHeight);
		
		RelativeLayout.LayoutParams buttonParams;
		// Example: a screen 240 px wide takes this branch and 600 px takes the next, each moving
		// width, height, top and bottom by 2. A screen 480 px wide takes the last branch
		// unchanged.
		if(screenPx.getWidth()<=240)
		{
			buttonParams = new RelativeLayout.LayoutParams(
					(int) positionDp.getSize().getWidth()-2, (int) positionDp
							.getSize().getHeight()-2);
			buttonParams.setMargins((int) positionDp.getLeft(), ((int) positionDp
					.getTop())-2, (int) positionDp.getRight(), (int) positionDp
					.getBottom()-2);
		}
		else if(screenPx.getWidth()>=600)
		{
			buttonParams = new RelativeLayout.LayoutParams(
					(int) positionDp.getSize().getWidth()+2, (int) positionDp
							.getSize().getHeight()+2);
			buttonParams.setMargins((int) positionDp.getLeft(), ((int) positionDp
					.getTop())+2, (int) positionDp.getRight(), (int) positionDp
					.getBottom()+2);
		}
		else
		{
			buttonParams = new RelativeLayout.LayoutParams(
					(int) positionDp.getSize().getWidth(), (int) positionDp
							.getSize().getHeight());
			buttonParams.setMargins((int) positionDp.getLeft(), ((int) positionDp
					.getTop()), (int) positionDp.getRight(), (int) positionDp
					.getBottom());
		}
		

		if (rule != null) {
			for (int i = 0, arrayLength = rule.length; i < arrayLength; i++) {
				// -1 marks a rule that takes no anchor; any other value is passed as the id of the
				// view the rule refers to.
				if (values[i] != -1) {
					buttonParams.addRule(rule[i], values[i]);
				} else {
					buttonParams.addRule(rule[i]);
				}
			}
		}

		v.setLayoutParams(buttonParams);
	}

	protected int getDPI() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	/**
	 * Must run before the view layout calls, because both SettingLayout overloads read the fields
	 * set here.
	 */
	protected void initControl() {
		dpi = getDPI();
		backgroundDp = backgroundPx.convertToDP(dpi);

		// Define Screen DP
		Display display = getWindowManager().getDefaultDisplay();
		screenPx = new SizePx(display.getWidth(), display.getHeight());
		displayWidth = display.getWidth();
		screenDp = screenPx.convertToDP(dpi);
		// Example: a screen of 640 dp width against a background of 1280 dp width gives scaleWidth
		// 0.5, which halves every position passed to SettingLayout.
		scaleWidth = screenDp.getWidth() / backgroundDp.getWidth();
		scaleHeight = screenDp.getHeight() / backgroundDp.getHeight();

	}

	protected void initData() {
	}

	protected void initResource() {
	}

	/**
	 * The previous player is stopped and released only while it is still playing; any exception
	 * there is swallowed, so a new player is created in every case.
	 */
	protected void startMediaPlayer(int mediaId) {
		try {
			if (mp3 != null && mp3.isPlaying()) {
				mp3.stop();
				mp3.release();
			}
		} catch (Exception ex) {

		}

		mp3 = MediaPlayer.create(this, mediaId);
		// Registering this activity lets onCompletion release the player when a non-looping clip
		// reaches its end.
		mp3.setOnCompletionListener(this);
		mp3.setLooping(false);
		mp3.start();
	}

	/**
	 * With isLooping true the clip keeps restarting, so it ends only through stopMedia or a later
	 * startMediaPlayer call.
	 */
	protected void startMediaPlayer(int mediaId, boolean isLooping) {
		try {
			if (mp3 != null && mp3.isPlaying()) {
				mp3.stop();
				mp3.release();
			}
		} catch (Exception ex) {

		}

		mp3 = MediaPlayer.create(this, mediaId);
		mp3.setOnCompletionListener(this);
		mp3.setLooping(isLooping);
		mp3.start();
	}

	/**
	 * The mp3 field still refers to the player after release; any exception, such as one from a
	 * player released earlier, is only printed.
	 */
	protected void stopMedia() {
		try {
			if (mp3 != null && mp3.isPlaying()) {
				mp3.stop();
				mp3.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Releases the player that finished, which is the same object still held in mp3.
	 */
	public void onCompletion(MediaPlayer mp) {

		try {

			mp.release();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public void onClick(View v) {

	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meu, menu);

		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.about:
			showHelpDialog();
			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback so audio does not go on after the activity is gone.
		stopMedia();
	}

	protected void showConfirmExitDialog(String mess) {
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setMessage(mess);
		al.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					// Confirming stops audio before finishing; the negative button below only
					// closes the dialog.
					public void onClick(DialogInterface arg0, int arg1) {
						stopMedia();
						finish();
					}

				});

		al.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}

				});
		al.show();
	}

	protected void showHelpDialog() {
		HelpDialog helpDialog=new HelpDialog(this);
		helpDialog.Show(); 
	}

	/**
	 * The back key shows an exit confirmation instead of leaving at once; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.exit);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							stopMedia();
							finish();
						}
					});
			
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(

			) {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});

			AlertDialog dialog = builder.create();

			dialog.show();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Because super.onKeyDown is not called for the back key, the default back handling is not
		// started and the activity stays until OK is pressed.
		return false;
	}

	protected void showMessage(String mess,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder al = new AlertDialog.Builder(this);
		al.setMessage(mess);
		// With a null listener the Ok button only closes the dialog.
		if (listener != null) {
			al.setPositiveButton("Ok", listener);
		} else {
			al.setPositiveButton("Ok", null);
		}
		al.create().show();

	}

	/**
	 * The single progress dialog shared by all ShowProgressBar overloads and closeProgressBar.
	 */
	public ProgressDialog dialog = null;

	public void ShowProgressBar() {
		// ProgressDialog.show already displays the dialog. Each call here replaces the field, so
		// closeProgressBar dismisses only the latest one.
		dialog = ProgressDialog.show(BaseActivity.this, "Karaoke",
				"Please wait...");
		dialog.show();
	}

	public void ShowProgressBar(Context con) {
		dialog = ProgressDialog.show(con, "Karaoke", "Please wait...");
		dialog.show();
	}

	public void ShowProgressBar(Context con, String message) {
		// A dialog is created only when none exists, using message as its title. Later calls reuse
		// it whatever con and message are, and show it again if it is hidden.
		if (dialog == null) {
			dialog = ProgressDialog.show(con, message, "Please wait...");

		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeProgressBar() {
		// The field is not cleared, so the third ShowProgressBar overload later shows this same
		// dialog again.
		if (dialog != null)
			dialog.dismiss();
	}
}
