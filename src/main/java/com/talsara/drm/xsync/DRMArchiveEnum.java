/*
 * Cursor over archive entries backed by a native handle: Next, GetName and Reset forward to
 * xsyncmoduleJNI, and delete() frees the native object only when this wrapper owns it.
 */
package com.talsara.drm.xsync;

public class DRMArchiveEnum 
{
	 private long swigCPtr;
	 
	 protected boolean swigCMemOwn;
	    
	 protected DRMArchiveEnum(long cPtr, boolean cMemoryOwn)
	 {
	   swigCMemOwn = cMemoryOwn;
	   swigCPtr = cPtr;
	 }
	 
	 protected static long getCPtr(DRMArchiveEnum obj)
	 {
		 return (obj == null) ? 0 : obj.swigCPtr;
	 }
    
	 public String GetName()
	 {
		 return xsyncmoduleJNI.DRMArchiveEnum_GetName(swigCPtr, this);
	 }
    
	 public boolean Next()
	 {
		 return xsyncmoduleJNI.DRMArchiveEnum_Next(swigCPtr, this);
	 }
    
	 public void Reset()
	 {
		 xsyncmoduleJNI.DRMArchiveEnum_Reset(swigCPtr, this);
	 }

	 /**
	  * Zeroes the handle even when not owning it, so later calls pass 0.
	  */
	 public synchronized void delete() {
		    if (swigCPtr != 0) {
		      if (swigCMemOwn) {
		        swigCMemOwn = false;
		        xsyncmoduleJNI.delete_DRMArchiveEnum(swigCPtr);
		      }
		      swigCPtr = 0;
		    }
		  }
		   
	 @Override
	 protected void finalize() {
	   delete();
	  }
}
