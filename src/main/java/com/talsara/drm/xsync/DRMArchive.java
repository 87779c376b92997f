/*
 * Wraps a native archive object behind a long handle, and each instance method other than delete()
 * forwards to a static native method in xsyncmoduleJNI, passing the handle plus this object.
 * Instances come from the two CreateArchive factories, which return null when the native side
 * returns a zero handle. Entry lists come out of GetList as DRMArchiveEnum wrappers and go back in
 * through CloseList.
 */
package com.talsara.drm.xsync;

import java.math.BigInteger;

public class DRMArchive {
    /**
     * Native handle sent as the first argument of every forwarded call; delete() resets it to
     * zero.
     */
    private long swigCPtr;
    /**
     * When true, delete() frees the native object; both factories here pass false, so archives
     * they build are not freed from Java.
     */
    protected boolean swigCMemOwn;
    
    protected DRMArchive(long cPtr, boolean cMemoryOwn)
    {
    	swigCMemOwn = cMemoryOwn;
    	swigCPtr = cPtr;
    }
    
    public static void CloseArchive(DRMArchive drma)
    {
    	xsyncmoduleJNI.DRMArchive_CloseArchive(DRMArchive.getCPtr(drma), drma);
    }
    
    /**
     * Zero from the native factory becomes null, so callers must null-check; a non-zero handle is
     * wrapped without ownership.
     */
    public static DRMArchive CreateArchive(String archivePath)
    {
    	long cPtr = xsyncmoduleJNI.DRMArchive_CreateArchive__SWIG_0(archivePath);
    	return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
    }
    
    /**
     * Null-tolerant accessor: null yields 0 instead of throwing, so a missing wrapper reaches
     * native code as a zero handle.
     */
    protected static long getCPtr(DRMArchive obj)
    {
    	return (obj == null) ? 0 : obj.swigCPtr;
    }
	public int Allocate(String filePath, long initialSize) {
		return xsyncmoduleJNI.DRMArchive_Allocate(swigCPtr, this, filePath, initialSize);
	}

	public void Close() {
		xsyncmoduleJNI.DRMArchive_Close(swigCPtr, this);
	}

	public void CloseList(DRMArchiveEnum le) {
		xsyncmoduleJNI.DRMArchive_CloseList(swigCPtr, this, DRMArchiveEnum.getCPtr(le), le);
	}

	public int Defrag() {
		return xsyncmoduleJNI.DRMArchive_Defrag(swigCPtr, this);
	}

	public int DefragMinimum() {
		return xsyncmoduleJNI.DRMArchive_DefragMinimum(swigCPtr, this);
	}

	public boolean Delete(String filePath) {
		return xsyncmoduleJNI.DRMArchive_Delete(swigCPtr, this, filePath);
	}

	public boolean Exists(String filePath) {
		return xsyncmoduleJNI.DRMArchive_Exists(swigCPtr, this, filePath);
	}

	public long GetAllocatedSize(String filePath) {
		return xsyncmoduleJNI.DRMArchive_GetAllocatedSize(swigCPtr, this, filePath);
	}

	public int GetCustomData(String filePath, byte[] buffer) {
		return xsyncmoduleJNI.DRMArchive_GetCustomData(swigCPtr, this, filePath, buffer);
	}

	public long GetCustomDataLength(String filePath) {
		return xsyncmoduleJNI.DRMArchive_GetCustomDataLength(swigCPtr, this, filePath);
	}

	public String GetCustomDataString(String filePath) {
		return xsyncmoduleJNI.DRMArchive_GetCustomDataString(swigCPtr, this, filePath);
	}

	public long GetCustomMaxSize() {
		return xsyncmoduleJNI.DRMArchive_GetCustomMaxSize(swigCPtr, this);
	}

	public BigInteger GetLastModifiedTimeStamp(String filePath) {
		return xsyncmoduleJNI.DRMArchive_GetLastModifiedTimeStamp(swigCPtr, this, filePath);
	}

