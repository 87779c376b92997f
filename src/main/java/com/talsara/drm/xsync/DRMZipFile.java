/*
 * Exposes a native DRM zip archive to Java as a subclass of DRMFile. Each method forwards swigCPtr
 * and its arguments to a matching xsyncmoduleJNI entry and returns the native result unchanged,
 * with no checks in Java. Many operations come in two shapes: one form passes only the archive
 * pointer, and the other also passes an EntryHandle as its native pointer plus the Java object.
 * Overloads that share a Java name map to distinct numbered native entries, so the overload the
 * compiler picks decides which native function runs. The pointer and the ownership flag inherited
 * from DRMFile are released through delete.
 */
package com.talsara.drm.xsync;

public class DRMZipFile extends DRMFile {
  /**
   * Native address of the zip object itself, kept apart from the upcast address held by the base
   * class because the two can differ.
   */
  private transient long swigCPtr;

  protected DRMZipFile(long cPtr, boolean cMemoryOwn) {
    // The base class gets the address converted by DRMZipFile_SWIGUpcast, so DRMFile calls act on
    // the base part of the same native object, while this class keeps the unconverted address for
    // its own calls; both wrappers share the ownership flag passed as cMemoryOwn.
    super(xsyncmoduleJNI.DRMZipFile_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null argument so it reaches the native side as a null pointer instead of
   * failing in Java.
   */
  protected static long getCPtr(DRMZipFile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public int Close() {
    return xsyncmoduleJNI.DRMZipFile_Close(swigCPtr, this);
  }

  public long GetContentsLength() {
    return xsyncmoduleJNI.DRMZipFile_GetContentsLength(swigCPtr, this);
  }

  public int GetCustomData(byte[] buffer) {
    return xsyncmoduleJNI.DRMZipFile_GetCustomData(swigCPtr, this, buffer);
  }

  public int GetCustomDataLength() {
    return xsyncmoduleJNI.DRMZipFile_GetCustomDataLength(swigCPtr, this);
  }

  public String GetFilePath() {
    return xsyncmoduleJNI.DRMZipFile_GetFilePath(swigCPtr, this);
  }

  public long GetLength() {
    return xsyncmoduleJNI.DRMZipFile_GetLength(swigCPtr, this);
  }

  /**
   * LicenseData is passed both as its native pointer and as the Java object; a null data becomes
   * pointer 0.
   */
  public int GetLicense(LicenseData data) {
    return xsyncmoduleJNI.DRMZipFile_GetLicense(swigCPtr, this, LicenseData.getCPtr(data), data);
  }

  /**
   * metadataType.swigValue() is evaluated in Java, so a null metadataType throws a
   * NullPointerException before any native call is made.
   */
  public int GetMetaData(enMetaData metadataType, String value) {
    return xsyncmoduleJNI.DRMZipFile_GetMetaData(swigCPtr, this, metadataType.swigValue(), value);
  }

  /**
   * The InstallLicense overloads differ only in the arguments they pass (a LicenseResult, a cid, a
   * directory, a string with a length, or nothing), and each maps to its own native entry,
   * __SWIG_0 through __SWIG_6.
   */
  public int InstallLicense(LicenseResult result, String cid) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_0(swigCPtr, this, LicenseResult.getCPtr(result), result, cid);
  }

  public boolean IsDRMFile() {
    return xsyncmoduleJNI.DRMZipFile_IsDRMFile(swigCPtr, this);
  }

  public int ReHeader(String filePath, String secureID) {
    return xsyncmoduleJNI.DRMZipFile_ReHeader(swigCPtr, this, filePath, secureID);
  }

  /**
   * outBuffer is handed to the native entry as the Java array itself, and the long result is
   * whatever that entry returns.
   */
  public long Read(byte[] outBuffer) {
    return xsyncmoduleJNI.DRMZipFile_Read__SWIG_0(swigCPtr, this, outBuffer);
  }

  public long Seek(long offset) {
    return xsyncmoduleJNI.DRMZipFile_Seek(swigCPtr, this, offset);
  }

  public long Tell() {
    return xsyncmoduleJNI.DRMZipFile_Tell(swigCPtr, this);
  }

  public long Write(byte[] buffer) {
    return xsyncmoduleJNI.DRMZipFile_Write(swigCPtr, this, buffer);
  }

  public int closeEntry(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_closeEntry(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  /**
   * Frees the zip object only while this wrapper owns it. The flag is cleared before the native
   * delete and is still false when super.delete() runs, so the base wrapper releases its upcast
   * pointer with ownership already given up.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMZipFile(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called even when swigCPtr was already 0, so the base class always gets to zero its own
    // pointer as well.
    super.delete();
  }

  public int displaySummary() {
    return xsyncmoduleJNI.DRMZipFile_displaySummary(swigCPtr, this);
  }

  /**
   * Runs delete when the garbage collector reclaims the wrapper, so an owned native archive is
   * still freed if no one called delete, though the timing is up to the collector.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public int getAllEntriesCounts() {
    return xsyncmoduleJNI.DRMZipFile_getAllEntriesCounts(swigCPtr, this);
  }

  public int getAllEntryFiles(String szZipPath) {
    return xsyncmoduleJNI.DRMZipFile_getAllEntryFiles(swigCPtr, this, szZipPath);
  }

  public int getCompSizeOfEntry(String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getCompSizeOfEntry__SWIG_0(swigCPtr, this, szEntryName);
  }

  public int getCrrEntryCompSize() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryCompSize__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryData(byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryData__SWIG_0(swigCPtr, this, pOutBuffer);
  }

  public int getCrrEntryFile(String szLocalPath) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryFile(swigCPtr, this, szLocalPath);
  }

  public int getCrrEntryIdx() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryIdx__SWIG_0(swigCPtr, this);
  }

  public String getCrrEntryName() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryName__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryOffset() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryOffset__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryUncompSize() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryUncompSize__SWIG_0(swigCPtr, this);
  }

  public int getEntryData(String szEntryName, byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getEntryData__SWIG_0(swigCPtr, this, szEntryName, pOutBuffer);
  }

  public int getEntryFile(String szEntryName, String szLocalPath) {
    return xsyncmoduleJNI.DRMZipFile_getEntryFile__SWIG_0(swigCPtr, this, szEntryName, szLocalPath);
  }

  public String getEntryNameFromIdx(int nIdx) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameFromIdx(swigCPtr, this, nIdx);
  }

  public String getEntryNameFromOffset(int nOffset) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameFromOffset(swigCPtr, this, nOffset);
  }

  /**
   * Passes the caller's String array to the native entry; getEntryNameList(int) further down is a
   * separate native entry that returns one String for an index.
   */
  public int getEntryNameList(String[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameList__SWIG_0(swigCPtr, this, pOutBuffer);
  }

  public int getIndexOfEntry(String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getIndexOfEntry__SWIG_0(swigCPtr, this, szEntryName);
  }

  public int getOffsetOfEntry(String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getOffsetOfEntry__SWIG_0(swigCPtr, this, szEntryName);
  }

  public int getUncompSizeOfEntry(String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getUncompSizeOfEntry__SWIG_0(swigCPtr, this, szEntryName);
  }

  /**
   * goEntryByIdx and goEntryByOffset pass their int straight through, and the int they return
   * comes unchanged from the native side.
   */
  public int goEntryByIdx(int nIdx) {
    return xsyncmoduleJNI.DRMZipFile_goEntryByIdx(swigCPtr, this, nIdx);
  }

  public int goEntryByOffset(int nOffset) {
    return xsyncmoduleJNI.DRMZipFile_goEntryByOffset(swigCPtr, this, nOffset);
  }

  public int goFirstEntry() {
    return xsyncmoduleJNI.DRMZipFile_goFirstEntry__SWIG_0(swigCPtr, this);
  }

  public int goNextEntry() {
    return xsyncmoduleJNI.DRMZipFile_goNextEntry__SWIG_0(swigCPtr, this);
  }

  public int goPrevEntry() {
    return xsyncmoduleJNI.DRMZipFile_goPrevEntry(swigCPtr, this);
  }

  public int gotoEntry(String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_gotoEntry__SWIG_0(swigCPtr, this, szEntryName);
  }

  /**
   * EntryHandle.getCPtr turns a null handle into pointer 0, so the native entry sees a null handle
   * instead of Java throwing.
   */
  public int openEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_0(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int prepareEntryToSeek(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_prepareEntryToSeek(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int readEntry(EntryHandle poEntryHandle, byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_readEntry__SWIG_0(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, pOutBuffer);
  }

  /**
   * nOffset and nOrigin are passed through as given, and their meaning is set by the native side.
   */
  public int seekEntry(EntryHandle poEntryHandle, int nOffset, int nOrigin) {
    return xsyncmoduleJNI.DRMZipFile_seekEntry(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, nOffset, nOrigin);
  }

  public int InstallLicense(LicenseResult result) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_1(swigCPtr, this, LicenseResult.getCPtr(result), result);
  }

  /**
   * Unlike Read(byte[]), this overload also passes an integer id and goes to the separate entry
   * Read__SWIG_1.
   */
  public long Read(int id, byte[] outBuffer) {
    return xsyncmoduleJNI.DRMZipFile_Read__SWIG_1(swigCPtr, this, id, outBuffer);
  }

  /**
   * The handle overloads of the size, index, offset and name getters pass the handle's pointer
   * before the other arguments, reaching the __SWIG_1 entries instead of the __SWIG_0 ones used by
   * the no-handle forms.
   */
  public int getCompSizeOfEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getCompSizeOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int getCrrEntryCompSize(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryCompSize__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int getCrrEntryData(EntryHandle poEntryHandle, byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryData__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, pOutBuffer);
  }

  public int getCrrEntryIdx(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryIdx__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public String getCrrEntryName(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryName__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int getCrrEntryOffset(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryOffset__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int getCrrEntryUncompSize(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryUncompSize__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  /**
   * Selects the entry by int index instead of by name, through the separate entry
   * getEntryData__SWIG_1.
   */
  public int getEntryData(int idx, byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getEntryData__SWIG_1(swigCPtr, this, idx, pOutBuffer);
  }

  public int getEntryFile(int idx, String szLocalPath) {
    return xsyncmoduleJNI.DRMZipFile_getEntryFile__SWIG_1(swigCPtr, this, idx, szLocalPath);
  }

  public String getEntryNameList(int idx) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameList__SWIG_1(swigCPtr, this, idx);
  }

  public int getIndexOfEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getIndexOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int getOffsetOfEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getOffsetOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int getUncompSizeOfEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getUncompSizeOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int goFirstEntry(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_goFirstEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int goNextEntry(EntryHandle poEntryHandle) {
    return xsyncmoduleJNI.DRMZipFile_goNextEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle);
  }

  public int gotoEntry(EntryHandle poEntryHandle, String szEntryName) {
    return xsyncmoduleJNI.DRMZipFile_gotoEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, szEntryName);
  }

  public int openEntry(EntryHandle poEntryHandle, int idx) {
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, idx);
  }

  /**
   * Passes an explicit size alongside pOutBuffer to the native read, unlike readEntry(EntryHandle,
   * byte[]), which passes only the buffer.
   */
  public int readEntry(EntryHandle poEntryHandle, int size, byte[] pOutBuffer) {
    return xsyncmoduleJNI.DRMZipFile_readEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle), poEntryHandle, size, pOutBuffer);
  }

  public int InstallLicense() {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_2(swigCPtr, this);
  }

  /**
   * Passes two handles in order, each as its native pointer followed by its Java object.
   */
  public int openEntry(EntryHandle poEntryHandle1, EntryHandle poEntryHandle2) {
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_2(swigCPtr, this, EntryHandle.getCPtr(poEntryHandle1), poEntryHandle1, EntryHandle.getCPtr(poEntryHandle2), poEntryHandle2);
  }

  public int InstallLicense(String cid, LicenseResult result, String dir) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_3(swigCPtr, this, cid, LicenseResult.getCPtr(result), result, dir);
  }

  public int InstallLicense(String cid, LicenseResult result) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_4(swigCPtr, this, cid, LicenseResult.getCPtr(result), result);
  }

  public int InstallLicense(String cid) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_5(swigCPtr, this, cid);
  }

  /**
   * Passes the string together with an explicit long length to its own native entry, __SWIG_6.
   */
  public int InstallLicense(String slaStr, long len) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_6(swigCPtr, this, slaStr, len);
  }

}
