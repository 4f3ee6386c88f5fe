/*
 * Declares the Java side of the native bridge to SoundTouch: static natives for constants, version
 * and per-handle operations, and instance natives that callers reach by constructing a throwaway
 * NativeSoundTouchJNI. Methods that take a handle receive the raw native address as a long, with
 * the owning SoundTouch or RobotAudio wrapper beside it. Handles come from new_SoundTouch1,
 * load_SoundTouch or new_RobotAudio, and only delete_SoundTouch or delete_RobotAudio release them;
 * nothing here tracks which handles are live.
 */
package com.dortanor.core.soundtouchjni;

public class NativeSoundTouchJNI {
	static {
		// Runs once at class initialization. An UnsatisfiedLinkError propagates, and any later use
		// of the class fails with NoClassDefFoundError.
		System.loadLibrary("hello-jni");
	}

	/**
	 * The instance exists only to reach the instance native newSoundTouch; the class has no
	 * fields, so a fresh one per call costs only an allocation.
	 */
	public static final long new_SoundTouch1() {
		return new NativeSoundTouchJNI().newSoundTouch();
	}

	public static final int RobotAudio_pitchShift(long jarg1, RobotAudio jarg1_, float jarg2) {
		return new NativeSoundTouchJNI().pitchShift(jarg1, jarg1_, jarg2);
	}

	/**
	 * Nothing here frees the returned handle; delete_RobotAudio is the only call shown that
	 * releases RobotAudio handles.
	 */
	public static long new_RobotAudio(String jarg1, String jarg2) {
		return new NativeSoundTouchJNI().newRobotAudio(jarg1, jarg2);
	}

	/**
	 * Differs from new_SoundTouch1 only in which native it calls; SoundTouch() uses
	 * MySoundTouch.loadSoundTouch instead of either.
	 */
	public static final long load_SoundTouch() {
		return new NativeSoundTouchJNI().loadSoundTouch();
	}

	public final static native String SOUNDTOUCH_VERSION_get();

	public final static native int SOUNDTOUCH_VERSION_ID_get();

	public final static native int SETTING_USE_AA_FILTER_get();

	public final static native int SETTING_AA_FILTER_LENGTH_get();

	public final static native int SETTING_USE_QUICKSEEK_get();

	public final static native int SETTING_SEQUENCE_MS_get();

	public final static native int SETTING_SEEKWINDOW_MS_get();

	public final static native int SETTING_OVERLAP_MS_get();

	public final static native int SETTING_NOMINAL_INPUT_SEQUENCE_get();

	public final static native int SETTING_NOMINAL_OUTPUT_SEQUENCE_get();

	public final static native int BUFF_SIZE_get();

	public final static native void delete_RobotAudio(long jarg1);

	/**
	 * SoundTouch.delete calls this at most once per object, because it clears its ownership flag
	 * before the call and its pointer after it.
	 */
	public final static native void delete_SoundTouch(long jarg1);

	public native long newSoundTouch();

	public final static native String SoundTouch_getVersionString();

	public final static native long SoundTouch_getVersionId();

	/**
	 * SoundTouch calls the static setters directly; it reaches setPitch, setPitchSemiTones1 and
	 * the other instance natives through a new NativeSoundTouchJNI or the shared MySoundTouch.
	 */
	public final static native void SoundTouch_setRate(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public final static native void SoundTouch_setTempo(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public final static native void SoundTouch_setRateChange(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public final static native void SoundTouch_setTempoChange(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public final static native void SoundTouch_setPitch(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public native void setPitch(long jarg1, SoundTouch jarg1_,
			float jarg2);

	public final static native void SoundTouch_setPitchOctaves(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public final static native void SoundTouch_setPitchSemiTones__SWIG_0(long jarg1,
			SoundTouch jarg1_, int jarg2);

	public final static native void SoundTouch_setPitchSemiTones__SWIG_1(long jarg1,
			SoundTouch jarg1_, float jarg2);

	public native void setPitchSemiTones1(long jarg1, SoundTouch jarg1_,
			int jarg2);

	/**
	 * Declared here as well, but SoundTouch's float overload reaches the MySoundTouch copy.
	 */
	public native void setPitchSemiTones2(long jarg1, SoundTouch jarg1_,
			float i);

	/**
	 * The long carries whatever SWIGTYPE_p_uint.getCPtr returns for the wrapper, not a count;
	 * setChannels(int) below takes the count itself.
	 */
	public final static native void SoundTouch_setChannels(long jarg1,
			SoundTouch jarg1_, long jarg2);

	public native void setChannels(long jarg1, SoundTouch jarg1_,
			int numChannels);

	public final static native void SoundTouch_setSampleRate(long jarg1,
			SoundTouch jarg1_, long jarg2);

	public native void setSampleRate(long cPtr, SoundTouch jarg1_,
			int sampleRate);

	public final static native void SoundTouch_flush(long jarg1,
			SoundTouch jarg1_);

	/**
	 * Both longs come from wrapper getCPtr calls, so a null samples or numSamples wrapper arrives
	 * as 0.
	 */
	public final static native void SoundTouch_putSamples(long jarg1,
			SoundTouch jarg1_, long jarg2, long jarg3);

	public native long loadSoundTouch();

	public final static native void SoundTouch_clear(long jarg1,
			SoundTouch jarg1_);

	/**
	 * SoundTouch.setSetting boxes this long result in a SWIGTYPE_p_BOOL instead of reading it as a
	 * value.
	 */
	public final static native long SoundTouch_setSetting(long jarg1,
			SoundTouch jarg1_, int jarg2, int jarg3);

	public final static native int SoundTouch_getSetting(long jarg1,
			SoundTouch jarg1_, int jarg2);

	public final static native long SoundTouch_numUnprocessedSamples(long jarg1,
			SoundTouch jarg1_);

	public native int getName();

	public native long newRobotAudio(String jarg1, String jarg2);

	public native int pitchShift(long jarg1, RobotAudio jarg1_, float jarg2);

	/**
	 * Takes no handle, so native code alone decides which object receives the samples.
	 */
	public native void putSamples(short[] byteSamples, int size);

	public native void receiveSamples(short[] outData, int size);

	/**
	 * Both forms take a caller-supplied outData and also return an array;
	 * SoundTouch.testChangePitchOfSound uses the test form, while MySoundTouch's
	 * changePitchOfSound has no outData.
	 */
	public native short[] changePitchOfSound(long jarg1, SoundTouch jarg1_,
			short[] data, int size, short[] outData);

	public native short[] testChangePitchOfSound(long jarg1,
			SoundTouch jarg1_, short[] data, int size, short[] outData);

}
