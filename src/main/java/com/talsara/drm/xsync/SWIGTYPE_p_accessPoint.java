/*
 * Holds an opaque native handle as a long, with no ownership flag or release logic. getCPtr maps a
 * null wrapper to 0.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_accessPoint {
  private long swigCPtr;

  protected SWIGTYPE_p_accessPoint(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_accessPoint() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_accessPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
