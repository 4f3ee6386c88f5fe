package com.dortanor.core.soundtouchjni;

/**
 * Wraps one native RobotAudio object by address: it pitch-shifts the WAV file at one path into
 * another. swigCMemOwn decides whether delete frees it.
 */
public class RobotAudio {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public RobotAudio(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * The new native object is owned, so delete or finalize frees it.
	 */
	public RobotAudio(String inFile, String outFile) {
		this(NativeSoundTouchJNI.new_RobotAudio(inFile, outFile), true);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				NativeSoundTouchJNI.delete_RobotAudio(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Returns the number of samples written, or a negative number when a file can't be read or
	 * written.
	 */
	public int pitchShift(float semitones) {
		return NativeSoundTouchJNI.RobotAudio_pitchShift(swigCPtr, this, semitones);
	}
}
