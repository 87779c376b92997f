/*
 * Three license-request states coded 0, 1 and 2 in declaration order through the SwigNext counter.
 * swigValue and swigToEnum translate between constants and native ints.
 */
package com.talsara.drm.xsync;

public enum enXSyncGetLicense {
  E_GETLICENSE_BEGIN,
  E_GETLICENSE_END,
  E_GETLICENSE_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncGetLicense swigToEnum(int swigValue) {
    enXSyncGetLicense[] swigValues = enXSyncGetLicense.class.getEnumConstants();
    // Negative codes skip the fast path. For example, -1 goes to the scan, matches nothing and
    // throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncGetLicense swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncGetLicense.class + " with value " + swigValue);
  }

  private enXSyncGetLicense() {
    this.swigValue = SwigNext.next++;
  }

  private enXSyncGetLicense(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enXSyncGetLicense(enXSyncGetLicense swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
