/*
 * Lists three content modes with codes 0, 1 and 2, taken in declaration order from the SwigNext
 * counter. swigValue gives the code used in native calls, and swigToEnum maps a code back.
 */
package com.talsara.drm.xsync;

public enum enDRMContentMode {
  E_DRM_CONTENT_MODE_READ,
  E_DRM_CONTENT_MODE_WRITE,
  E_DRM_CONTENT_MODE_BOTH;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentMode swigToEnum(int swigValue) {
    enDRMContentMode[] swigValues = enDRMContentMode.class.getEnumConstants();
    // For example, swigToEnum(2) returns E_DRM_CONTENT_MODE_BOTH by direct index. swigToEnum(3)
    // fails the bounds check, finds no match in the scan and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentMode.class + " with value " + swigValue);
  }

  private enDRMContentMode() {
    this.swigValue = SwigNext.next++;
  }

  private enDRMContentMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enDRMContentMode(enDRMContentMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
