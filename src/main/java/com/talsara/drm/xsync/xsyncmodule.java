/*
 * Gathers static functions that forward to xsyncmoduleJNI: file header checks, version and error
 * strings, custom data lookup, a global invalid Time and request ID, and helpers for an int cell
 * held natively. Enum arguments travel as their swigValue codes, and wrapper arguments as handles
 * from getCPtr. A returned handle of 0 becomes null.
 */
package com.talsara.drm.xsync;

public class xsyncmodule implements xsyncmoduleConstants {
  public static int XSyncFileHeaderCheck(String filePath) {
    return xsyncmoduleJNI.XSyncFileHeaderCheck__SWIG_0(filePath);
  }

  public static String GetXSyncRevision() {
    return xsyncmoduleJNI.GetXSyncRevision();
  }

  public static String GetXSyncErrStr(ErrorCode err) {
    // A null err throws NullPointerException before any native call, because swigValue is called
    // on it.
    return xsyncmoduleJNI.GetXSyncErrStr(err.swigValue());
  }

  public static int GetCustomData(String key, byte[] value) {
    return xsyncmoduleJNI.GetCustomData(key, value);
  }

  public static int GetCustomDataLength(String key) {
    return xsyncmoduleJNI.GetCustomDataLength(key);
  }

  public static String GetXSyncLicenseType(LicenseType type) {
    // A null type likewise throws NullPointerException from the swigValue call.
    return xsyncmoduleJNI.GetXSyncLicenseType(type.swigValue());
  }

  public static String GetXSyncVersion() {
    return xsyncmoduleJNI.GetXSyncVersion();
  }

  public static Time getInvalidTime() {
    long cPtr = xsyncmoduleJNI.InvalidTime_get();
    // The wrapper does not own its handle, so deleting it only zeroes the Java field. Each call
    // builds a new wrapper.
    return (cPtr == 0) ? null : new Time(cPtr, false);
  }

  public static void setInvalidTime(Time value) {
    // A null value sends handle 0.
    xsyncmoduleJNI.InvalidTime_set(Time.getCPtr(value), value);
  }

  public static long getInvalidRequestID() {
    return xsyncmoduleJNI.InvalidRequestID_get();
  }

  public static int XSyncFileHeaderCheck(DRMArchive distributionArchive, String filePath) {
    // Overload of the path-only check that also passes an archive handle; a null archive becomes
    // 0.
    return xsyncmoduleJNI.XSyncFileHeaderCheck__SWIG_1(DRMArchive.getCPtr(distributionArchive), distributionArchive, filePath);
  }

  public static SWIGTYPE_p_int new_intp() {
    long cPtr = xsyncmoduleJNI.new_intp();
    // Pairs with delete_intp, because SWIGTYPE_p_int has no delete or finalizer of its own.
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public static SWIGTYPE_p_int copy_intp(int value) {
    long cPtr = xsyncmoduleJNI.copy_intp(value);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public static void delete_intp(SWIGTYPE_p_int obj) {
    // The wrapper still holds the old handle after this call, so it must not be passed on again.
    xsyncmoduleJNI.delete_intp(SWIGTYPE_p_int.getCPtr(obj));
  }

  public static void intp_assign(SWIGTYPE_p_int obj, int value) {
    // A null obj passes handle 0 to the native assign.
    xsyncmoduleJNI.intp_assign(SWIGTYPE_p_int.getCPtr(obj), value);
  }

  public static int intp_value(SWIGTYPE_p_int obj) {
    return xsyncmoduleJNI.intp_value(SWIGTYPE_p_int.getCPtr(obj));
  }

}
