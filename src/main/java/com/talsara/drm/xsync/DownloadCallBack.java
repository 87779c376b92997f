/*
 * Wraps a native download callback object so Java code can receive download events. The public
 * constructor creates the native object, owns it and links it to this instance. Each of the four
 * On methods forwards the downloader's pointer, the file ID and its other arguments to one JNI
 * entry. Unlike the session callback, no method here branches on the runtime class, so every call
 * uses the plain entry.
 */
package com.talsara.drm.xsync;

public class DownloadCallBack {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DownloadCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DownloadCallBack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void OnBegin(Downloader pDownloader, long nFileID) {
    // Downloader.getCPtr turns a null downloader into pointer 0, and the Java object is passed
    // along too.
    xsyncmoduleJNI.DownloadCallBack_OnBegin(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, nFileID);
  }

  public void OnEnd(Downloader pDownloader, long nFileID) {
    xsyncmoduleJNI.DownloadCallBack_OnEnd(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, nFileID);
  }

  public boolean OnError(Downloader pDownloader, long nFileID, int nErrorCode, String szMsg) {
    return xsyncmoduleJNI.DownloadCallBack_OnError(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, nFileID, nErrorCode, szMsg);
  }

  public boolean OnReceive(Downloader pDownloader, long nFileID, int nFlags, int nStatusCode) {
    return xsyncmoduleJNI.DownloadCallBack_OnReceive(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, nFileID, nFlags, nStatusCode);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a second call under the same lock
        // cannot free the object again.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DownloadCallBack(swigCPtr);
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
    xsyncmoduleJNI.DownloadCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.DownloadCallBack_change_ownership(this, swigCPtr, true);
  }

  public DownloadCallBack() {
    this(xsyncmoduleJNI.new_DownloadCallBack(), true);
    // Linking after this() ensures swigCPtr is already set when the native side connects to this
    // instance.
    xsyncmoduleJNI.DownloadCallBack_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
