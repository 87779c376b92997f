/*
 * Opaque native handle kept as a long, with no ownership or release logic. getCPtr maps null to 0.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_long {
  private long swigCPtr;

  protected SWIGTYPE_p_long(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_long() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_long obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
