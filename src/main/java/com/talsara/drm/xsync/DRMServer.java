/*
 * Wraps a native DRM server object for Java. Each instance holds the native object's address, and
 * every public method passes that address, the Java receiver and its arguments to a matching
 * static native entry point in xsyncmoduleJNI. Results come back unchanged or wrapped. Objects
 * passed in are reduced to their native addresses, with the Java reference sent alongside, and
 * enums cross as their integer values. Native files, sessions, zip files and callbacks come back
 * in wrappers built with the ownership flag false, while the public constructors create an owning
 * instance that delete or finalization releases once.
 */
package com.talsara.drm.xsync;

public class DRMServer extends NonCopyable {
  /**
   * Native address of the wrapped object; it becomes zero once delete has run, and after that
   * every forwarding call passes zero to the native side.
   */
  private long swigCPtr;

  /**
   * Stores two views of one native object: the base class receives the address converted by
   * DRMServer_SWIGUpcast, while this class keeps the original address. cMemoryOwn decides whether
   * delete frees the native object, and the public constructors pass true.
   */
  protected DRMServer(long cPtr, boolean cMemoryOwn) {
    super(xsyncmoduleJNI.DRMServer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so a null reference reaches native code as a zero address.
   */
  protected static long getCPtr(DRMServer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets the garbage collector release an owning instance that was never deleted explicitly; this
   * depends on delete tolerating repeated calls.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and safe to repeat: the ownership flag is cleared before delete_DRMServer runs
   * and the address is zeroed afterwards, so a second call from finalize or another thread skips
   * the native free. A non-owning instance only forgets its address. super.delete runs on every
   * call, even when the address is already zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMServer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public boolean ChangeDeviceTime(String strDeviceTime, String strDomainTime) {
    return xsyncmoduleJNI.DRMServer_ChangeDeviceTime(swigCPtr, this, strDeviceTime, strDomainTime);
  }

  public boolean CheckValidDomain(String strPackName) {
    return xsyncmoduleJNI.DRMServer_CheckValidDomain(swigCPtr, this, strPackName);
  }

  /**
   * The parameter shares its class's name, so DRMFile.getCPtr is resolved through the variable;
   * because the call is static, the variable is not dereferenced.
   */
  public void CloseFile(DRMFile DRMFile) {
    xsyncmoduleJNI.DRMServer_CloseFile(swigCPtr, this, DRMFile.getCPtr(DRMFile), DRMFile);
  }

  /**
   * DRMSession.getCPtr maps a null session to address 0, and that zero is what reaches the native
   * close. The Java wrapper itself is not deleted here.
   */
  public void CloseSession(DRMSession DRMSession) {
    xsyncmoduleJNI.DRMServer_CloseSession__SWIG_0(swigCPtr, this, DRMSession.getCPtr(DRMSession), DRMSession);
  }

  public int CloseSessionImpl(DRMSession DRMSession) {
    return xsyncmoduleJNI.DRMServer_CloseSessionImpl(swigCPtr, this, DRMSession.getCPtr(DRMSession), DRMSession);
  }

  public boolean DBRenewal() {
    return xsyncmoduleJNI.DRMServer_DBRenewal(swigCPtr, this);
  }

  /**
   * The date crosses as a plain string, and its format is not checked on the Java side; the int
   * result comes from native code.
   */
  public int DBUpdateAllExpiryDate(String strNowDate) {
    return xsyncmoduleJNI.DRMServer_DBUpdateAllExpiryDate(swigCPtr, this, strNowDate);
  }

  public int DeleteExpiredLicenseAll(int nGraceDay) {
    return xsyncmoduleJNI.DRMServer_DeleteExpiredLicenseAll(swigCPtr, this, nGraceDay);
  }

  /**
   * This overload takes a LicenseData and passes both its native address and its Java reference.
   * The string-based DeleteLicense overloads further down call different native entry points
   * (__SWIG_1, __SWIG_2).
   */
  public int DeleteLicense(LicenseData data) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_0(swigCPtr, this, LicenseData.getCPtr(data), data);
  }

  public int DeleteLicenseByPath(String strFullPath, String strUserId, String strEncKey) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_0(swigCPtr, this, strFullPath, strUserId, strEncKey);
  }

  public int DeleteLicenseByType(LicenseData data) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_0(swigCPtr, this, LicenseData.getCPtr(data), data);
  }

