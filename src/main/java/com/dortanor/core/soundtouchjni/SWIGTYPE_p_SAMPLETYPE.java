/*
 * Holds a native address as a long; the no-argument constructor stores 0, and getCPtr returns 0
 * for null.
 */
package com.dortanor.core.soundtouchjni;

public class SWIGTYPE_p_SAMPLETYPE {
  private long swigCPtr;

  protected SWIGTYPE_p_SAMPLETYPE(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_SAMPLETYPE() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_SAMPLETYPE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
