/*
 * Carries an opaque native handle as a long, with nothing to release it. getCPtr returns 0 for
 * null, so callers can pass a missing wrapper.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_file_in_zip64_read_info_s {
  private long swigCPtr;

  protected SWIGTYPE_p_file_in_zip64_read_info_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_file_in_zip64_read_info_s() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_file_in_zip64_read_info_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
