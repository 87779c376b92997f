/*
 * Exposes a native license record through read-only accessors, and each accessor calls native on
 * every use. The public constructor allocates and owns a fresh record. The protected one lets
 * other wrappers attach to an existing record, with or without ownership.
 */
package com.talsara.drm.xsync;

public class LicenseData {
  protected boolean swigCMemOwn;
  /**
   * Native address of the record. It is zero after delete().
   */
  private long swigCPtr;

  protected LicenseData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LicenseData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the record at most once, and only when this object owns it. Later calls find the pointer
   * zero and return.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_LicenseData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Makes sure an owned record is released when the garbage collector finalizes this object.
   */
  protected void finalize() {
    delete();
  }

  public String getArtistURL() {
    return xsyncmoduleJNI.LicenseData_ArtistURL_get(swigCPtr, this);
  }

  public String getCID() {
    return xsyncmoduleJNI.LicenseData_CID_get(swigCPtr, this);
  }

  public int getCount() {
    return xsyncmoduleJNI.LicenseData_Count_get(swigCPtr, this);
  }

  public String getCreation() {
    return xsyncmoduleJNI.LicenseData_Creation_get(swigCPtr, this);
  }

  public String getDescription() {
    return xsyncmoduleJNI.LicenseData_Description_get(swigCPtr, this);
  }

  public String getDeviceKey() {
    return xsyncmoduleJNI.LicenseData_DeviceKey_get(swigCPtr, this);
  }

  public String getDomain() {
    return xsyncmoduleJNI.LicenseData_Domain_get(swigCPtr, this);
  }

  public boolean getEncrypted() {
    return xsyncmoduleJNI.LicenseData_Encrypted_get(swigCPtr, this);
  }

  public String getEndDate() {
    return xsyncmoduleJNI.LicenseData_EndDate_get(swigCPtr, this);
  }

  public String getLAURL() {
    return xsyncmoduleJNI.LicenseData_LAURL_get(swigCPtr, this);
  }

  public String getLID() {
    return xsyncmoduleJNI.LicenseData_LID_get(swigCPtr, this);
  }

  public String getLastModified() {
    return xsyncmoduleJNI.LicenseData_LastModified_get(swigCPtr, this);
  }

  public LicenseType getLicenseType() {
    // The native int is mapped by LicenseType.swigToEnum. An unknown value therefore throws
    // IllegalArgumentException here instead of returning.
    return LicenseType.swigToEnum(xsyncmoduleJNI.LicenseData_LicenseType_get(swigCPtr, this));
  }

  public String getPublisher() {
    return xsyncmoduleJNI.LicenseData_Publisher_get(swigCPtr, this);
  }

  public boolean getReadable() {
    return xsyncmoduleJNI.LicenseData_Readable_get(swigCPtr, this);
  }

  public String getRelease() {
    return xsyncmoduleJNI.LicenseData_Release_get(swigCPtr, this);
  }

  public String getStartDate() {
    return xsyncmoduleJNI.LicenseData_StartDate_get(swigCPtr, this);
  }

  public String getTitle() {
    return xsyncmoduleJNI.LicenseData_Title_get(swigCPtr, this);
  }

  public String getUID() {
    return xsyncmoduleJNI.LicenseData_UID_get(swigCPtr, this);
  }

  public String getVersion() {
    return xsyncmoduleJNI.LicenseData_Version_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record owned by this object, freed by delete() or finalization.
   */
  public LicenseData() {
    this(xsyncmoduleJNI.new_LicenseData(), true);
  }

}
