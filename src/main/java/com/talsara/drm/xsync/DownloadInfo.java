/*
 * Reads the state of a native download record through JNI getters, each passing swigCPtr and
 * returning the native value unchanged. The only constructor is protected and takes an existing
 * native address. delete frees the native record only when this wrapper owns it.
 */
package com.talsara.drm.xsync;

public class DownloadInfo {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DownloadInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DownloadInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public DRMArchive GetArchive() {
    long cPtr = xsyncmoduleJNI.DownloadInfo_GetArchive(swigCPtr, this);
    // The archive wrapper is built with ownership false, so deleting or collecting it never frees
    // the native archive. A 0 pointer yields null, and each call builds a new wrapper.
    return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
  }

  public String GetConnectionType() {
    return xsyncmoduleJNI.DownloadInfo_GetConnectionType(swigCPtr, this);
  }

  public long GetContentSize() {
    return xsyncmoduleJNI.DownloadInfo_GetContentSize(swigCPtr, this);
  }

  public long GetDownloadedSize() {
    return xsyncmoduleJNI.DownloadInfo_GetDownloadedSize(swigCPtr, this);
  }

  public long GetID() {
    return xsyncmoduleJNI.DownloadInfo_GetID(swigCPtr, this);
  }

  public String GetPostData() {
    return xsyncmoduleJNI.DownloadInfo_GetPostData(swigCPtr, this);
  }

  public String GetSavePath() {
    return xsyncmoduleJNI.DownloadInfo_GetSavePath(swigCPtr, this);
  }

  public String GetUrl() {
    return xsyncmoduleJNI.DownloadInfo_GetUrl(swigCPtr, this);
  }

  public boolean IsCanceled() {
    return xsyncmoduleJNI.DownloadInfo_IsCanceled(swigCPtr, this);
  }

  public boolean IsEnded() {
    return xsyncmoduleJNI.DownloadInfo_IsEnded(swigCPtr, this);
  }

  public synchronized void delete() {
    // Once the pointer is zeroed, later getter calls pass 0 to the native side.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DownloadInfo(swigCPtr);
      }
      // The pointer is zeroed even when this wrapper never owned the record, so a second delete
      // does nothing.
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

}
