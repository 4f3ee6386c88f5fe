/*
 * Checks the SoundTouch and RobotAudio wrappers against sine tones, measuring pitch by zero
 * crossings and length by sample count. The tone method makes the input, process pushes it through
 * SoundTouch in blocks and joins the output, and frequency measures the result. For RobotAudio,
 * the wav method first writes the tone as a mono 16-bit file, and the output file's samples are
 * read back after its 44-byte header.
 */
package com.dortanor.core.soundtouchjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTouchTest {
	/**
	 * One rate for the tones, the frequency measure and the WAV header, so one second is 44100
	 * samples.
	 */
	static final int RATE = 44100;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static short[] tone(double hz, int samples) {
		short[] tone = new short[samples];
		for (int i = 0; i < samples; i++) {
			// An amplitude of 12000 fits in a short and lies well above the 4000 that frequency
			// takes as loud.
			tone[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / RATE));
		}
		return tone;
	}

	/** Frequency from the rising zero crossings between the first and last loud sample. */
	public static double frequency(short[] samples) {
		int first = -1, last = 0, crossings = 0;
		for (int i = 1; i < samples.length; i++) {
			if (Math.abs(samples[i]) > 4000) {
				first = first < 0 ? i : first;
				last = i;
			}
		}
		for (int i = first + 1; i <= last; i++) {
			crossings += samples[i - 1] < 0 && samples[i] >= 0 ? 1 : 0;
		}
		// A 440 Hz tone over 44100 samples between first and last loud sample has about 440 rising
		// crossings, so 440 * 44100 / 44100 = 440. With no loud sample, first stays -1 and last 0,
		// which gives 0.
		return crossings * (double) RATE / (last - first);
	}

	/** Feeds samples in blocks as the app does, then takes what is left. */
	static short[] process(SoundTouch st, short[] in) {
		short[] out = new short[0];
		// The tests pass 88200 samples, eight blocks of 11025, so the ninth step has at equal to
		// in.length and takes getLastData for what SoundTouch still holds.
		for (int at = 0; at <= in.length; at += 11025) {
			short[] block = at < in.length ? st.changePitchOfSound(java.util.Arrays.copyOfRange(in, at,
					Math.min(in.length, at + 11025)), Math.min(11025, in.length - at)) : st.getLastData();
			short[] joined = java.util.Arrays.copyOf(out, out.length + block.length);
			System.arraycopy(block, 0, joined, out.length, block.length);
			out = joined;
		}
		return out;
	}

	@Test
	public void theAppsVoiceSetupRaisesPitchBySevenAndAHalfSemitones() {
		SoundTouch st = new SoundTouch();
		st.setChannels(1);
		st.setSampleRate(RATE);
		st.setPitchSemiTones(7.5f);
		short[] out = process(st, tone(440, RATE * 2));
		// 7.5 semitones above 440 Hz is 440 * 2^(7.5/12), about 678.6 Hz. The length must stay two
		// seconds within 50 ms, since pitch alone changes.
		assertEquals(440 * Math.pow(2, 7.5 / 12), frequency(out), 10);
		assertEquals(RATE * 2, out.length, RATE / 20);
		assertTrue(st.getTimeLoop() >= 1);
		st.delete();
	}

	@Test
	public void rateTempoAndSettingsReachSoundTouch() {
		SoundTouch st = new SoundTouch();
		st.setChannels(new SWIGTYPE_p_uint(1, false));
		st.setSampleRate(new SWIGTYPE_p_uint(RATE, false));
		st.setTempo(2f);
		// Tempo 2 plays the two-second tone in half the time: about 44100 samples.
		assertEquals(RATE, process(st, tone(440, RATE * 2)).length, RATE / 20);
		st.setTempo(1f);
		st.setRate(0.5f);
		assertEquals(0.5f, st.getRate(), 1e-6);
		// These asserts read getRate as the set rate times the pitch factor: 0.5 * 2 for one
		// octave is 1, 0.5 * 1.5 is 0.75, and 0.5 * 2 for 12 semitones is 1.
		st.setPitchOctaves(1f);
		assertEquals(1f, st.getRate(), 1e-6);
		st.setPitch(1.5f);
		assertEquals(0.75f, st.getRate(), 1e-6);
		st.setPitchSemiTones(12);
		assertEquals(1f, st.getRate(), 1e-6);

		st.setSetting(NativeSoundTouch.SETTING_SEQUENCE_MS, 40);
		assertEquals(40, st.getSetting(NativeSoundTouch.SETTING_SEQUENCE_MS));
		assertEquals(SWIGTYPE_p_uint.getCPtr(SoundTouch.getVersionId()), NativeSoundTouch.SOUNDTOUCH_VERSION_ID);
		assertEquals(NativeSoundTouch.SOUNDTOUCH_VERSION, SoundTouch.getVersionString());
		assertEquals(6, NativeSoundTouch.SETTING_NOMINAL_INPUT_SEQUENCE);

		st.clear();
		// The result takes the length of the 100-sample buffer handed in, while part of the 20000
		// input is still held unprocessed.
		short[] out = st.testChangePitchOfSound(tone(440, 20000), 20000, new short[100]);
		assertEquals(100, out.length);
		assertTrue(SWIGTYPE_p_uint.getCPtr(st.numUnprocessedSamples()) > 0);
		st.delete();
	}

	static File wav(File file, short[] samples) throws Exception {
		// A canonical 44-byte header: the RIFF size is 36 plus the data bytes, then a 16-byte PCM
		// fmt chunk with one channel, byte rate RATE * 2, block align 2 and 16 bits. For 44100
		// samples that is 88200 data bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		for (short s : samples) {
			b.putShort(s);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}

	@Test
	public void robotAudioShiftsOneWavFileIntoAnother() throws Exception {
		File in = wav(folder.newFile("in.wav"), tone(440, RATE));
		File out = new File(folder.getRoot(), "out.wav");
		RobotAudio robot = new RobotAudio(in.getPath(), out.getPath());
		int written = robot.pitchShift(12f);
		// Twelve semitones doubles 440 Hz to 880 but keeps about one second of samples; offset 24
		// of the output header holds its sample rate.
		assertEquals(RATE, written, RATE / 20);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(RATE, b.getInt(24));
		short[] samples = new short[written];
		b.position(44);
		b.asShortBuffer().get(samples);
		assertEquals(880, frequency(samples), 15);
		robot.delete();

		// An input file that does not exist makes pitchShift return a negative number.
		assertTrue(new RobotAudio(new File(folder.getRoot(), "none.wav").getPath(), out.getPath()).pitchShift(2f) < 0);
	}
}
