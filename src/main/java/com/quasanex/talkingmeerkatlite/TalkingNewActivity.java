/*
 * Runs an interactive animated character screen: it listens on the microphone, detects speech by
 * average loudness, raises the speech's pitch through SoundTouch, writes it as a WAV file and
 * plays it back with a talking animation before listening again. Buttons and a fling on btnHit1
 * start other action animations with sound clips. After a one-shot animation ends, handlers reset
 * to the standby loop and restart listening, and a 30-second check plays a bored action when
 * nothing happened. Frames are decoded from file paths in MeerkatResources.listAnimation and drawn
 * on a SurfaceView by a runnable that reposts itself through handleChangeBackground. Until a
 * download thread has fetched and unzipped the resources, a flag stored in shared preferences
 * keeps audio off and the surface hidden, while ad views are reloaded on a five-minute cycle.
 */
package com.quasanex.talkingmeerkatlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnenex.service.RegistDeviceUtils;
import com.dortanor.core.BaseActivity;
import com.dortanor.core.PositionDp;
import com.dortanor.core.PositionPx;
import com.dortanor.core.SizePx;
import com.dortanor.core.soundtouchjni.SoundTouch;
import com.millennialmedia.android.MMAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mobi.vserv.android.adengine.VservAdManager;

/**
 * Acts as its own click listener for the buttons and the full-screen ad view, as the MMAdView
 * listener, and as a SurfaceHolder callback whose three methods are left empty.
 */
