/*
 * Stores an opaque native handle as a long, with no ownership tracking. getCPtr gives 0 for a null
 * wrapper.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_unz64_s {
  private long swigCPtr;

  protected SWIGTYPE_p_unz64_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unz64_s() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unz64_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
