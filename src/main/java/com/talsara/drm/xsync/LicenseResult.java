/*
 * Wraps a native license outcome of description, error code and result text. Each field is read
 * from native on every call, and the record is freed by delete() when owned.
 */
package com.talsara.drm.xsync;

public class LicenseResult {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected LicenseResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LicenseResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_LicenseResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public String getDescription() {
    return xsyncmoduleJNI.LicenseResult_Description_get(swigCPtr, this);
  }

  public int getErrCode() {
    // Returned as a raw int. It is not converted to ErrorCode here.
    return xsyncmoduleJNI.LicenseResult_errCode_get(swigCPtr, this);
  }

  public String getResult() {
    return xsyncmoduleJNI.LicenseResult_Result_get(swigCPtr, this);
  }

  public LicenseResult() {
    // Allocates and owns a new native result record.
    this(xsyncmoduleJNI.new_LicenseResult(), true);
  }

}