  public boolean DeviceIsHacked() {
    return xsyncmoduleJNI.DRMServer_DeviceIsHacked(swigCPtr, this);
  }

  public String GetDBDirectory() {
    return xsyncmoduleJNI.DRMServer_GetDBDirectory(swigCPtr, this);
  }

  public String GetDBFullPath() {
    return xsyncmoduleJNI.DRMServer_GetDBFullPath(swigCPtr, this);
  }

  public String GetDeltaTime() {
    return xsyncmoduleJNI.DRMServer_GetDeltaTime(swigCPtr, this);
  }

  public String GetDomain() {
    return xsyncmoduleJNI.DRMServer_GetDomain(swigCPtr, this);
  }

  /**
   * Output parameter: only the address held by the char** wrapper is sent, so native code writes
   * its result through it. The int return is the native status.
   */
  public int GetEncDeviceKey(String strUserId, SWIGTYPE_p_p_char ppOutputEncKey) {
    return xsyncmoduleJNI.DRMServer_GetEncDeviceKey(swigCPtr, this, strUserId, SWIGTYPE_p_p_char.getCPtr(ppOutputEncKey));
  }

  /**
   * Same output-through-address pattern as GetEncDeviceKey, keyed by the given string.
   */
  public int GetEncTimeValue(String key, SWIGTYPE_p_p_char ppOutputData) {
    return xsyncmoduleJNI.DRMServer_GetEncTimeValue(swigCPtr, this, key, SWIGTYPE_p_p_char.getCPtr(ppOutputData));
  }

