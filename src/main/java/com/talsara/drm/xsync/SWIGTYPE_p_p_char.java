/*
 * Keeps an opaque native handle as a long and never releases it. getCPtr returns 0 when given
 * null.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_p_char {
  private long swigCPtr;

  protected SWIGTYPE_p_p_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_char() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
