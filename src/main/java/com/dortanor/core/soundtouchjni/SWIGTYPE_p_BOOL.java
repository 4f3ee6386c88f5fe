/*
 * Boxes a native address held as a long; getCPtr maps a null wrapper to 0, and the boolean is
 * ignored.
 */
package com.dortanor.core.soundtouchjni;

public class SWIGTYPE_p_BOOL {
  private long swigCPtr;

  protected SWIGTYPE_p_BOOL(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_BOOL() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_BOOL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
