/*
 * Wraps a native downloader behind a handle: static factories get a native pointer and wrap it,
 * and each instance method passes that pointer, the Java object and its arguments to the matching
 * xsyncmoduleJNI call. Callbacks and archives are passed both as their own native pointer (0 when
 * null) and as the Java object. After delete() the stored pointer is 0, and later calls still
 * forward it.
 */
package com.talsara.drm.xsync;

public class Downloader extends NonCopyable {
  /**
   * Native address of this downloader. It is zero once delete() has run.
   */
  private long swigCPtr;

  protected Downloader(long cPtr, boolean cMemoryOwn) {
    super(xsyncmoduleJNI.Downloader_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Static form of closing. It takes the pointer from the given downloader, or 0 when that
   * downloader is null.
   */
  public static void CloseDownloader(Downloader noname) {
    xsyncmoduleJNI.Downloader_CloseDownloader(Downloader.getCPtr(noname), noname);
  }

  public static Downloader CreateDownloader(long request) {
    long cPtr = xsyncmoduleJNI.Downloader_CreateDownloader__SWIG_0(request);
    // A zero native pointer yields null instead of a wrapper. Otherwise the wrapper is built with
    // false as its ownership flag.
    return (cPtr == 0) ? null : new Downloader(cPtr, false);
  }

  protected static long getCPtr(Downloader obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long AddDownload(String url, String savePath, String fileName, DownloadCallBack callback) {
    return xsyncmoduleJNI.Downloader_AddDownload__SWIG_0(swigCPtr, this, url, savePath, fileName, DownloadCallBack.getCPtr(callback), callback);
  }

  public long AddDownloadFirst(String url, String savePath, String fileName, DownloadCallBack callback) {
    return xsyncmoduleJNI.Downloader_AddDownloadFirst__SWIG_0(swigCPtr, this, url, savePath, fileName, DownloadCallBack.getCPtr(callback), callback);
  }

  public void CancelRequest(long request) {
    xsyncmoduleJNI.Downloader_CancelRequest(swigCPtr, this, request);
  }

  public void Clear() {
    xsyncmoduleJNI.Downloader_Clear(swigCPtr, this);
  }

  public void Close() {
    xsyncmoduleJNI.Downloader_Close(swigCPtr, this);
  }

  public long GetCurrentRequestID() {
    return xsyncmoduleJNI.Downloader_GetCurrentRequestID(swigCPtr, this);
  }

  public DownloadInfo GetDownloadInfo(long request) {
    // A zero pointer from native gives null here too. Otherwise the DownloadInfo wrapper is built
    // with ownership false.
    long cPtr = xsyncmoduleJNI.Downloader_GetDownloadInfo(swigCPtr, this, request);
    return (cPtr == 0) ? null : new DownloadInfo(cPtr, false);
  }

  public void SetTimeOut(int connectionTimeOut, int readTimeOut) {
    xsyncmoduleJNI.Downloader_SetTimeOut(swigCPtr, this, connectionTimeOut, readTimeOut);
  }

  /**
   * Synchronized, so a second or concurrent call does not free twice. The native delete runs only
   * while the pointer is set and the inherited swigCMemOwn flag is true, and that flag is cleared
   * first. super.delete() runs on every call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_Downloader(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public long AddDownload(String url, String fileName, DRMArchive archive, String saveFileName, DownloadCallBack callback) {
    return xsyncmoduleJNI.Downloader_AddDownload__SWIG_1(swigCPtr, this, url, fileName, DRMArchive.getCPtr(archive), archive, saveFileName, DownloadCallBack.getCPtr(callback), callback);
  }

  public long AddDownloadFirst(String url, String saveFileName, DRMArchive archive, String inZipPath, DownloadCallBack callback) {
    return xsyncmoduleJNI.Downloader_AddDownloadFirst__SWIG_1(swigCPtr, this, url, saveFileName, DRMArchive.getCPtr(archive), archive, inZipPath, DownloadCallBack.getCPtr(callback), callback);
  }

  public static Downloader CreateDownloader(long reqFrom, String queuePath) {
    long cPtr = xsyncmoduleJNI.Downloader_CreateDownloader__SWIG_1(reqFrom, queuePath);
    return (cPtr == 0) ? null : new Downloader(cPtr, false);
  }

}