public class TalkingNewActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener,
		SurfaceHolder.Callback, MMAdView.MMAdListener {
	/**
	 * Action ids index MUSICS, ANIMATIONS_NAME and MeerkatResources.listAnimation, so each id must
	 * stay below eleven; onClick uses -1 for "no animation".
	 */
	protected static int ACTION_00_STANDBY = 0;
	protected static int ACTION_01_BORED = 1;
	protected static int ACTION_02_TALKING = 2;
	protected static int ACTION_03_SLAP = 3;
	protected static int ACTION_04_KNOCKDOWN = 4;
	protected static int ACTION_05_PLAY = 5;
	protected static int ACTION_06_STROKE = 6;
	protected static int ACTION_07_SNIFF = 7;
	protected static int ACTION_08_LICK = 8;
	protected static int ACTION_09_SLEEP = 9;
	protected static int ACTION_10_HIDING = 10;

	// Number of quiet reads to wait before stopping in "listen longer" mode
	protected static int LONG_TIME_TO_LISTEN = 10;
	/**
	 * Eleven entries, matching the eleven action ids by position, like ANIMATIONS_NAME below.
	 */
	public static int[] ANIMATIONS = new int[] { 100, 150, 50, 75, 100, 203, 99,
			173, 150, 110, 91 };
	public static String[] ANIMATIONS_NAME = new String[] { "shot01_",
			"shot02_", "shot03_", "shot04_", "shot05_", "shot06_", "shot07_",
			"shot08_", "shot09_", "shot10_", "shot11_" };
	/**
	 * A 0 entry means "no clip": playAnimationWithAudio skips it, so standby and talking play no
	 * resource sound, and talking uses the recorded file instead.
	 */
	protected int[] MUSICS = new int[] { 0, R.raw.quietyawn, 0, R.raw.slap,
			R.raw.hit, R.raw.startdance, R.raw.stroke, R.raw.sniff,
			R.raw.holedive, R.raw.snoring, R.raw.lionroar_warning };

	private static final String URL_DOWNLOAD_FULL_VERSION = "market://details?id=com.quasanex.talkingmeerkat";

	static {
		// Runs once, when the class is first initialized; if the native library cannot be found,
		// class loading fails with UnsatisfiedLinkError before any instance exists.
		System.loadLibrary("hello-jni");
	}

	String[] CurrentAnimation;

	protected int currentAction;
	protected int currentTimeAnimation;

	/**
	 * Volatile because the listening thread compares this field with itself on every loop pass
	 * while the main thread replaces it in startToListen.
	 */
	protected volatile Thread threadListenUserTalk = null;
	protected Thread threadStopAnimation = null;
	protected Thread threadCheckAction = null;
	protected Thread threadDownload = null;
	protected AudioRecord audioRecorder = null;
	protected int minBufferSizeInBytes = 0;
	protected String currentFileName = "";
	protected String fileTempName = "";
	protected static final String TAG = "Meerkats";
	byte audioBuffer[];
	/**
	 * Cleared on the main thread by stopRecordAudio and read by the listening loop, hence
	 * volatile.
	 */
	protected volatile boolean isRecord = true;
	protected static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	protected static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	protected static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	/**
	 * Fixed name, so each saved recording overwrites the previous one.
	 */
	protected static final String FILE_RECORD_TEMP = "Meerkats.waw";
	/**
	 * Window size of the rolling loudness average in runnableListenTo.
	 */
	protected static final int CHECK_BLOCK_COUNT = 5;
	/**
	 * Set by any action or playback and cleared on each 30-second tick of runCheckAction, which
	 * plays the bored action only when no set happened in between.
	 */
	protected boolean isHasAction = false;
	int currentFrame = 0;
	boolean autoStopAnimation = false;
	boolean isLooping = false;
	boolean isSound = true;

	Button btnHelp, btnBuy, btnFood, btnDanger, btnSniff, btnPlay, btnSleep,
			btnLick, btnSlap, btnHit, btnHit1, btnSetting, btnStroke;
	/**
	 * Each position is paired by index with a button in initControl, so the order of the arrays
	 * built there decides which button gets which placement.
	 */
	private PositionPx paramHelp = new PositionPx(new SizePx(75, 75), 55, 0, 5,
			0);
	private PositionPx paramBuy = new PositionPx(new SizePx(75, 75), 55, 0, 0,
			0);
	private PositionPx paramSetting = new PositionPx(new SizePx(75, 75), 55, 0,
			0, 5);
	private PositionPx paramPlay = new PositionPx(new SizePx(75, 75), 0, 5, 5, 0);
	private PositionPx paramSniff = new PositionPx(new SizePx(75, 75), 0, 5, 5,
			0);
	private PositionPx paramDanger = new PositionPx(new SizePx(75, 75), 0, 10,
			5, 0);
	private PositionPx paramSlap = new PositionPx(new SizePx(75, 75), 0, 5, 0, 5);
	private PositionPx paramLick = new PositionPx(new SizePx(75, 75), 0, 5, 0, 5);
	private PositionPx paramSleep = new PositionPx(new SizePx(75, 75), 0, 10,
			0, 5);
	private PositionPx paramHit = new PositionPx(new SizePx(300, 120), 150, 0,
			0, 0);
	private PositionPx paramStroke = new PositionPx(new SizePx(380, 240), 300, 0,
			0, 0);

	private boolean canHit = true;
	private int timeToListener = 0;
	private boolean isListenerLonger = false;
	int totalReadBytes = 0;
	/**
	 * Parallel lists: the entry at index 0 of queue holds samples and the entry at index 0 of
	 * queueByte holds their byte count; runChangePitch removes both heads together.
	 */
	ArrayList<short[]> queue = new ArrayList<short[]>();
	ArrayList<Integer> queueByte = new ArrayList<Integer>();
	/**
	 * Delay in milliseconds between animation frames, read from the "frame_speed" preference; a
	 * stored string that is not an integer makes Integer.parseInt throw.
	 */
	private int frameSpeed = 120;
	
	/**
	 * Persisted by saveConfiguration; decides whether onCreate starts audio or hides the surface
	 * and lets onStart download resources.
	 */
	private boolean isLoadResource = false;
	private MMAdView interAdView = null;
	
	public final int VSERV_ID = 5349;
	public final int MIL_ID = 84849;
	public final int MIL_VIDEO_ID = 84854;
	/**
	 * 300000 ms is five minutes, used for both ad cycles.
	 */
	public final int TIME_ADS = 300000;
	 
	LinearLayout adLinearLayout;
	SoundTouch soundTouch;
	Bitmap bitmapAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before the layout is built so that frameSpeed, canHit and
		// isLoadResource hold their stored values before any animation or listener starts.
		super.onCreate(savedInstanceState);

		// Update Settings
		SharedPreferences myprefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		isSound = myprefs.getBoolean("sound", true);
		canHit = myprefs.getBoolean("violence", true);
		isListenerLonger = myprefs.getBoolean("listen_longer", false);
		frameSpeed = Integer.parseInt(myprefs.getString("frame_speed", "120"));
		isLoadResource =  myprefs.getBoolean("isLoadResource", false); 

		option = new BitmapFactory.Options();
		// With inScaled false no density scaling is applied, and inSampleSize 1 keeps full
		// resolution, so frames decode at their stored pixel size.
		option.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		option.inSampleSize = 1;
		option.inScaled = false;

		setContentView(R.layout.main);
		// setContentView must come first; findViewById and initControl return views from that
		// layout.
		imgAnimation = (SurfaceView) findViewById(R.id.imgAnimation);
		mSurfaceHolder = imgAnimation.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		initControl();
		if (isLoadResource) {
			// First boredom check after 30000 ms; runCheckAction then reschedules itself at the
			// same interval.
			handleCheckAction.postDelayed(runCheckAction, 30000);
			soundTouch = new SoundTouch();
			soundTouch.setChannels(1);
			// Sample rate of the recorded audio: 44.1kHz
			soundTouch.setSampleRate(SAMPLE_RATE_IN_HZ);
			// Raising by 7.5 semitones multiplies frequencies by 2^(7.5/12), about 1.54.
			soundTouch.setPitchSemiTones(7.5f);
			initAudio();
			startToListen();
		} else {
			// Without resources there are no frame files to draw; handleDownloadResource makes the
			// surface visible after a successful download.
			imgAnimation.setVisibility(View.GONE);
		}
		// Ads
		adView = (MMAdView) this.findViewById(R.id.mmadview);
		adView.setListener(this);

		if (isLoadResource) {

			Intent vservAdIntent = new Intent(getApplicationContext(), VservAdManager.class);
			Bundle vservAdConfigBundle = new Bundle();
			vservAdConfigBundle.putString("appId", String.valueOf(VSERV_ID));
			vservAdConfigBundle.putString("categoryId", "30");

			vservAdIntent.putExtras(vservAdConfigBundle);

			// VSERV_ID doubles as the request code; the result arrives in onActivityResult, which
			// schedules the next such ad.
			startActivityForResult(vservAdIntent, VSERV_ID);
		}
		// Created only once per activity instance; fetch then callForAd requests the first
		// full-screen ad.
		if (interAdView == null) {
			interAdView = new MMAdView(this, String.valueOf(MIL_VIDEO_ID),
					"MMFullScreenAdTransition", true, null);
			interAdView.fetch();
			interAdView.setId(1897808290);

		}

		// Force just a call for ad
		interAdView.callForAd();

		// Clicks on the ad view reach onClick like the buttons do.
		interAdView.setOnClickListener(this);

	}

	/**
	 * Stores only the resource flag; commit writes synchronously, so the flag is on disk before
	 * handleDownloadResource continues.
	 */
	protected void saveConfiguration() {
		SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = myprefs.edit();
		edit.putBoolean("isLoadResource", isLoadResource);
		edit.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Update Settings
		SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Re-read because the settings screen may have changed these while this activity was
		// stopped.
		isSound = myprefs.getBoolean("sound", true);
		canHit = myprefs.getBoolean("violence", true);
		isListenerLonger = myprefs.getBoolean("listen_longer", false);
		frameSpeed = Integer.parseInt(myprefs.getString("frame_speed", "120"));
		// Listening was stopped in onPause, so it is restarted here.
		startToListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isLoadResource) {
			currentAction = ACTION_00_STANDBY;
			// Restarts the looping standby animation on every start once resources exist.
			playAnimation(currentAction, false);
		} else if (threadDownload == null || !threadDownload.isAlive()) {
			// Runs on every start until resources load successfully, unless a download still runs.
			downloadResources();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the listening loop and stops the recorder while the screen is not in the
		// foreground.
		stopRecordAudio();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the recorder and remove pending callbacks
		Log.d("Here", "Delete all data");
		// audioRecorder is null when resources never loaded; the resulting exception is swallowed
		// so the callback removals below still run.
		try {
			stopRecordAudio();
			audioRecorder.release();
		} catch (Exception ex) {
		}
		// Pending posts would otherwise fire after destruction and touch released views and the
		// recorder.
		handlerStartRecordAudio.removeCallbacks(runnableListenTo);
		handleCheckAction.removeCallbacks(runCheckAction);
		handleChangeBackground.removeCallbacks(animationsRunnable);
		
		handleDisplayAds.removeCallbacks(runnableDisplayVservAds);
		handler.removeCallbacks(downloadVideo);
		

	}

	protected String getSuggestFileName() {
		// Builds TAG plus a timestamp from the current time plus ".waw".
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
		return TAG + format.format(Calendar.getInstance().getTime())
				+ ".waw";
	}

	protected String getAudioRecordDirsPath() {

		// Relative to the external storage root; SaveDataToFile prepends that root.
		return "/Android/data/com.dortanor.ams.talking/files/audio/";
	}

	/**
	 * Used by the recorder, SoundTouch and the WAV header alike, so changing it changes all three.
	 */
	protected static final int SAMPLE_RATE_IN_HZ = 44100;
	protected static final int RECORDER_BPP = 16;
	/**
	 * Threshold on the averaged loudness: above 50 speech starts, at or below 50 it counts as
	 * quiet.
	 */
	protected static final int START_RECORD_FROM = 50;
	protected static final int START_RECORD_STOP = 300;
	protected static final int MIN_VAL = 0;
	protected static final int MAX_VOL = 600;

	/**
	 * Builds the recorder with the smallest buffer the platform reports for 44.1 kHz, mono, 16-bit
	 * PCM.
	 */
	protected void initAudio() {

		// android minimum buffer size in bytes
		minBufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				CHANNEL_CONFIG, AUDIO_FORMAT);

		// An error code from getMinBufferSize is only logged and still passed on to the
		// constructor below.
		if (minBufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(TAG,
					"Bad Value for \"minBufferSize\", recording parameters are not supported by the hardware");
		}
		if (minBufferSizeInBytes == AudioRecord.ERROR) {
			Log.e(TAG,
					"Bad Value for \"minBufferSize\", implementation was unable to query the hardware for its output properties");
		}

		// If construction throws, the exception is logged and audioRecorder keeps its previous
		// value.
		try {
			audioRecorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_IN_HZ,
					CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSizeInBytes);
		} catch (Exception ex) {
			Log.e(TAG, "Illegal Arguments 1: " + ex.getMessage());
			return;
		}

		Log.e(TAG, "minBufferSizeInBytes: " + String.valueOf(minBufferSizeInBytes));
	}

	/**
	 * interrupt() does not end the old thread's loop; the loop ends once its thread is no longer
	 * threadListenUserTalk, so one thread reads the recorder.
	 */
	protected void startToListen() {
		try {
			if (threadListenUserTalk != null)
				threadListenUserTalk.interrupt();
		} catch (Exception ex) {
			Log.d("Start", "Stop before starting");
		}
		// The field is assigned before start, so the new thread's loop check sees itself as the
		// current listener from its first pass.
		threadListenUserTalk = new Thread(runnableListenTo);
		threadListenUserTalk.start();
	}

	/**
	 * Clears isRecord before stopping the recorder, so the loop leaves at its next check; errors
	 * from a null or uninitialized recorder are ignored.
	 */
	protected void stopRecordAudio() {
		Log.d("Stop Audio:", "Stop Recording");
		isRecord = false;
		try {
			audioRecorder.stop();
		} catch (Exception ex) {
		}
		try {
			isRecord = false;
		} catch (Exception ex) {
		}
		try {
			threadListenUserTalk.interrupt();
		} catch (Exception ex) {
			Log.d("Stop Audio 2:", ex.toString());
		}
	}

	Runnable runnableListenTo = new Runnable() {

		public void run() {

			// Reset here because stopRecordAudio clears it. A thread started after a stop must
			// re-enable its own loop; an older thread still in its read leaves its loop below.
			isRecord = true;
			// Covers starts where no recorder was built yet, such as onRestart before a download
			// finished.
			if (audioRecorder == null) {
				initAudio();
			}

			try {
				// Requests a collection before starting the recorder and allocating buffers.
				System.gc();
				audioRecorder.startRecording();

				// Buffers are allocated once, sized from the first minBufferSizeInBytes;
				// audioTempBuffer holds half as many shorts because each sample takes two bytes.
				if (audioBuffer == null) {
					audioBuffer = new byte[minBufferSizeInBytes];
				}
				if (audioTempBuffer == null) {
					audioTempBuffer = new short[minBufferSizeInBytes / 2];
				}
			
				// The audio pipeline runs once per read block: measure loudness, update the state
				// machine, and, once speech started, pitch-shift and append the block.
				int countArray = CHECK_BLOCK_COUNT;
				// Recent volume levels, averaged to smooth out noise
				float[] levels = new float[countArray];
				int blockIndex = 0;
				int i = 0, j = 0;
				int numberOfBytesRead = 0;
				isRecording = false;

				totalReadBytes = 0;
				// 44100 × 16 / 8 × 60 = 5,292,000 bytes; an append beyond it throws, and the outer
				// catch ends this thread.
				if (totalByteBuffer == null)
					totalByteBuffer = new byte[SAMPLE_RATE_IN_HZ
							* RECORDER_BPP / 8 * 60]; // one minute of mono audio
				// Exits when stopRecordAudio clears isRecord or when startToListen has replaced
				// this thread.
				while (isRecord && threadListenUserTalk == Thread.currentThread()) {
					float total = 0;

					// read returns a count of 16-bit samples, not bytes; it is doubled below, so
					// 1024 samples become 2048 bytes.
					numberOfBytesRead = audioRecorder.read(audioTempBuffer, 0,
							minBufferSizeInBytes / 2);

					// Splits each sample little-endian, low byte first: 0x1234 becomes 0x34 then
					// 0x12.
					for (i = 0; i < numberOfBytesRead; i++) {
						audioBuffer[i * 2] = (byte) (audioTempBuffer[i] & 0x00FF);
						audioBuffer[(i * 2) + 1] = (byte) ((audioTempBuffer[i] >> 8) & 0x00FF);
					}

					numberOfBytesRead *= 2;

					if (numberOfBytesRead != 0) {

						// Rebuilds every sample of the whole buffer and adds its absolute value
						// divided by the sample count.
						for (i = 0; i < minBufferSizeInBytes; i += 2) {
							short value = (short) ((audioBuffer[i] & 0xFF) | (audioBuffer[i + 1] << 8));
							total += Math.abs(value) / (numberOfBytesRead / 2);
						}

						// Rolling average over the last five blocks. levels starts at zeros, so
						// early blocks are pulled down: a first block of 300 averages to 60.
						levels[blockIndex % countArray] = total;
						total = 0;
						for (j = 0; j < countArray; j++) {
							total += levels[j];
						}
						total = total / countArray;
						Log.i("Count", String.valueOf(total));

						// State machine: quiet and not recording waits; loud and not recording
						// starts recording; quiet while recording ends it; loud while recording
						// resets the quiet counter.
						if (total >= MIN_VAL && total <= START_RECORD_FROM
								&& !isRecording) {
							Log.i("TAG", "Waiting for voice to start record.");
						} else {
							if (total > START_RECORD_FROM && !isRecording) {
								Log.i("TAG", "Recording");
								timeToListener = 0;
								isRecording = true;
							}

							if (total >= MIN_VAL && total <= START_RECORD_FROM
									&& isRecording == true) {

								// In listen-longer mode up to LONG_TIME_TO_LISTEN (10) quiet
								// blocks are tolerated before stopping; otherwise the first quiet
								// block stops recording.
								if (isListenerLonger
										&& timeToListener < LONG_TIME_TO_LISTEN) {
									timeToListener=timeToListener+1;
								} else {
									Log.i("TAG", "Stop Recording and Save data to file");

									// The recorder is stopped before the final flush, so no new
									// blocks arrive while the file is written.
									audioRecorder.stop();

									isRecording = false;
									
									//Waiting for Thread Complete
									while(queue.size()>0){
										
									}
									// getLastData returns samples SoundTouch still holds
									// internally; they are appended little-endian like the other
									// blocks.
									short[]  result = soundTouch.getLastData();
									Log.i("Last Lenght:",String.valueOf(result.length));
									if (result.length > 0) {
										byte rs[] = new byte[result.length*2];
										for (i = 0; i < result.length; i++) {
											rs[i*2] = (byte) (result[i] & 0x00FF);
											rs[(i*2) + 1] = (byte) ((result[i] >> 8) & 0x00FF);
										}
										for (i = 0; i < rs.length; i++) {
											totalByteBuffer[totalReadBytes + i] = rs[i];
										}
										totalReadBytes += rs.length;
									}
									
									// Saves only when something was captured; totalReadBytes
									// resets so the next capture starts at offset 0.
									if (totalReadBytes > 0) {
										SaveDataToFile(totalReadBytes,
												totalByteBuffer);
										totalReadBytes = 0;
										// fileTempName is set only after a successful file write,
										// so playback is skipped when this one failed.
										if (!"".equals(fileTempName)) {

											isRecord = false;
											Log.i(TAG, "Play Speak again");
											// isRecord is already false, and speakAgain stops the
											// recorder again and starts playback.
											speakAgain(fileTempName);
										}
										// Leaves the loop; listening resumes only once playback or
										// an action animation restarts it.
										break;
									}
								}
							} else {
								timeToListener = 0;
							}

							// Change the pitch

							short[] tem = new short[audioTempBuffer.length];
							for (i = 0; i < audioTempBuffer.length; i++)
								tem[i] = audioTempBuffer[i];

							// SoundTouch may return more or fewer samples than it receives because
							// it buffers internally; a null or empty result appends nothing.
							short[] result = soundTouch.changePitchOfSound(tem,
									numberOfBytesRead / 2);
							if (result != null && result.length > 0) {
								byte rs[] = new byte[result.length * 2];
								for (i = 0; i < result.length; i++) {
									rs[i * 2] = (byte) (result[i] & 0x00FF);
									rs[(i * 2) + 1] = (byte) ((result[i] >> 8) & 0x00FF);
								}
								for (i = 0; i < rs.length; i++) {
									totalByteBuffer[totalReadBytes + i] = rs[i];
								}
								totalReadBytes += rs.length;
							}
						}

						// Advances only on non-empty reads, so the levels slot cycles 0, 1, 2, 3,
						// 4, 0.
						blockIndex++;
					}

				}

			} catch (Exception ex) {
				// Any failure, such as a null recorder or buffer overflow, ends this listening
				// thread with only a log line.
				Log.d("Exception 1:", ex.toString());
			}

		}
	};

	

	/**
	 * Shared by the listening loop and runChangePitch; totalReadBytes marks the next free offset.
	 */
	byte[] totalByteBuffer;
	boolean isRecording;
	short[] audioTempBuffer;

	/**
	 * Prepends a 44-byte PCM WAV header to the first length bytes of data; every multi-byte field
	 * is little-endian.
	 */
	public void SaveDataToFile(int length, byte[] data) {
		String dirPath = getAudioRecordDirsPath();
		// Number of channels (MONO = 1, STEREO = 2)
		int channels = 1;

		long longSampleRate = SAMPLE_RATE_IN_HZ;
		int bitsPerSample = RECORDER_BPP;
		// 44100 × 1 × 2 = 88200 bytes per second, written as 88 58 01 00.
		long byteRate = longSampleRate * channels * (bitsPerSample / 8);

		long totalAudioLen = length;
		// RIFF size counts everything after its own 8 bytes: for one second of audio, 88200 + 36 =
		// 88236, written as AC 58 01 00.
		long totalDataLen = totalAudioLen + 36;
		byte[] finalBuffer = new byte[length + 44];
		finalBuffer[0] = 'R'; // RIFF
		finalBuffer[1] = 'I';
		finalBuffer[2] = 'F';
		finalBuffer[3] = 'F';
		finalBuffer[4] = (byte) (totalDataLen & 0xff);
		finalBuffer[5] = (byte) ((totalDataLen >> 8) & 0xff);
		finalBuffer[6] = (byte) ((totalDataLen >> 16) & 0xff);
		finalBuffer[7] = (byte) ((totalDataLen >> 24) & 0xff);
		finalBuffer[8] = 'W'; // WAVE
		finalBuffer[9] = 'A';
		finalBuffer[10] = 'V';
		finalBuffer[11] = 'E';
		finalBuffer[12] = 'f'; // 'fmt '
		finalBuffer[13] = 'm';
		finalBuffer[14] = 't';
		finalBuffer[15] = ' ';
		finalBuffer[16] = 16; // 4 bytes: size of 'fmt ' chunk
		finalBuffer[17] = 0;
		finalBuffer[18] = 0;
		finalBuffer[19] = 0;
		finalBuffer[20] = 1; // format = 1
		finalBuffer[21] = 0;
		finalBuffer[22] = (byte) channels;
		finalBuffer[23] = 0;
		// 44100 is 0xAC44, written as 44 AC 00 00.
		finalBuffer[24] = (byte) (longSampleRate & 0xff);
		finalBuffer[25] = (byte) ((longSampleRate >> 8) & 0xff);
		finalBuffer[26] = (byte) ((longSampleRate >> 16) & 0xff);
		finalBuffer[27] = (byte) ((longSampleRate >> 24) & 0xff);
		finalBuffer[28] = (byte) (byteRate & 0xff);
		finalBuffer[29] = (byte) ((byteRate >> 8) & 0xff);
		finalBuffer[30] = (byte) ((byteRate >> 16) & 0xff);
		finalBuffer[31] = (byte) ((byteRate >> 24) & 0xff);
		// One mono 16-bit frame is 2 bytes.
		finalBuffer[32] = (byte) (channels * bitsPerSample / 8); // block align
		finalBuffer[33] = 0;
		finalBuffer[34] = RECORDER_BPP; // bits per sample
		finalBuffer[35] = 0;
		finalBuffer[36] = 'd';
		finalBuffer[37] = 'a';
		finalBuffer[38] = 't';
		finalBuffer[39] = 'a';
		// Data chunk size is just the audio byte count, length.
		finalBuffer[40] = (byte) (totalAudioLen & 0xff);
		finalBuffer[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		finalBuffer[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		finalBuffer[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		for (int x = 0; x < length; x++) {
			finalBuffer[x + 44] = data[x];
		}

		// Save data to SD CARD
		fileTempName = "";

		try {
			String extDir = Environment.getExternalStorageDirectory()
					.toString();
			File dir = new File(extDir + dirPath);
			if (!dir.exists()) {
				// Creates the whole path below the storage root when missing.
				dir.mkdirs();
			}
			File tempFile = new File(dir, FILE_RECORD_TEMP);
			// Truncates and overwrites the fixed temp file.
			FileOutputStream out = new FileOutputStream(tempFile);
			try {
				out.write(finalBuffer);
				out.close();
				// Set only when write and close succeed. On failure it stays empty.
				fileTempName = tempFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Plays the recording only from standby; if another action is running, the file is not played
	 * and listening resumes when that action's animation ends.
	 */
	protected void speakAgain(String filePath) {
		stopRecordAudio();
		if (currentAction == ACTION_00_STANDBY) {
			currentAction = ACTION_02_TALKING;
			// Called from the listening thread, so the animation start is handed to the handler's
			// thread, the main thread that constructed the activity.
			handlerSpeakAnimation.sendEmptyMessage(0);
			playAudio(filePath);
		}
	}

	final Handler handlerSpeakAnimation = new Handler() {
		public void handleMessage(android.os.Message msg) {
			playAnimation(currentAction, false);

		}

	};

	/**
	 * Resets to standby first, then starts a fresh listener; used when a one-shot animation
	 * finishes.
	 */
	final Handler handlerStartRecordAudio = new Handler() {
		public void handleMessage(android.os.Message msg) {
			handlerResetBackground.sendEmptyMessage(0);
			startToListen();
		}

	};

	final Handler handlerResetBackground = new Handler() {
		public void handleMessage(android.os.Message msg) {
			currentAction = ACTION_00_STANDBY;
			playAnimation(currentAction, false);

		}

	};

	/**
	 * Plays the bored action with its clip once; autoStop brings it back to standby and listening
	 * at the end.
	 */
	final Handler handleCheckAction = new Handler() {
		public void handleMessage(android.os.Message msg) {
			currentAction = ACTION_01_BORED;
			playAnimationWithAudio(currentAction);
		}

	};

	/**
	 * Runs every 30 s: if nothing set isHasAction since the last tick, play bored, then clear the
	 * flag. A talk at 10 s skips the 30 s tick; with no other action, the 60 s tick plays bored.
	 */
	Runnable runCheckAction = new Runnable() {
		public void run() {
			if (!isHasAction) {
				handleCheckAction.sendEmptyMessage(0);
			}

			// Removing before reposting keeps exactly one pending tick even if run is triggered
			// twice.
			handleCheckAction.removeCallbacks(runCheckAction);
			isHasAction = false;
			handleCheckAction.postDelayed(runCheckAction, 30000);
		}
	};

	/**
	 * Marks activity, stops listening so the clip is not captured, and plays the animation once
	 * with autoStop.
	 */
	protected void playAnimationWithAudio(int id) {
		isHasAction = true;
		stopRecordAudio();
		playAnimation(id, true);

		if (MUSICS[id] != 0 && isSound) {
			// Sniff and play clips loop; isLooping tells the end-of-animation code to stop the
			// media.
			if (id == ACTION_07_SNIFF || id == ACTION_05_PLAY) {
				isLooping = true;
				startMediaPlayer(MUSICS[id], true);
			} else {
				isLooping = false;
				startMediaPlayer(MUSICS[id], false);
			}
		}
	}

	/**
	 * Interrupting the thread and removing queued frame callbacks stops further frames scheduled
	 * through handleChangeBackground.
	 */
	protected void stopAnimation() {
		try {
			//Remove Current Animation
			if (threadAnimation != null)
				threadAnimation.interrupt();
		} catch (Exception ex) {
		}
		//Clear Queue
		handleChangeBackground.removeCallbacks(animationsRunnable);

	}

	/**
	 * Only one sequence advances at a time: the old thread is interrupted and pending frames are
	 * removed before the new list is chosen and frame counting restarts.
	 */
	protected void playAnimation(int id, boolean autoStop) {

		autoStopAnimation = autoStop;
		try {
			if (threadAnimation != null) {
				threadAnimation.interrupt();
			}
			handleChangeBackground.removeCallbacks(animationsRunnable);
		} catch (Exception ex) {

		}

		startTime = Calendar.getInstance().getTimeInMillis();
		CurrentAnimation = MeerkatResources.listAnimation[id];
		currentFrame = 0;

		// The new thread runs animationsRunnable once; later frames are posted to
		// handleChangeBackground and run on the main thread.
		threadAnimation = new Thread(animationsRunnable);
		threadAnimation.start();

	}

	protected void playAnimation(int id) {
		playAnimation(id, false);
	}

	/**
	 * Sums each frame's duration in milliseconds; an animation without frames gives 0.
	 */
	protected int getAnimationDuration(AnimationDrawable animation) {
		int total = 0;
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {
			total += animation.getDuration(i);
		}
		return total;
	}

	/**
	 * Marks activity so the boredom tick is skipped, then replaces a player that is still playing
	 * before opening the file.
	 */
	protected void playAudio(String filePath) {
		isHasAction = true;
		try{
		if (mp3 != null && mp3.isPlaying()) {
			mp3.stop();
			mp3.release();
			mp3 = null;
		}
		}catch(Exception ex){
			
		}
		
		mp3 = new MediaPlayer();
		try {

			mp3.setDataSource(filePath);
			mp3.setVolume(1.0f, 1.0f);
			mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					if (currentAction == ACTION_02_TALKING) {
						stopAnimation();
						handlerResetBackground.sendEmptyMessage(0);
						startToListen();
					}

				}
			});

			// prepare is synchronous; failures are only printed, and then no completion callback
			// resumes listening.
			mp3.prepare();
			mp3.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initControl() {
		Button[] buttons;
		PositionPx[] params;
		super.initControl();
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnDanger = (Button) findViewById(R.id.btnDanger);
		btnSniff = (Button) findViewById(R.id.btnSniff);
		btnSleep = (Button) findViewById(R.id.btnSleep);
		btnLick = (Button) findViewById(R.id.btnLick);
		btnFood = (Button) findViewById(R.id.btnFood);// slap
		btnHit = (Button) findViewById(R.id.btnHit);
		btnHit1 = (Button) findViewById(R.id.btnHit1);
		btnHelp.setOnClickListener(this);

		btnSetting.setOnClickListener(this);

		btnPlay.setOnClickListener(this);

		btnDanger.setOnClickListener(this);

		btnSniff.setOnClickListener(this);

		btnSleep.setOnClickListener(this);

		btnLick.setOnClickListener(this);

		btnFood.setOnClickListener(this);

		btnHit.setOnClickListener(this);
		btnHit1.setOnClickListener(this);
		btnBuy.setOnClickListener(this);

		// Touches on btnHit1 go to the gesture detector, and its return value decides whether the
		// click listener still sees them.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		btnHit1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// buttons, params, propertiesButton and propertiesValue are indexed together: index 3
		// places btnSniff at the parent's left and above btnDanger.
		buttons = new Button[] { btnHelp, btnSetting, btnDanger, btnSniff,
				btnPlay, btnFood, btnLick, btnSleep, btnHit, btnHit1, btnBuy };
		params = new PositionPx[] { paramHelp, paramSetting, paramDanger,
				paramSniff, paramPlay, paramSlap, paramLick, paramSleep,
				paramHit, paramStroke, paramBuy };
		propertiesButton = new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP }, // Help
				{ RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP }, // Setting
				{ RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM }, // Danger
				{ RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ABOVE }, // Sniff
				{ RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ABOVE }, // Play
				{ RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ABOVE }, // Food
				{ RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ABOVE }, // Lick
				{ RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM }, // Sleep
				{ RelativeLayout.CENTER_HORIZONTAL }, // Hit
				{ RelativeLayout.CENTER_HORIZONTAL }, // Stroke
				{ RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP } // Buy
		};

		propertiesValue = new int[][] { { RelativeLayout.TRUE, RelativeLayout.TRUE }, // Help
				{ RelativeLayout.TRUE, RelativeLayout.TRUE }, // Setting
				{ RelativeLayout.TRUE, RelativeLayout.TRUE }, // Danger
				{ RelativeLayout.TRUE, R.id.btnDanger }, // Sniff
				{ RelativeLayout.TRUE, R.id.btnSniff }, // Play
				{ RelativeLayout.TRUE, R.id.btnSniff }, // Food
				{ RelativeLayout.TRUE, R.id.btnDanger }, // Lick
				{ RelativeLayout.TRUE, RelativeLayout.TRUE }, // Sleep
				{ RelativeLayout.TRUE }, // Hit
				{ RelativeLayout.TRUE }, // Stroke
				{ RelativeLayout.TRUE, RelativeLayout.TRUE },// Buy
		};
		// btnHit and btnHit1 use SettingLayout with their rule arrays; all other buttons use
		// SettingCustomLayout with rules and anchor values.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == btnHit || buttons[i] == btnHit1) {
				SettingLayout(buttons[i], params[i], dpi,
						propertiesButton[i], propertiesValue[i]);
			} else {
				SettingCustomLayout(buttons[i], params[i], dpi,
						propertiesButton[i], propertiesValue[i]);
			}
		}

	}



	/**
	 * Setting for custom Layout
	 * 
	 * @param view
	 *            View to change layout
	 * @param pos
	 *            position and size of a view
	 * @param dpi
	 *            density value of current phone
	 * @param rule
	 *            RelativeLayout rules to add
	 * @param values
	 *            ID of the anchor view for each rule, or -1 for a rule
	 *            without anchor
	 */
	protected void SettingCustomLayout(View view, PositionPx pos, int dpi,
			int[] rule, int[] values) {
		// Converts to dp for the current density, then scales by the screen factors; both width
		// and height come from getHeight, so the view is square.
		PositionDp posDp = pos.convertToDp(dpi);
		posDp = posDp.scale(scaleWidth, scaleHeight);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) posDp.getSize().getHeight(), (int) posDp.getSize()
						.getHeight());
		// Margins come from pos unconverted, without the dp conversion and scaling used for the
		// size.
		param.setMargins((int) pos.getLeft(), (int) pos.getTop(),
				(int) pos.getRight(), (int) pos.getBottom());
		if (rule != null) {
			for (int i = 0; i < rule.length; i++) {
				// RelativeLayout.TRUE equals -1, so TRUE entries take the one-argument addRule,
				// which sets the rule to TRUE as well.
				if (values[i] != -1)
					param.addRule(rule[i], values[i]);
				else
					param.addRule(rule[i]);
			}
		}
		view.setLayoutParams(param);
	}

	/**
	 * Adds each rule with value TRUE and takes margins from the converted, scaled posDp.
	 */
	protected void SettingCustomLayout(View view, PositionPx pos, int dpi,
			int[] rule) {
		PositionDp posDp = pos.convertToDp(dpi);
		posDp = posDp.scale(scaleWidth, scaleHeight);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				(int) posDp.getSize().getHeight(), (int) posDp.getSize()
						.getHeight());

		param.setMargins((int) posDp.getLeft(), (int) posDp.getTop(),
				(int) posDp.getRight(), (int) posDp.getBottom());
		if (rule != null) {
			for (int i = 0; i < rule.length; i++)
				param.addRule(rule[i]);
		}
		view.setLayoutParams(param);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Maps each button to an action id; help, buy, settings and unknown views set -1 and play no
	 * animation.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnHelp:
			currentAction = -1; // No need animations
			showHelpDialog();
			break;
		case R.id.btnBuy:
			currentAction = -1;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(URL_DOWNLOAD_FULL_VERSION));

			startActivity(intent);
			break;
		case R.id.btnSetting:
			currentAction = -1;
			startActivity(new Intent(this, TalkingSetting.class));
			break;
		case R.id.btnDanger:
			currentAction = ACTION_10_HIDING;
			break;
		case R.id.btnSniff:
			currentAction = ACTION_07_SNIFF;
			break;
		case R.id.btnPlay:
			currentAction = ACTION_05_PLAY;
			break;
		case R.id.btnSleep:
			currentAction = ACTION_09_SLEEP;
			break;
		case R.id.btnLick:
			currentAction = ACTION_08_LICK;
			break;
		case R.id.btnFood:
			currentAction = ACTION_03_SLAP;
			break;
		case R.id.btnHit1:
			if (canHit) {
				// Right after a fling has set stroke, a click on btnHit1 keeps stroke, and the
				// check below skips replaying it because onFling already started it.
				if (currentAction != ACTION_06_STROKE)
					currentAction = ACTION_04_KNOCKDOWN;
				break;
			}
			// With violence off, the hit buttons return without changing currentAction.
			return;
		case R.id.btnHit:
			if (canHit) {
				currentAction = ACTION_04_KNOCKDOWN;
				break;
			}
			return;
		default:
			currentAction = -1;
			break;

		}
		if (currentAction != -1) {
			if (currentAction != ACTION_06_STROKE)
				playAnimationWithAudio(currentAction);

		}
	}

	private GestureDetector gestureDetector;
	/**
	 * Thresholds in pixels and pixels per second for the fling check.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Only a vertical drift over 250 pixels rejects the fling; otherwise stroke plays
				// when canHit, whatever the horizontal distance or direction.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				}
				if (canHit) {
					currentAction = ACTION_06_STROKE;
					playAnimationWithAudio(currentAction);
				}
			} catch (Exception e) {
			}
			// Returning false lets btnHit1 still receive the click.
			return false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion of a player registered with this activity is left to BaseActivity.
		super.onCompletion(mp);
	}

	final Handler handlerChangePitch = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};
	Handler handlerListenTo = new Handler();
	/**
	 * Loops while isRecording, pitch-shifting the head pair of queue and queueByte, appending the
	 * result like the listening loop does, then removing both heads.
	 */
	Runnable runChangePitch = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			try {
				while (isRecording) {
					while (queueByte.size() > 0) {
						short[] temp = queue.get(0);
						int totalByte = queueByte.get(0);
						short[] result = soundTouch.changePitchOfSound(temp,
								totalByte / 2);
						if (result.length > 0) {
							byte rs[] = new byte[result.length * 2];
							for (int i = 0; i < result.length; i++) {
								rs[i * 2] = (byte) (result[i] & 0x00FF);
								rs[(i * 2) + 1] = (byte) ((result[i] >> 8) & 0x00FF);
							}
							for (int i = 0; i < rs.length; i++) {
								totalByteBuffer[totalReadBytes + i] = rs[i];
							}
							totalReadBytes += rs.length;
						}
						queue.remove(0);
						queueByte.remove(0);
					}
				}
			} catch (Exception ex) {

			}

		}
	};

	Bitmap[] bitmap;

	SurfaceView imgAnimation;
	private SurfaceHolder mSurfaceHolder;
	AnimationDrawable frameAnimation;
	private long startTime, endTime;
	Thread threadAnimation;
	Bitmap currentBitmapAnimation;
	private MMAdView adView;
	BitmapFactory.Options option;

	/**
	 * Same end-of-sequence rules as animationsRunnable, but with a fixed 100 ms delay.
	 */
	final Handler handleChangeBackground = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				// Check Current Frame and current Animation
				
				if (currentFrame < CurrentAnimation.length) {
					handleChangeBackground.removeCallbacks(animationsRunnable);
					handleChangeBackground.postDelayed(animationsRunnable, 100);
				} else {
					Log.d("End Time: ", String.valueOf(Calendar.getInstance()
							.getTimeInMillis()));
					if (!autoStopAnimation) {
						currentFrame = 0;// reset
						handleChangeBackground
								.removeCallbacks(animationsRunnable);
						handleChangeBackground.postDelayed(animationsRunnable,
								100);

					} else {// Stop and reset to start
						if (isLooping) {
							Log.d("here:", "test");
							stopMedia();
						}
						handlerResetBackground.sendEmptyMessage(0);
						handlerStartRecordAudio.sendEmptyMessage(0);
					}

				}

			} catch (Exception ex) {
				// Any failure, such as no animation chosen yet, falls back to standby and restarts
				// listening.
				Log.d("Error:", ex.toString());
				handlerResetBackground.sendEmptyMessage(0);
				handlerStartRecordAudio.sendEmptyMessage(0);
			}

		}

	};

	/**
	 * Each run advances one frame, schedules the next after frameSpeed ms, then draws; a 50-frame
	 * list at 120 ms takes about 6000 ms per pass plus decode time.
	 */
	Runnable animationsRunnable = new Runnable() {
		public void run() {
			currentFrame++;
			if (currentFrame < CurrentAnimation.length) {
				handleChangeBackground.removeCallbacks(this);
				handleChangeBackground.postDelayed(this, frameSpeed);
			} else {
				endTime = Calendar.getInstance().getTimeInMillis();
				Log.d("Time Animation: ", String.valueOf(endTime - startTime));
				// Looping animations restart at frame 0; one-shot ones stop any looping clip,
				// return to standby and restart listening.
				if (!autoStopAnimation) {
					currentFrame = 0;// reset
					handleChangeBackground.removeCallbacks(this);
					handleChangeBackground.postDelayed(this, frameSpeed);

				} else {// Stop and reset to start
					if (isLooping) {
						stopMedia();
					}
					handlerResetBackground.sendEmptyMessage(0);
					handlerStartRecordAudio.sendEmptyMessage(0);
				}

			}
			if (currentFrame < CurrentAnimation.length) {
				// Each frame is decoded from its file on every draw; nothing is cached between
				// frames.
				currentBitmapAnimation = BitmapFactory.decodeFile(
						CurrentAnimation[currentFrame], option);
				Canvas c = null;
				try {
					// lockCanvas returns null while the surface is not ready, and that frame is
					// skipped.
					c = mSurfaceHolder.lockCanvas(null);

					if (c != null) {

						synchronized (mSurfaceHolder) {
							doDraw(c);
						}
					}
				} finally {
					if (c != null) {
						// Posting the canvas unlocks it; without this the next lockCanvas would
						// fail.
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}

			}

		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Draws the frame unscaled at the top-left corner, with bitmap filtering.
	 */
	public void doDraw(Canvas c) {
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		c.drawBitmap(currentBitmapAnimation, 0, 0, paint);

	}

	/**
	 * Runs on the main thread after the download thread finishes; the flag is saved first so the
	 * next launch skips the download.
	 */
	final Handler handleDownloadResource = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressBar();
			saveConfiguration();
			if (isLoadResource) {
				imgAnimation.setVisibility(View.VISIBLE);
				currentAction =  ACTION_00_STANDBY;
				playAnimation(currentAction, false);
				// Same SoundTouch setup as in onCreate, created only if missing.
				if (soundTouch == null) {
					soundTouch = new SoundTouch();
					soundTouch.setChannels(1);
					soundTouch.setSampleRate(SAMPLE_RATE_IN_HZ);
					soundTouch.setPitchSemiTones(7.5f);
				}
				initAudio();
				startToListen();
				// Call Advertising for audience;
				
				
				Intent vservAdIntent = new Intent(getApplicationContext(), VservAdManager.class);
				Bundle vservAdConfigBundle = new Bundle();
				vservAdConfigBundle.putString("appId", String.valueOf(VSERV_ID));
				vservAdConfigBundle.putString("categoryId", "30");
				
				vservAdIntent.putExtras(vservAdConfigBundle);
				
				startActivityForResult(vservAdIntent, VSERV_ID);
			} else {
				// On failure the user can only close the screen; dismissing the message calls
				// finish.
				showMessage(
						
						"Error when downloading data.Please check the internet connection and try again!",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
		}
	};
	/**
	 * Runs on a background thread: registers the device, downloads, then unzips; an unzip failure
	 * resets the flag, and the result is reported to the main thread through the handler.
	 */
	Runnable runDownloadResources = new Runnable() {
		public void run() {
			// register the device

			RegistDeviceUtils.RegistDevice(TalkingNewActivity.this);
			isLoadResource = MeerkatResources.downloadResource(TalkingNewActivity.this,
					getDeviceInfo());
			if (isLoadResource) {
				try {
					MeerkatResources
							.unzipFile(TalkingNewActivity.this,getDeviceInfo());
				} catch (IOException e) {
					e.printStackTrace();
					isLoadResource = false;
				}
			}

			handleDownloadResource.sendEmptyMessage(0);
		}
	};

	/**
	 * Asks before downloading: Ok starts it, Cancel closes the screen.
	 */
	void processDownloadResources() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Talking Meerkat");
		builder.setMessage("The app needs to download resources.");
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadResources();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * onStart checks threadDownload so a second download does not start while one runs.
	 */
	void downloadResources() {
		// Check if internet is enable

		if (this.checkConnection()) {
			ShowProgressBar(this, "Downloading...");

			threadDownload = new Thread(runDownloadResources);
			threadDownload.start();

		} else {
			// Without a network the screen closes once the message is dismissed.
			showMessage("Please check Internet Connection and try Again!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}

	}

	/**
	 * Returns true as soon as any network is connected or connecting, so a download may start
	 * before the link is fully up.
	 */
	protected boolean checkConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = conMgr.getAllNetworkInfo();
		boolean connected = false;
		for (int i = 0; i < networkInfo.length; i++) {
			if (networkInfo[i] != null) {
				if ((networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
						|| (networkInfo[i].getState() == NetworkInfo.State.CONNECTING)) {
					connected = true;
					break;
				}
			}
		}
		return connected;
	}

	// Millennial Requests and Handling ---

	@Override
	public void MMAdCachingCompleted(MMAdView mmAdView, boolean success) {
		Log.i("SampleApp",
				"Millennial Ad caching completed successfully:" );
		// Shows the cached ad right away.
		mmAdView.display();
		// Schedules the next full-screen ad reload in 300000 ms, which is 5 minutes, in place of
		// the one that the handler already scheduled, so one reload stays pending.
		handler.removeCallbacks(downloadVideo);
		// The first call starts the reload cycle that handler keeps going.
		handler.postDelayed(downloadVideo, TIME_ADS);

	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView mmAdView) {

	}

	@Override
	public void MMAdClickedToOverlay(MMAdView mmAdView) {

	}

	@Override
	public void MMAdFailed(MMAdView overlay) {

		// Requests a new ad at once; errors from the request are ignored.
		try {
			// Try to receive another ad
			overlay.callForAd();
		} catch (Exception e) {
		}

	}

	@Override
	public void MMAdOverlayLaunched(MMAdView mmAdView) {

	}

	@Override
	public void MMAdRequestIsCaching(MMAdView mmAdView) {

	}

	@Override
	public void MMAdReturned(MMAdView mmAdView) {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles every request code; a non-null result whose "viewMandatory" extra is "true"
		// closes the screen.
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			if (intent.getExtras().getString("viewMandatory").equals("true")) {
				finish();
			}
			// The next VservAdManager ad is scheduled five minutes after the previous one returns,
			// forming a cycle with handleDisplayAds.
			handleDisplayAds.postDelayed(runnableDisplayVservAds, TIME_ADS); //after 5 minutes show the next ad
		}
	}

	// Reloads the Millennial full screen ad periodically
	Handler handler = new Handler()   
	 {
	  @Override
	  public void handleMessage(Message msg)
	  {
		  // Runs on the main thread: refetches and requests the full-screen ad, then reposts
		  // downloadVideo so the reload repeats every TIME_ADS ms.
		  interAdView.fetch();
		  interAdView.setId(1897808290);
		interAdView.callForAd();
		
	   handler.removeCallbacks(downloadVideo);
	   handler.postDelayed(downloadVideo, TIME_ADS);
	  }
	 };
	 Runnable downloadVideo = new Runnable()
	 {
	  public void run()
	  {
	   // Only forwards to the handler, which does the reload and reschedules.
	   handler.sendEmptyMessage(0);
	  }
	 };
	 
	 Handler handleDisplayAds = new Handler()   
	 {
	  @Override
	  public void handleMessage(Message msg)
	  {
	   // show Vserv ad
          Intent vservAdIntent = new Intent(getApplicationContext(), VservAdManager.class);
          Bundle vservAdConfigBundle = new Bundle();
          vservAdConfigBundle.putString("appId", String.valueOf(VSERV_ID));
          vservAdConfigBundle.putString("categoryId", "30");
          // Unlike the launch-time request, this one adds "showAt" with value "mid".
          vservAdConfigBundle.putString("showAt", "mid");
          vservAdIntent.putExtras(vservAdConfigBundle);
          // Its result returns to onActivityResult, which schedules the next display.
          startActivityForResult(vservAdIntent, VSERV_ID);
	  }
	 };
	 Runnable runnableDisplayVservAds = new Runnable()
	 {
	  public void run()
	  {
		  // Only forwards to handleDisplayAds on the main thread.
		  handleDisplayAds.sendEmptyMessage(0);
	  }
	 };
}