	/**
	 * A zero handle becomes null; otherwise the enumerator is wrapped without ownership, so its
	 * delete() only clears its handle and does not free the native list.
	 */
	public DRMArchiveEnum GetList() {
		long cPtr = xsyncmoduleJNI.DRMArchive_GetList(swigCPtr, this);
		return (cPtr == 0) ? null : new DRMArchiveEnum(cPtr, false);
	}

	/**
	 * GetMaxSize, GetTotalAllocatedSize and GetTotalSize return BigInteger, while per-file sizes
	 * and GetCustomMaxSize return long.
	 */
	public BigInteger GetMaxSize() {
		return xsyncmoduleJNI.DRMArchive_GetMaxSize(swigCPtr, this);
	}

	public long GetSize(String filePath) {
		return xsyncmoduleJNI.DRMArchive_GetSize(swigCPtr, this, filePath);
	}

	public BigInteger GetTotalAllocatedSize() {
		return xsyncmoduleJNI.DRMArchive_GetTotalAllocatedSize(swigCPtr, this);
	}

	public BigInteger GetTotalSize() {
		return xsyncmoduleJNI.DRMArchive_GetTotalSize(swigCPtr, this);
	}

	public boolean IsIncompleted(String filePath) {
		return xsyncmoduleJNI.DRMArchive_IsIncompleted(swigCPtr, this, filePath);
	}

	public boolean IsOpened() {
		return xsyncmoduleJNI.DRMArchive_IsOpened(swigCPtr, this);
	}

	public int New(String password, BigInteger maxSize, String archivePath, BigInteger customMaxSize) {
		return xsyncmoduleJNI.DRMArchive_New(swigCPtr, this, password, maxSize, archivePath, customMaxSize);
	}

	/**
	 * Takes an explicit read-only flag and is bound to a different native entry point than the
	 * two-argument Open.
	 */
	public int Open(String password, String archivePath, boolean isReadOnly) {
		return xsyncmoduleJNI.DRMArchive_Open__SWIG_0(swigCPtr, this, password, archivePath, isReadOnly);
	}

	public int SetCustomData(String filePath, byte[] buffer) {
		return xsyncmoduleJNI.DRMArchive_SetCustomData(swigCPtr, this, filePath, buffer);
	}

	public int SetCustomDataString(String filePath, String buffer) {
		return xsyncmoduleJNI.DRMArchive_SetCustomDataString(swigCPtr, this, filePath, buffer);
	}

	public void SetMaxSize(BigInteger maxSize) {
		xsyncmoduleJNI.DRMArchive_SetMaxSize(swigCPtr, this, maxSize);
	}

	public boolean UpdateDate(String filePath) {
		return xsyncmoduleJNI.DRMArchive_UpdateDate(swigCPtr, this, filePath);
	}
	
	  /**
	   * Can be called repeatedly: the flag is cleared before the native free, so a second call
	   * cannot free again, and the handle is zeroed so later calls pass 0. Synchronized so
	   * explicit calls and finalize() cannot interleave.
	   */
	  public synchronized void delete() {
		    if (swigCPtr != 0) {
		      if (swigCMemOwn) {
		        swigCMemOwn = false;
		        xsyncmoduleJNI.delete_DRMArchive(swigCPtr);
		      }
		      swigCPtr = 0;
		    }
		  }
		   
		  @Override
	      protected void finalize() {
			delete();
		  }

	public int Open(String password, String archivePath) {
		return xsyncmoduleJNI.DRMArchive_Open__SWIG_1(swigCPtr, this, password, archivePath);
	}

	/**
	 * Uses a separate native constructor, with the same null-on-zero and no-ownership handling as
	 * the path variant.
	 */
	public static DRMArchive CreateArchive() {
	    long cPtr = xsyncmoduleJNI.DRMArchive_CreateArchive__SWIG_1();
	    return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
	}
}
