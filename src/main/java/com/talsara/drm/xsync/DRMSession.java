/*
 * Wraps a native DRM session and forwards each call, with its native address, to xsyncmoduleJNI,
 * following the same ownership and release rules as DRMServer. Sessions handed out by DRMServer
 * arrive non-owning, so deleting such a wrapper frees no native memory.
 */
package com.talsara.drm.xsync;

public class DRMSession extends NonCopyable {
  private long swigCPtr;

  protected DRMSession(long cPtr, boolean cMemoryOwn) {
    super(xsyncmoduleJNI.DRMSession_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DRMSession obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Releases the same way as DRMServer.delete: the flag is cleared before the native free and the
   * address is zeroed, so repeated calls free at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMSession(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Returns a non-owning wrapper for the current callback, or null when the native address is
   * zero.
   */
  public DRMSessionCallBack GetCallBack() {
    long cPtr = xsyncmoduleJNI.DRMSession_GetCallBack(swigCPtr, this);
    return (cPtr == 0) ? null : new DRMSessionCallBack(cPtr, false);
  }

  /**
   * The Java array is handed directly to native code, and its size is not checked on this side.
   */
  public int GetCustomData(byte[] bytes) {
    return xsyncmoduleJNI.DRMSession_GetCustomData(swigCPtr, this, bytes);
  }

  public int GetCustomDataLength() {
    return xsyncmoduleJNI.DRMSession_GetCustomDataLength(swigCPtr, this);
  }

  public int GetLicense(LicenseData LicenseInfo) {
    return xsyncmoduleJNI.DRMSession_GetLicense(swigCPtr, this, LicenseData.getCPtr(LicenseInfo), LicenseInfo);
  }

  public String GetPackageName() {
    return xsyncmoduleJNI.DRMSession_GetPackageName(swigCPtr, this);
  }

  public String GetSourceUrl() {
    return xsyncmoduleJNI.DRMSession_GetSourceUrl(swigCPtr, this);
  }

  public String GetUrl() {
    return xsyncmoduleJNI.DRMSession_GetUrl(swigCPtr, this);
  }

  /**
   * Five InstallLicense overloads each reach their own native entry point (__SWIG_0 to __SWIG_4),
   * and Java selects among them by argument list.
   */
  public int InstallLicense(LicenseResult LicenseResult, String strUserId) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_0(swigCPtr, this, LicenseResult.getCPtr(LicenseResult), LicenseResult, strUserId);
  }

  public boolean IsDRMFile() {
    return xsyncmoduleJNI.DRMSession_IsDRMFile(swigCPtr, this);
  }

  public boolean IsLocalFile() {
    return xsyncmoduleJNI.DRMSession_IsLocalFile(swigCPtr, this);
  }

  /**
   * Sends the callback's native address together with its Java reference.
   */
  public void SetCallBack(DRMSessionCallBack cb) {
    xsyncmoduleJNI.DRMSession_SetCallBack(swigCPtr, this, DRMSessionCallBack.getCPtr(cb), cb);
  }

  public void StartBackgroundThread() {
    xsyncmoduleJNI.DRMSession_StartBackgroundThread(swigCPtr, this);
  }

  public boolean isOpened() {
    return xsyncmoduleJNI.DRMSession_isOpened(swigCPtr, this);
  }

  public int InstallLicense(LicenseResult LicenseResult) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_1(swigCPtr, this, LicenseResult.getCPtr(LicenseResult), LicenseResult);
  }

  public int InstallLicense() {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_2(swigCPtr, this);
  }

  public int InstallLicense(String strFullPath, LicenseResult LicenseResult, String strUserId) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_3(swigCPtr, this, strFullPath, LicenseResult.getCPtr(LicenseResult), LicenseResult, strUserId);
  }

  public int InstallLicense(String strFullPath, long nLicenseLength) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_4(swigCPtr, this, strFullPath, nLicenseLength);
  }

}