  public int GetLastErrorCode() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorCode(swigCPtr, this);
  }

  public String GetLastErrorString() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorString(swigCPtr, this);
  }

  public int GetLicense(String strFullPath, LicenseData LicenseInfo) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_0(swigCPtr, this, strFullPath, LicenseData.getCPtr(LicenseInfo), LicenseInfo);
  }

  public String GetPackageName() {
    return xsyncmoduleJNI.DRMServer_GetPackageName(swigCPtr, this);
  }

  public String GetRealTime() {
    return xsyncmoduleJNI.DRMServer_GetRealTime(swigCPtr, this);
  }

  public boolean GetSecureTimeFromHidden(boolean isDevicePreferred, int swapTime) {
    return xsyncmoduleJNI.DRMServer_GetSecureTimeFromHidden(swigCPtr, this, isDevicePreferred, swapTime);
  }

  /**
   * The native integer is mapped back to a State constant through State.swigToEnum.
   */
  public State GetState() {
    return State.swigToEnum(xsyncmoduleJNI.DRMServer_GetState(swigCPtr, this));
  }

  public int InstallLicense(String strUserId, String strPackageName, String strDomain, LicenseResult LicenseResult, String strDeviceKey) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_0(swigCPtr, this, strUserId, strPackageName, strDomain, LicenseResult.getCPtr(LicenseResult), LicenseResult, strDeviceKey);
  }

  public boolean IsDBOpened() {
    return xsyncmoduleJNI.DRMServer_IsDBOpened(swigCPtr, this);
  }

  /**
   * enContentType crosses as its swigValue integer, so a null enum throws NullPointerException
   * before any native call. A zero native address yields null; any other address is wrapped with
   * the ownership flag false.
   */
  public DRMFile OpenFile(String strObjName, enDRMContentType enContentType) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_0(swigCPtr, this, strObjName, enContentType.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFileReadOnly(String strObjName, enDRMContentType enContentType) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFileReadOnly__SWIG_0(swigCPtr, this, strObjName, enContentType.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * Follows the same null-on-zero rule as OpenFile and builds a non-owning session wrapper, which
   * can later be passed to CloseSession(DRMSession) or CloseSessionImpl.
   */
  public DRMSession OpenSession(String strAddress, String strUserId) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_0(swigCPtr, this, strAddress, strUserId);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public DRMZipFile OpenZipFile(String strFullPath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFile(swigCPtr, this, strFullPath);
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  public DRMZipFile OpenZipFileReadOnly(String strFullPath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFileReadOnly(swigCPtr, this, strFullPath);
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  public int SendErrorMsg(String strServer, String strMsg, LicenseResult info) {
    return xsyncmoduleJNI.DRMServer_SendErrorMsg(swigCPtr, this, strServer, strMsg, LicenseResult.getCPtr(info), info);
  }

  /**
   * Returns whatever string the native setter produces; the same holds for the other
   * String-returning setters below.
   */
  public String SetDBDirectory(String strNewDBDirectory) {
    return xsyncmoduleJNI.DRMServer_SetDBDirectory(swigCPtr, this, strNewDBDirectory);
  }

  public String SetDBFullPath(String strFileName) {
    return xsyncmoduleJNI.DRMServer_SetDBFullPath(swigCPtr, this, strFileName);
  }

  public String SetDeltaTime(String strDeviceTime) {
    return xsyncmoduleJNI.DRMServer_SetDeltaTime(swigCPtr, this, strDeviceTime);
  }

  public void SetDeviceKey(String strKey) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey__SWIG_0(swigCPtr, this, strKey);
  }

  /**
   * enOpt crosses as its swigValue integer; the one-argument SetDomain further down uses a
   * separate native entry point.
   */
  public String SetDomain(String strDomain, enDomainOpt enOpt) {
    return xsyncmoduleJNI.DRMServer_SetDomain__SWIG_0(swigCPtr, this, strDomain, enOpt.swigValue());
  }

  public void SetMimeType(String extension, String type) {
    xsyncmoduleJNI.DRMServer_SetMimeType(swigCPtr, this, extension, type);
  }

  public String SetPackageName(String strPackName) {
    return xsyncmoduleJNI.DRMServer_SetPackageName(swigCPtr, this, strPackName);
  }

  public String SetRealTime(String strDeviceTime) {
    return xsyncmoduleJNI.DRMServer_SetRealTime(swigCPtr, this, strDeviceTime);
  }

  /**
   * Sends only the address held by the long* wrapper, not a Java value.
   */
  public boolean SetSecureTimeToHidden(SWIGTYPE_p_long pTm) {
    return xsyncmoduleJNI.DRMServer_SetSecureTimeToHidden(swigCPtr, this, SWIGTYPE_p_long.getCPtr(pTm));
  }

  public void SetTimeOut(int connectTimeout, int readTimeout) {
    xsyncmoduleJNI.DRMServer_SetTimeOut(swigCPtr, this, connectTimeout, readTimeout);
  }

  public boolean SetTimeServer(String timeServerUrl) {
    return xsyncmoduleJNI.DRMServer_SetTimeServer(swigCPtr, this, timeServerUrl);
  }

  public void SetUserID(String strUserID) {
    xsyncmoduleJNI.DRMServer_SetUserID(swigCPtr, this, strUserID);
  }

  /**
   * Start has three overloads (no arguments, a flag, or a flag with swapTime); Java picks one by
   * argument count, and each calls its own native entry point.
   */
  public boolean Start(int nNetDirFlag) {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_0(swigCPtr, this, nNetDirFlag);
  }

  public boolean Stop() {
    return xsyncmoduleJNI.DRMServer_Stop(swigCPtr, this);
  }

  public boolean UpdateSecureTime() {
    return xsyncmoduleJNI.DRMServer_UpdateSecureTime(swigCPtr, this);
  }

  public boolean UpdateTime() {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_0(swigCPtr, this);
  }

  /**
   * Returns a non-owning wrapper around the callback currently held natively, or null when the
   * native address is zero.
   */
  public UserCypherModuleCallBack getUserCypherModule() {
    long cPtr = xsyncmoduleJNI.DRMServer_getUserCypherModule(swigCPtr, this);
    return (cPtr == 0) ? null : new UserCypherModuleCallBack(cPtr, false);
  }

  /**
   * Differs from IsDBOpened only in letter case and in calling DRMServer_isDBOpened instead of
   * DRMServer_IsDBOpened.
   */
  public boolean isDBOpened() {
    return xsyncmoduleJNI.DRMServer_isDBOpened(swigCPtr, this);
  }

  /**
   * Passes the callback's native address with its Java reference alongside; a null callback
   * becomes address 0 if UserCypherModuleCallBack.getCPtr follows the same rule as getCPtr here.
   */
  public void setUserCypherModule(UserCypherModuleCallBack cb) {
    xsyncmoduleJNI.DRMServer_setUserCypherModule(swigCPtr, this, UserCypherModuleCallBack.getCPtr(cb), cb);
  }

  /**
   * dest and num are output parameters sent as raw addresses, while src and sep cross as Java
   * strings.
   */
  public int split(String src, String sep, SWIGTYPE_p_p_char dest, SWIGTYPE_p_int num) {
    return xsyncmoduleJNI.DRMServer_split(swigCPtr, this, src, sep, SWIGTYPE_p_p_char.getCPtr(dest), SWIGTYPE_p_int.getCPtr(num));
  }

  /**
   * The result wrapper is built with true as its second argument, unlike the object wrappers in
   * this class, which receive false.
   */
  public SWIGTYPE_p_time_t stringToTime(String value, String fromFormat) {
    return new SWIGTYPE_p_time_t(xsyncmoduleJNI.DRMServer_stringToTime(swigCPtr, this, value, fromFormat), true);
  }

  /**
   * No-argument overload, distinct from CloseSession(DRMSession): it returns a boolean and uses
   * the __SWIG_1 entry point.
   */
  public boolean CloseSession() {
    return xsyncmoduleJNI.DRMServer_CloseSession__SWIG_1(swigCPtr, this);
  }

  public int DeleteLicense(String strUserId, String strPackageName) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_1(swigCPtr, this, strUserId, strPackageName);
  }

  public int DeleteLicenseByPath(String strFullPath, String strEncKey) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_1(swigCPtr, this, strFullPath, strEncKey);
  }

  /**
   * nLicenseType crosses as its swigValue integer, so a null value throws before any native call.
   */
  public int DeleteLicenseByType(String strFullPath, String strUserId, String strEncKey, String strMime, LicenseType nLicenseType) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_1(swigCPtr, this, strFullPath, strUserId, strEncKey, strMime, nLicenseType.swigValue());
  }

  public int GetLicense(String strFullPath, String strAttachMime, LicenseData LicenseInfo, boolean bVerify) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_1(swigCPtr, this, strFullPath, strAttachMime, LicenseData.getCPtr(LicenseInfo), LicenseInfo, bVerify);
  }

  public int InstallLicense(String strFullPath, String strAttachMime, String strUserId, LicenseResult LicenseResult) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_1(swigCPtr, this, strFullPath, strAttachMime, strUserId, LicenseResult.getCPtr(LicenseResult), LicenseResult);
  }

  public void SetDeviceKey(String strKey, boolean bDefaultKey) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey__SWIG_1(swigCPtr, this, strKey, bDefaultKey);
  }

  public String SetDomain(String strDomain) {
    return xsyncmoduleJNI.DRMServer_SetDomain__SWIG_1(swigCPtr, this, strDomain);
  }

  public boolean Start() {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_1(swigCPtr, this);
  }

  public boolean UpdateTime(String strDeviceTime) {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_1(swigCPtr, this, strDeviceTime);
  }

  /**
   * Each public constructor creates the native object first and then wraps it with the ownership
   * flag true, so delete or finalize frees it. This is the three-argument form; the two- and
   * one-argument forms below call their own native constructors.
   */
  public DRMServer(String dbFullPath, String packageName, boolean removeExpiredLicense) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_0(dbFullPath, packageName, removeExpiredLicense), true);
  }

  public int DeleteLicense(String strFullPath, String strUserId, String strEncKey, String strMime) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_2(swigCPtr, this, strFullPath, strUserId, strEncKey, strMime);
  }

  public int DeleteLicenseByPath(String strFullPath) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_2(swigCPtr, this, strFullPath);
  }

  public int DeleteLicenseByType(String strFullPath, String strUserId, String strEncKey, String strMime) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_2(swigCPtr, this, strFullPath, strUserId, strEncKey, strMime);
  }

  public int GetLicense(String strFullPath, String strAttachMime, LicenseData LicenseInfo) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_2(swigCPtr, this, strFullPath, strAttachMime, LicenseData.getCPtr(LicenseInfo), LicenseInfo);
  }

  public int InstallLicense(LicenseResult LicenseResult, String strFullPath, String strAttachMime) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_2(swigCPtr, this, LicenseResult.getCPtr(LicenseResult), LicenseResult, strFullPath, strAttachMime);
  }

  public DRMFile OpenFile(String strFullPath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_1(swigCPtr, this, strFullPath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFileReadOnly(String strFullPath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFileReadOnly__SWIG_1(swigCPtr, this, strFullPath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * The archive's address and Java reference are passed together; a zero result becomes null, and
   * any other result becomes a non-owning session.
   */
  public DRMSession OpenSession(DRMArchive DRMArchive, String strUrl, String strUserId) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_1(swigCPtr, this, DRMArchive.getCPtr(DRMArchive), DRMArchive, strUrl, strUserId);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public boolean Start(int nNetDirFlag, int swapTime) {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_2(swigCPtr, this, nNetDirFlag, swapTime);
  }

  public DRMServer(String dbFullPath, String packageName) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_1(dbFullPath, packageName), true);
  }

  /**
   * Returns a boolean, whereas every other GetLicense overload returns an int.
   */
  public boolean GetLicense() {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_3(swigCPtr, this);
  }

  /**
   * nLicenseLength is a Java long passed unchanged to native code.
   */
  public int InstallLicense(String strFullPath, long nLicenseLength) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_3(swigCPtr, this, strFullPath, nLicenseLength);
  }

  public DRMServer(String dbFullPath) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_2(dbFullPath), true);
  }

  public int InstallLicense(String strFullPath, long nLicenseLength, LicenseResult LicenseResult) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_4(swigCPtr, this, strFullPath, nLicenseLength, LicenseResult.getCPtr(LicenseResult), LicenseResult);
  }

  /**
   * The three int identifiers and the content type cross as plain integers, and the result follows
   * the usual zero-to-null rule.
   */
  public DRMFile OpenFile(String strObjName, int nDeviceId, int nConfigId, int nViewId, enDRMContentType enContentType) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_2(swigCPtr, this, strObjName, nDeviceId, nConfigId, nViewId, enContentType.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * Takes a zip file's address plus its Java reference and applies the same zero-to-null wrapping.
   */
  public DRMSession OpenSession(DRMZipFile DRMZipFile, String strUrl) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_2(swigCPtr, this, DRMZipFile.getCPtr(DRMZipFile), DRMZipFile, strUrl);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public int InstallLicense(DRMArchive DRMArchive, LicenseResult LicenseResult, String strUserId) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_5(swigCPtr, this, DRMArchive.getCPtr(DRMArchive), DRMArchive, LicenseResult.getCPtr(LicenseResult), LicenseResult, strUserId);
  }

  public int InstallLicense(DRMArchive DRMArchive, LicenseResult LicenseResult) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_6(swigCPtr, this, DRMArchive.getCPtr(DRMArchive), DRMArchive, LicenseResult.getCPtr(LicenseResult), LicenseResult);
  }

  public DRMFile OpenFile(String strObjName, int nDeviceId, int nConfigId, int nViewId) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_3(swigCPtr, this, strObjName, nDeviceId, nConfigId, nViewId);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * Returns a boolean status instead of a session wrapper, unlike the other OpenSession overloads.
   */
  public boolean OpenSession() {
    return xsyncmoduleJNI.DRMServer_OpenSession__SWIG_3(swigCPtr, this);
  }

  /**
   * Returns a boolean, whereas every other InstallLicense overload returns an int.
   */
  public boolean InstallLicense() {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_7(swigCPtr, this);
  }

  public DRMFile OpenFile(DRMArchive DRMArchive, String strObjName) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_4(swigCPtr, this, DRMArchive.getCPtr(DRMArchive), DRMArchive, strObjName);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * Two-string form; because an OpenFile overload taking a DRMArchive comes just before it, Java
   * chooses between them by the first argument's type.
   */
  public DRMFile OpenFile(String strPath, String strObjName) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_5(swigCPtr, this, strPath, strObjName);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

}
