/*
 * Mirrors one native record of zip-entry state field by field. Each getter reads, and each setter
 * writes, the native field at the moment of the call through xsyncmoduleJNI, so nothing is cached
 * on the Java side. Objects made with the public constructor allocate and own their native record,
 * while ones built through the protected constructor own it only if told to. Pointer-typed fields
 * travel as opaque SWIGTYPE wrappers.
 */
package com.talsara.drm.xsync;

public class EntryHandle {
  /**
   * True while this object must free the native record. It is cleared before the free, so the free
   * happens at most once.
   */
  protected boolean swigCMemOwn;
  /**
   * Native address of the record. delete() sets it to zero, after which every accessor passes zero
   * to native.
   */
  private long swigCPtr;

  protected EntryHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers in the package hand an entry to native code. A null entry maps to a zero
   * pointer.
   */
  protected static long getCPtr(EntryHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the record only when a pointer is held and this object owns it. It is synchronized, so a
   * direct call and the one from finalize() cannot both free it. A later call finds the pointer
   * zero and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_EntryHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Calls delete() when the garbage collector finalizes the object, so an owned record is released
   * even if no one called delete().
   */
  protected void finalize() {
    delete();
  }

  /**
   * Like every int accessor below, this goes to native on each call. Two reads of the same field
   * can differ if native code changed it in between.
   */
  public int getCompSize() {
    return xsyncmoduleJNI.EntryHandle_compSize_get(swigCPtr, this);
  }

  public int getCompression_method() {
    return xsyncmoduleJNI.EntryHandle_compression_method_get(swigCPtr, this);
  }

  public int getCrc() {
    return xsyncmoduleJNI.EntryHandle_crc_get(swigCPtr, this);
  }

  public int getCrrEntryOffset() {
    return xsyncmoduleJNI.EntryHandle_crrEntryOffset_get(swigCPtr, this);
  }

  public int getCrrPos() {
    return xsyncmoduleJNI.EntryHandle_crrPos_get(swigCPtr, this);
  }

  public int getDidRandomAccess() {
    return xsyncmoduleJNI.EntryHandle_didRandomAccess_get(swigCPtr, this);
  }

  public int getDosDate() {
    return xsyncmoduleJNI.EntryHandle_dosDate_get(swigCPtr, this);
  }

  public SWIGTYPE_p_unz64_s getDummy() {
    // A zero native pointer gives null. Any other value is wrapped with false as the second
    // constructor argument, the same flag this class uses for a record it does not own.
    long cPtr = xsyncmoduleJNI.EntryHandle_dummy_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_unz64_s(cPtr, false);
  }

  public int getEndOffsetOnEntireFile() {
    return xsyncmoduleJNI.EntryHandle_endOffsetOnEntireFile_get(swigCPtr, this);
  }

  public int getEndPos() {
    return xsyncmoduleJNI.EntryHandle_endPos_get(swigCPtr, this);
  }

  public int getExternal_fa() {
    return xsyncmoduleJNI.EntryHandle_external_fa_get(swigCPtr, this);
  }

  public int getFlag() {
    return xsyncmoduleJNI.EntryHandle_flag_get(swigCPtr, this);
  }

  public int getIdx() {
    return xsyncmoduleJNI.EntryHandle_idx_get(swigCPtr, this);
  }

  public SWIGTYPE_p_accessPoint getIndex() {
    // Uses the same null-for-zero wrapping as getDummy.
    long cPtr = xsyncmoduleJNI.EntryHandle_index_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_accessPoint(cPtr, false);
  }

  public int getInternal_fa() {
    return xsyncmoduleJNI.EntryHandle_internal_fa_get(swigCPtr, this);
  }

  public int getIsAbleToRandomAccess() {
    return xsyncmoduleJNI.EntryHandle_isAbleToRandomAccess_get(swigCPtr, this);
  }

  public int getIsDir() {
    return xsyncmoduleJNI.EntryHandle_isDir_get(swigCPtr, this);
  }

  public String getName() {
    return xsyncmoduleJNI.EntryHandle_name_get(swigCPtr, this);
  }

  public int getNumEntry() {
    return xsyncmoduleJNI.EntryHandle_numEntry_get(swigCPtr, this);
  }

  public int getOffsetOnEntireFile() {
    return xsyncmoduleJNI.EntryHandle_offsetOnEntireFile_get(swigCPtr, this);
  }

  public int getPrePos() {
    return xsyncmoduleJNI.EntryHandle_prePos_get(swigCPtr, this);
  }

  public SWIGTYPE_p_file_in_zip64_read_info_s getReadInfo() {
    // Uses the same null-for-zero wrapping as getDummy.
    long cPtr = xsyncmoduleJNI.EntryHandle_readInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_file_in_zip64_read_info_s(cPtr, false);
  }

  public int getUncompSize() {
    return xsyncmoduleJNI.EntryHandle_uncompSize_get(swigCPtr, this);
  }

  public void setCompSize(int value) {
    xsyncmoduleJNI.EntryHandle_compSize_set(swigCPtr, this, value);
  }

  public void setCompression_method(int value) {
    xsyncmoduleJNI.EntryHandle_compression_method_set(swigCPtr, this, value);
  }

  public void setCrc(int value) {
    xsyncmoduleJNI.EntryHandle_crc_set(swigCPtr, this, value);
  }

  public void setCrrEntryOffset(int value) {
    xsyncmoduleJNI.EntryHandle_crrEntryOffset_set(swigCPtr, this, value);
  }

  public void setCrrPos(int value) {
    xsyncmoduleJNI.EntryHandle_crrPos_set(swigCPtr, this, value);
  }

  public void setDidRandomAccess(int value) {
    xsyncmoduleJNI.EntryHandle_didRandomAccess_set(swigCPtr, this, value);
  }

  public void setDosDate(int value) {
    xsyncmoduleJNI.EntryHandle_dosDate_set(swigCPtr, this, value);
  }

  public void setDummy(SWIGTYPE_p_unz64_s value) {
    // Stores only the native address of the given wrapper, and a null argument stores zero. The
    // wrapper object itself is not kept by this class.
    xsyncmoduleJNI.EntryHandle_dummy_set(swigCPtr, this, SWIGTYPE_p_unz64_s.getCPtr(value));
  }

  public void setEndOffsetOnEntireFile(int value) {
    xsyncmoduleJNI.EntryHandle_endOffsetOnEntireFile_set(swigCPtr, this, value);
  }

  public void setEndPos(int value) {
    xsyncmoduleJNI.EntryHandle_endPos_set(swigCPtr, this, value);
  }

  public void setExternal_fa(int value) {
    xsyncmoduleJNI.EntryHandle_external_fa_set(swigCPtr, this, value);
  }

  public void setFlag(int value) {
    xsyncmoduleJNI.EntryHandle_flag_set(swigCPtr, this, value);
  }

  public void setIdx(int value) {
    xsyncmoduleJNI.EntryHandle_idx_set(swigCPtr, this, value);
  }

  public void setIndex(SWIGTYPE_p_accessPoint value) {
    // Uses the same address-only store as setDummy, with null stored as zero.
    xsyncmoduleJNI.EntryHandle_index_set(swigCPtr, this, SWIGTYPE_p_accessPoint.getCPtr(value));
  }

  public void setInternal_fa(int value) {
    xsyncmoduleJNI.EntryHandle_internal_fa_set(swigCPtr, this, value);
  }

  public void setIsAbleToRandomAccess(int value) {
    xsyncmoduleJNI.EntryHandle_isAbleToRandomAccess_set(swigCPtr, this, value);
  }

  public void setIsDir(int value) {
    xsyncmoduleJNI.EntryHandle_isDir_set(swigCPtr, this, value);
  }

  public void setName(String value) {
    xsyncmoduleJNI.EntryHandle_name_set(swigCPtr, this, value);
  }

  public void setNumEntry(int value) {
    xsyncmoduleJNI.EntryHandle_numEntry_set(swigCPtr, this, value);
  }

  public void setOffsetOnEntireFile(int value) {
    xsyncmoduleJNI.EntryHandle_offsetOnEntireFile_set(swigCPtr, this, value);
  }

  public void setPrePos(int value) {
    xsyncmoduleJNI.EntryHandle_prePos_set(swigCPtr, this, value);
  }

  public void setReadInfo(SWIGTYPE_p_file_in_zip64_read_info_s value) {
    // Uses the same address-only store as setDummy.
    xsyncmoduleJNI.EntryHandle_readInfo_set(swigCPtr, this, SWIGTYPE_p_file_in_zip64_read_info_s.getCPtr(value));
  }

  public void setUncompSize(int value) {
    xsyncmoduleJNI.EntryHandle_uncompSize_set(swigCPtr, this, value);
  }

  public EntryHandle() {
    // Allocates a fresh native record and takes ownership of it, so delete() or finalization will
    // free it.
    this(xsyncmoduleJNI.new_EntryHandle(), true);
  }

}
