/*
 * Wraps one native handle, swigCPtr, and forwards each call to a native method with that handle
 * and this object. Calls go three ways: static natives on NativeSoundTouchJNI, instance natives on
 * a throwaway NativeSoundTouchJNI, or instance natives on the one static MySoundTouch that all
 * objects share. delete frees the handle only when this object owns it, and zeroes the pointer
 * either way, so later methods pass 0 to native code. finalize calls delete for objects that were
 * never deleted explicitly.
 */
package com.dortanor.core.soundtouchjni;

public class SoundTouch {
	/**
	 * Created when SoundTouch initializes, which also loads the native library through
	 * MySoundTouch's static block.
	 */
	static MySoundTouch sound = new MySoundTouch();

	private long swigCPtr;
	/**
	 * True only for a handle this object must free; it is cleared before the native delete so that
	 * a second delete cannot free it again.
	 */
	protected boolean swigCMemOwn;

	public SoundTouch(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(SoundTouch obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so that concurrent calls, including one from finalize, free the handle at most
	 * once. A borrowed handle, built with cMemoryOwn false, is only forgotten and never freed.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				NativeSoundTouchJNI.delete_SoundTouch(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public SoundTouch() {
		// Takes the new handle as owned, so delete and finalize free it.
		this(sound.loadSoundTouch(), true);
	}

	public static String getVersionString() {
		return NativeSoundTouchJNI.SoundTouch_getVersionString();
	}

	/**
	 * The native id comes back as a long and is boxed as an address, not read as a number.
	 */
	public static SWIGTYPE_p_uint getVersionId() {
		return new SWIGTYPE_p_uint(
				NativeSoundTouchJNI.SoundTouch_getVersionId(), true);
	}

	public void setRate(float newRate) {
		NativeSoundTouchJNI.SoundTouch_setRate(swigCPtr, this, newRate);
	}

	public void setTempo(float newTempo) {
		NativeSoundTouchJNI.SoundTouch_setTempo(swigCPtr, this, newTempo);
	}

	public void setRateChange(float newRate) {
		NativeSoundTouchJNI.SoundTouch_setRateChange(swigCPtr, this, newRate);
	}

	public void setTempoChange(float newTempo) {
		NativeSoundTouchJNI.SoundTouch_setTempoChange(swigCPtr, this, newTempo);
	}

	public void setPitch(float newPitch) {
		new NativeSoundTouchJNI().setPitch(swigCPtr, this, newPitch);
	}

	public void setPitchOctaves(float newPitch) {
		NativeSoundTouchJNI.SoundTouch_setPitchOctaves(swigCPtr, this, newPitch);
	}

	public void setPitchSemiTones(int newPitch) {
		new NativeSoundTouchJNI().setPitchSemiTones1(swigCPtr, this, newPitch);
	}

	public void setPitchSemiTones(float newPitch) {
		sound.setPitchSemiTones2(swigCPtr, this, newPitch);
	}

	/**
	 * Passes the wrapper's stored pointer, not a count, and a null wrapper sends 0;
	 * setChannels(int) below passes the count directly.
	 */
	public void setChannels(SWIGTYPE_p_uint numChannels) {
		NativeSoundTouchJNI.SoundTouch_setChannels(swigCPtr, this,
				SWIGTYPE_p_uint.getCPtr(numChannels));
	}

	public void setSampleRate(SWIGTYPE_p_uint srate) {
		NativeSoundTouchJNI.SoundTouch_setSampleRate(swigCPtr, this,
				SWIGTYPE_p_uint.getCPtr(srate));
	}

	public void flush() {
		NativeSoundTouchJNI.SoundTouch_flush(swigCPtr, this);
	}

	public void putSamples(SWIGTYPE_p_SAMPLETYPE samples,
			SWIGTYPE_p_uint numSamples) {
		NativeSoundTouchJNI.SoundTouch_putSamples(swigCPtr, this,
				SWIGTYPE_p_SAMPLETYPE.getCPtr(samples),
				SWIGTYPE_p_uint.getCPtr(numSamples));
	}

	public void clear() {
		NativeSoundTouchJNI.SoundTouch_clear(swigCPtr, this);
	}

	public SWIGTYPE_p_BOOL setSetting(int settingId, int value) {
		return new SWIGTYPE_p_BOOL(NativeSoundTouchJNI.SoundTouch_setSetting(
				swigCPtr, this, settingId, value), true);
	}

	public int getSetting(int settingId) {
		return NativeSoundTouchJNI.SoundTouch_getSetting(swigCPtr, this,
				settingId);
	}

	public SWIGTYPE_p_uint numUnprocessedSamples() {
		return new SWIGTYPE_p_uint(
				NativeSoundTouchJNI.SoundTouch_numUnprocessedSamples(swigCPtr,
						this), true);
	}

	public void setSampleRate(int srate) {
		sound.setSampleRate(swigCPtr, this, srate);
	}

	public void setChannels(int numChannels) {
		sound.setChannels(swigCPtr, this, numChannels);
	}

	public short[] changePitchOfSound(short[] arrData, int numSample) {

		return sound.changePitchOfSound(swigCPtr, this, arrData, numSample);
	}

	public short[] getLastData() {
		return sound.getLastData(swigCPtr, this);
	}

	public short[] testChangePitchOfSound(short[] arrData, int numSample,
			short[] outData) {
		// The form with an output array is NativeSoundTouchJNI's, not the shared MySoundTouch's.
		return new NativeSoundTouchJNI().testChangePitchOfSound(swigCPtr, this, arrData,
				numSample, outData);
	}

	public float getRate() {
		return sound.getRate(swigCPtr, this);
	}
	
	public int getTimeLoop(){
		return sound.getTimeLoop(swigCPtr, this);
	}

}
