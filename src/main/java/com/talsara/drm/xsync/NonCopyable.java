/*
 * Holds a native handle as a long, plus a flag saying whether this wrapper owns it. The delete
 * method hands an owned handle to xsyncmoduleJNI.delete_NonCopyable at most once and then zeroes
 * it.
 */
package com.talsara.drm.xsync;

public class NonCopyable {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected NonCopyable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NonCopyable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag before the native call means a second delete, or the finalizer, never
        // passes the same handle again.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_NonCopyable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public NonCopyable() {
    this(xsyncmoduleJNI.new_NonCopyable(), true);
  }

}
