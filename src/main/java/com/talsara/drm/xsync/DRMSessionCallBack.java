/*
 * Wraps a native DRM session callback object so Java code can receive its events. The public
 * constructor creates the native object, takes ownership of it and links it back to this instance.
 * After that, each of the four On methods forwards the native pointer, this object and its
 * arguments to one JNI entry. The pointer and the ownership flag are the shared state, and delete,
 * finalize and the ownership methods keep them in step so the native object is freed at most once.
 */
package com.talsara.drm.xsync;

public class DRMSessionCallBack {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DRMSessionCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DRMSessionCallBack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public boolean OnError(int nErrorCode, String szMessage) {
    return xsyncmoduleJNI.DRMSessionCallBack_OnError(swigCPtr, this, nErrorCode, szMessage);
  }

  public boolean OnLicenseRequired(DRMServer pServer, DRMSession pSession, String szServerUrl, String szUserID, String szUserData) {
    // For a subclass instance this calls the explicit base-class entry, so a
    // super.OnLicenseRequired call inside an override runs the native base behaviour instead of
    // dispatching back into the Java override; OnTimeUpdateRequired does the same, while OnError
    // and OnNewConnection always use the plain entry.
    return (getClass() == DRMSessionCallBack.class) ? xsyncmoduleJNI.DRMSessionCallBack_OnLicenseRequired(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession, szServerUrl, szUserID, szUserData) : xsyncmoduleJNI.DRMSessionCallBack_OnLicenseRequiredSwigExplicitDRMSessionCallBack(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession, szServerUrl, szUserID, szUserData);
  }

  public boolean OnNewConnection(DRMSession pSession) {
    return xsyncmoduleJNI.DRMSessionCallBack_OnNewConnection(swigCPtr, this, DRMSession.getCPtr(pSession), pSession);
  }

  public boolean OnTimeUpdateRequired(DRMServer pServer, DRMSession pSession) {
    return (getClass() == DRMSessionCallBack.class) ? xsyncmoduleJNI.DRMSessionCallBack_OnTimeUpdateRequired(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession) : xsyncmoduleJNI.DRMSessionCallBack_OnTimeUpdateRequiredSwigExplicitDRMSessionCallBack(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a repeated call, serialized by
        // synchronized, finds it false and cannot free the object twice.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMSessionCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  protected void swigDirectorDisconnect() {
    // With ownership dropped first, delete only zeroes the pointer and leaves the native object
    // unfreed.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    xsyncmoduleJNI.DRMSessionCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.DRMSessionCallBack_change_ownership(this, swigCPtr, true);
  }

  public DRMSessionCallBack() {
    // Connecting after this() guarantees swigCPtr and swigCMemOwn are already set when the native
    // side is linked to this instance.
    this(xsyncmoduleJNI.new_DRMSessionCallBack(), true);
    xsyncmoduleJNI.DRMSessionCallBack_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
