/*
 * Wraps an opaque native handle in a long, with no delete or finalizer. getCPtr maps null to 0.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_time_t {
  private long swigCPtr;

  protected SWIGTYPE_p_time_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_time_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_time_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
