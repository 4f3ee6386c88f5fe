/*
 * Checks the main screen once frames count as downloaded: recording a loud voice, playing it back
 * raised in pitch and listening again, each control's action with its animation and sound, boredom
 * after idle time, and the ad hooks. A create listener collects every MediaPlayer built, in order,
 * so the last one is the sound just started.
 */
package com.quasanex.talkingmeerkatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.dortanor.core.soundtouchjni.SoundTouchTest;
import com.millennialmedia.android.MMAdView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MeerkatTest {
	final AppRun run = new AppRun();
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void listenToPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void close() throws Exception {
		run.host.close();
	}

	private MediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	@Test
	public void aLoudVoiceIsRecordedRaisedPlayedBackWhileTalkingThenItListensAgain() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		File recording = new File(Environment.getExternalStorageDirectory() + main.getAudioRecordDirsPath(),
				TalkingNewActivity.FILE_RECORD_TEMP);
		// 1.5 s of silence must leave no recording file behind.
		run.host.pass(1500);
		assertFalse(recording.exists());

		run.host.microphone.speak(SoundTouchTest.tone(440, Host.SAMPLE_RATE));
		run.await(() -> main.currentAction == TalkingNewActivity.ACTION_02_TALKING);
		// The recording must be a standard little-endian WAV: mono at offset 22, the sample rate
		// at 24, 2-byte blocks at 32, 16-bit samples at 34, the data length at 40 and samples from
		// 44.
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(recording.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		assertEquals(1, wav.getShort(22));
		assertEquals(Host.SAMPLE_RATE, wav.getInt(24));
		assertEquals(2, wav.getShort(32));
		assertEquals(16, wav.getShort(34));
		short[] samples = new short[wav.getInt(40) / 2];
		wav.position(44);
		wav.asShortBuffer().get(samples);
		// A 440 Hz tone must come back raised 7.5 semitones: 440 × 2^(7.5/12) ≈ 678 Hz, within 15
		// Hz.
		assertEquals(440 * Math.pow(2, 7.5 / 12), SoundTouchTest.frequency(samples), 15);
		assertSame(MeerkatResources.listAnimation[TalkingNewActivity.ACTION_02_TALKING], main.CurrentAnimation);
		assertEquals(State.STARTED, shadowOf(lastPlayer()).getState());
		// The playback player's duration must equal the length Host computes for the file it was
		// given.
		assertEquals(Host.length(shadowOf(lastPlayer()).getDataSource()), lastPlayer().getDuration());

		run.await(() -> main.currentAction == TalkingNewActivity.ACTION_00_STANDBY);
		assertTrue(main.threadListenUserTalk.isAlive());
	}

	@Test
	public void aLoudVoiceWhoseLowBytesHaveTheirTopBitSetIsHeard() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		short[] voice = new short[Host.SAMPLE_RATE];
		for (int i = 0; i < voice.length; i++) {
			// Even samples are 0x60FF and odd ones 0xA080 (−24448 as a short), a loud square wave
			// whose low bytes, 0xFF and 0x80, both have their top bit set; the meerkat must still
			// start talking.
			voice[i] = (short) (i % 2 == 0 ? 0x60FF : 0xA080);
		}
		run.host.microphone.speak(voice);
		run.await(() -> main.currentAction == TalkingNewActivity.ACTION_02_TALKING);
		assertEquals(TalkingNewActivity.ACTION_02_TALKING, main.currentAction);
	}

	@Test
	public void eachActionPlaysOnceWithItsSoundThenStandbyAndListening() throws Exception {
		// frame_speed is stored before the start, so every action below plays at that setting and
		// must get back to standby within await's ten seconds.
		run.settings.edit().putString("frame_speed", "20").commit();
		TalkingNewActivity main = run.startDownloaded();
		run.host.pass(0);
		// Each row holds a control's id name, the action it must start and the raw sound it must
		// play; the fling row flings btnHit1 instead of clicking.
		Object[][] actions = { { "btnDanger", 10, R.raw.lionroar_warning }, { "btnSniff", 7, R.raw.sniff },
				{ "btnPlay", 5, R.raw.startdance }, { "btnSleep", 9, R.raw.snoring }, { "btnLick", 8, R.raw.holedive },
				{ "btnFood", 3, R.raw.slap }, { "btnHit", 4, R.raw.hit }, { "btnHit1", 4, R.raw.hit },
				{ "fling", 6, R.raw.stroke } };
		for (Object[] action : actions) {
			if (action[0].equals("fling")) {
				Host.fling(main.findViewById(R.id.btnHit1));
			} else {
				main.findViewById(main.getResources().getIdentifier((String) action[0], "id", main.getPackageName())).performClick();
			}
			String name = (String) action[0];
			int id = (Integer) action[1];
			assertEquals(name, id, main.currentAction);
			assertSame(MeerkatResources.listAnimation[id], main.CurrentAnimation);
			MediaPlayer sound = lastPlayer();
			assertEquals(name, (int) (Integer) action[2], shadowOf(sound).getSourceResId());
			// Only the play and sniff sounds, actions 5 and 7, loop; a looping sound must no
			// longer be started once standby returns, as checked below.
			assertEquals(id == 5 || id == 7, sound.isLooping());
			assertEquals(State.STARTED, shadowOf(sound).getState());
			run.await(() -> main.currentAction == TalkingNewActivity.ACTION_00_STANDBY);
			assertEquals(TalkingNewActivity.ACTION_00_STANDBY, main.currentAction);
			assertTrue(main.threadListenUserTalk.isAlive());
			if (sound.isLooping()) {
				assertNotEquals(State.STARTED, shadowOf(sound).getState());
			}
		}
	}

	@Test
	public void thirtySecondsWithNoActionBoreTheMeerkat() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		// 20 s idle, then an action, then 10 s: 30 s since start but only 10 since the action, so
		// no boredom yet; 30 s more brings boredom with the quiet yawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		main.findViewById(R.id.btnLick).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotEquals(TalkingNewActivity.ACTION_01_BORED, main.currentAction);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(TalkingNewActivity.ACTION_01_BORED, main.currentAction);
		assertEquals(R.raw.quietyawn, shadowOf(lastPlayer()).getSourceResId());
	}

	@Test
	public void adsBannerListensVservAdsRepeatAndAMandatoryViewCloses() throws Exception {
		TalkingNewActivity main = run.startDownloaded();
		assertSame(main, ((MMAdView) main.findViewById(R.id.mmadview)).getListener());
		// Counting the pieces around the ad screen's class name counts its launches: one at start,
		// a second once TIME_ADS has passed.
		assertEquals(1, run.printed.toString().split("adengine.VservAdManager").length - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.TIME_ADS));
		run.host.settle();
		assertEquals(2, run.printed.toString().split("adengine.VservAdManager").length - 1);

		// A completed caching must leave downloadVideo pending on main's handler.
		main.MMAdCachingCompleted(new MMAdView(main, null), true);
		assertTrue(main.handler.hasCallbacks(main.downloadVideo));
		// The reload fires and the new ad's caching completes: still one reload is pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.TIME_ADS));
		main.MMAdCachingCompleted(new MMAdView(main, null), true);
		// The main looper's queue is dumped line by line and the lines naming downloadVideo's
		// class as callback are counted, so a doubled post would show as 2.
		List<String> queue = new ArrayList<>();
		Looper.getMainLooper().dump(queue::add, "");
		String reload = "callback=" + main.downloadVideo.getClass().getName() + " ";
		assertEquals(1, queue.stream().filter(message -> message.contains(reload)).count());

		main.onActivityResult(main.VSERV_ID, Activity.RESULT_OK, new Intent().putExtra("viewMandatory", "true"));
		assertTrue(main.isFinishing());
	}
}
