/*
 * Forwards four string transforms to xsyncmoduleJNI, each with this object's handle and the object
 * itself. The public constructor creates a new native object and then registers this Java object
 * through director_connect. The ownership flag is kept in step on both sides by
 * swigReleaseOwnership and swigTakeOwnership.
 */
package com.talsara.drm.xsync;

public class UserCypherModuleCallBack {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected UserCypherModuleCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserCypherModuleCallBack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String DecString(String data) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_DecString(swigCPtr, this, data);
  }

  public String EncString(String data) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_EncString(swigCPtr, this, data);
  }

  public String GetEncDeviceKey(String data) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_GetEncDeviceKey(swigCPtr, this, data);
  }

  public String GetEncTimeValue(String data) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_GetEncTimeValue(swigCPtr, this, data);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_UserCypherModuleCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared first, so the following delete only zeroes the handle and never calls
   * delete_UserCypherModuleCallBack.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Changes the Java flag and the native side together. After release, delete and the finalizer
   * only drop the handle.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    xsyncmoduleJNI.UserCypherModuleCallBack_change_ownership(this, swigCPtr, false);
  }

  /**
   * After taking ownership, delete once again passes the handle to
   * delete_UserCypherModuleCallBack.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.UserCypherModuleCallBack_change_ownership(this, swigCPtr, true);
  }

  public UserCypherModuleCallBack() {
    this(xsyncmoduleJNI.new_UserCypherModuleCallBack(), true);
    // Reads swigCPtr and swigCMemOwn, which are only set by the delegating constructor call above,
    // so this registration has to follow it.
    xsyncmoduleJNI.UserCypherModuleCallBack_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
