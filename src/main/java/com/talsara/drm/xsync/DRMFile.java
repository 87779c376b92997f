/*
 * Wraps a native file object whose base part NonCopyable tracks: the constructor gives the base
 * class an upcast handle from DRMFile_SWIGUpcast and keeps the derived handle here. The other
 * methods forward the derived handle and this object to xsyncmoduleJNI, turning native integers
 * into LicenseType or enXSyncVersions where needed.
 */
package com.talsara.drm.xsync;

public class DRMFile extends NonCopyable {
	
	/**
	 * Derived-class handle, distinct from the upcast handle held by NonCopyable; zeroed by
	 * delete().
	 */
	private long swigCPtr;

	protected DRMFile(long cPtr, boolean cMemoryOwn) {
		// The base class gets the upcast handle and the ownership flag, which delete() below reads
		// as the inherited swigCMemOwn.
		super(xsyncmoduleJNI.DRMFile_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(DRMFile obj)
	{
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public int Close() {
		return xsyncmoduleJNI.DRMFile_Close(swigCPtr, this);
	}

	public long GetContentsLength() {
		return xsyncmoduleJNI.DRMFile_GetContentsLength(swigCPtr, this);
	}

	public int GetCustomData(byte[] buffer) {
		return xsyncmoduleJNI.DRMFile_GetCustomData(swigCPtr, this, buffer);
	}

	public int GetCustomDataLength() {
		return xsyncmoduleJNI.DRMFile_GetCustomDataLength(swigCPtr, this);
	}

	public String GetFilePath() {
		return xsyncmoduleJNI.DRMFile_GetFilePath(swigCPtr, this);
	}

	public long GetLength() {
		return xsyncmoduleJNI.DRMFile_GetLength(swigCPtr, this);
	}

	/**
	 * LicenseData goes across both as a handle, 0 when null, and as the Java object.
	 */
	public int GetLicense(LicenseData data) {
		return xsyncmoduleJNI.DRMFile_GetLicense(swigCPtr, this, com.talsara.drm.xsync.LicenseData.getCPtr(data), data);
	}

	public LicenseType GetLicenseState() {
		return LicenseType.swigToEnum(xsyncmoduleJNI.DRMFile_GetLicenseState(swigCPtr, this));
	}

	/**
	 * The enum is sent as its swigValue() integer; the int result comes straight from the native
	 * call.
	 */
	public int GetMetaData(enMetaData eMeta, String buffer) {
		return xsyncmoduleJNI.DRMFile_GetMetaData(swigCPtr, this, eMeta.swigValue(), buffer);
	}

	/**
	 * First of seven InstallLicense overloads, each bound to its own numbered native entry point;
	 * they differ in which of password, LicenseResult, web DRM string and fail count are passed.
	 */
	public int InstallLicense(LicenseResult result, String userPassword) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_0(swigCPtr, this, com.talsara.drm.xsync.LicenseResult.getCPtr(result), result, userPassword);
	}

	public boolean IsDRMFile() {
		return xsyncmoduleJNI.DRMFile_IsDRMFile(swigCPtr, this);
	}

	public boolean NeedReHeader() {
		return xsyncmoduleJNI.DRMFile_NeedReHeader(swigCPtr, this);
	}

	public int ReHeader(String password, String archivePath) {
		return xsyncmoduleJNI.DRMFile_ReHeader(swigCPtr, this, password, archivePath);
	}

	public long Read(byte[] buffer) {
		return xsyncmoduleJNI.DRMFile_Read__SWIG_0(swigCPtr, this, buffer);
	}

	public long Seek(long pos) {
		return xsyncmoduleJNI.DRMFile_Seek(swigCPtr, this, pos);
	}

	public long Tell() {
		return xsyncmoduleJNI.DRMFile_Tell(swigCPtr, this);
	}

	public long Write(byte[] buf) {
		return xsyncmoduleJNI.DRMFile_Write(swigCPtr, this, buf);
	}
	  
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
		  if (swigCMemOwn) {
		    swigCMemOwn = false;
		    xsyncmoduleJNI.delete_DRMFile(swigCPtr);
		  }
		  swigCPtr = 0;
		}
		super.delete();
	}
		   
	@Override
    protected void finalize() {
		delete();
	}

	public enXSyncVersions getDrmType() {
		return enXSyncVersions.swigToEnum(xsyncmoduleJNI.DRMFile_getDrmType(swigCPtr, this));
	}

	public boolean isOpened() {
		return xsyncmoduleJNI.DRMFile_isOpened(swigCPtr, this);
	}

	public boolean isReadable() {
		return xsyncmoduleJNI.DRMFile_isReadable(swigCPtr, this);
	}

	public int InstallLicense(LicenseResult result) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_1(swigCPtr, this, com.talsara.drm.xsync.LicenseResult.getCPtr(result), result);
	}
	
	/**
	 * Takes an explicit byte count and is bound to a separate native entry point from
	 * Read(byte[]).
	 */
	public long Read(int bytesToRead, byte[] buffer) {
		return xsyncmoduleJNI.DRMFile_Read__SWIG_1(swigCPtr, this, bytesToRead, buffer);
	}
	
	public int InstallLicense() {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_2(swigCPtr, this);
	}
	
	public int InstallLicense(String password, LicenseResult result, String webDrm) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_3(swigCPtr, this, password, LicenseResult.getCPtr(result), result, webDrm);
	}
	
	public int InstallLicense(String password, LicenseResult result) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_4(swigCPtr, this, password, LicenseResult.getCPtr(result), result);
	}
	
	public int InstallLicense(String webDrm) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_5(swigCPtr, this, webDrm);
	}

	public int InstallLicense(String password, long failcount) {
		return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_6(swigCPtr, this, password, failcount);
	}
}
