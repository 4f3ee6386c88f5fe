/*
 * Each constant is set once, when the interface initializes, by a static native getter of
 * NativeSoundTouchJNI. So the first field access also loads the native library. The values come
 * from calls, so they are not compile-time constants and are read at run time rather than inlined
 * into callers.
 */
package com.dortanor.core.soundtouchjni;

public interface NativeSoundTouchConstants {
  /**
   * If the library fails to load, the first field access throws, and later accesses throw
   * NoClassDefFoundError.
   */
  public final static String SOUNDTOUCH_VERSION = NativeSoundTouchJNI.SOUNDTOUCH_VERSION_get();
  public final static int SOUNDTOUCH_VERSION_ID = NativeSoundTouchJNI.SOUNDTOUCH_VERSION_ID_get();
  public final static int SETTING_USE_AA_FILTER = NativeSoundTouchJNI.SETTING_USE_AA_FILTER_get();
  public final static int SETTING_AA_FILTER_LENGTH = NativeSoundTouchJNI.SETTING_AA_FILTER_LENGTH_get();
  public final static int SETTING_USE_QUICKSEEK = NativeSoundTouchJNI.SETTING_USE_QUICKSEEK_get();
  public final static int SETTING_SEQUENCE_MS = NativeSoundTouchJNI.SETTING_SEQUENCE_MS_get();
  public final static int SETTING_SEEKWINDOW_MS = NativeSoundTouchJNI.SETTING_SEEKWINDOW_MS_get();
  public final static int SETTING_OVERLAP_MS = NativeSoundTouchJNI.SETTING_OVERLAP_MS_get();
  public final static int SETTING_NOMINAL_INPUT_SEQUENCE = NativeSoundTouchJNI.SETTING_NOMINAL_INPUT_SEQUENCE_get();
  public final static int SETTING_NOMINAL_OUTPUT_SEQUENCE = NativeSoundTouchJNI.SETTING_NOMINAL_OUTPUT_SEQUENCE_get();
  public final static int BUFF_SIZE = NativeSoundTouchJNI.BUFF_SIZE_get();
}
