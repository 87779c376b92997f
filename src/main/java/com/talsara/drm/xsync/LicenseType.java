/*
 * Lists license states whose numbers all come from native getters. swigToEnum maps a native int
 * back to its constant.
 */
package com.talsara.drm.xsync;

public enum LicenseType {
  /**
   * Every constant here passes its native number explicitly, so the running counter never sets a
   * value in this list.
   */
  LICENSE_ACQ_METHOD_NOT_CALLED(xsyncmoduleJNI.LICENSE_ACQ_METHOD_NOT_CALLED_get()),
  LICENSE_NO(xsyncmoduleJNI.LICENSE_NO_get()),
  LICENSE_EXPIRED(xsyncmoduleJNI.LICENSE_EXPIRED_get()),
  LICENSE_UNLIMITED(xsyncmoduleJNI.LICENSE_UNLIMITED_get()),
  LICENSE_TERM(xsyncmoduleJNI.LICENSE_TERM_get()),
  LICENSE_INVALID_VERSION(xsyncmoduleJNI.LICENSE_INVALID_VERSION_get()),
  LICENSE_INVALID_DOMAIN(xsyncmoduleJNI.LICENSE_INVALID_DOMAIN_get()),
  LICENSE_INVALID_UID(xsyncmoduleJNI.LICENSE_INVALID_UID_get()),
  LICENSE_INVALID_DEVICE_KEY(xsyncmoduleJNI.LICENSE_INVALID_DEVICE_KEY_get()),
  LICENSE_INVALID_TERM(xsyncmoduleJNI.LICENSE_INVALID_TERM_get()),
  LICENSE_ROLLBACK(xsyncmoduleJNI.LICENSE_ROLLBACK_get()),
  LICENSE_IS_NOT_DRM_FILE(xsyncmoduleJNI.LICENSE_IS_NOT_DRM_FILE_get()),
  LICENSE_INVALID(xsyncmoduleJNI.LICENSE_INVALID_get()),
  LICENSE_TERM_NOT_YET_STARTED(xsyncmoduleJNI.LICENSE_TERM_NOT_YET_STARTED_get());

  public final int swigValue() {
    return swigValue;
  }

  public static LicenseType swigToEnum(int swigValue) {
    LicenseType[] swigValues = LicenseType.class.getEnumConstants();
    // When numbers match list positions the lookup is direct: if LICENSE_NO's native value were 1,
    // index 1 would be read at once. Otherwise every constant is scanned. A value with no constant
    // throws IllegalArgumentException, which LicenseData.getLicenseType passes on to its caller.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LicenseType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LicenseType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LicenseType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LicenseType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LicenseType(LicenseType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because enum constructors cannot touch the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
