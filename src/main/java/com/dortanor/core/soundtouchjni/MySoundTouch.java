/*
 * Declares instance natives that SoundTouch reaches through its single shared MySoundTouch. Each
 * call passes a native handle together with its SoundTouch wrapper. loadSoundTouch supplies the
 * handle that a no-argument SoundTouch starts with.
 */
package com.dortanor.core.soundtouchjni;

public class MySoundTouch {
	static {
		// Its natives live in the same library as NativeSoundTouchJNI's, which a SoundTouch may
		// reach first.
		System.loadLibrary("hello-jni");
	}

	public native void setPitchSemiTones2(long jarg1, SoundTouch jarg1_, float i);

	public native void setSampleRate(long cPtr, SoundTouch jarg1_,
			int sampleRate);

	public native void setChannels(long cPtr, SoundTouch jarg1_, int numChannels);

	public native short[] changePitchOfSound(long jarg1,
			SoundTouch jarg1_, short[] data, int size);

	/**
	 * SoundTouch() takes this handle as owned, so its delete later passes it to delete_SoundTouch.
	 */
	public native long loadSoundTouch();

	public native short[] getLastData(long cPtr, SoundTouch jarg1_);

	public native float getRate(long cPtr, SoundTouch jarg1_);
	
	public native long changePitch(String jarg1, String jarg2, float pitchSemiTones);
	
	public native int getTimeLoop(long cptr, SoundTouch soundtouch);

}
