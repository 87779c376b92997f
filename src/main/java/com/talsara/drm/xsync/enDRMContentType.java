/*
 * Names three content types coded 0, 1 and 2 in declaration order through the SwigNext counter.
 * swigValue and swigToEnum convert between constants and the ints used by native calls.
 */
package com.talsara.drm.xsync;

public enum enDRMContentType {
  E_DRM_CONTENT_TYPE_NORMAL,
  E_DRM_CONTENT_TYPE_EPUB,
  E_DRM_CONTENT_TYPE_ZIP;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentType swigToEnum(int swigValue) {
    enDRMContentType[] swigValues = enDRMContentType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentType.class + " with value " + swigValue);
  }

  private enDRMContentType() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * Sets the counter to the given value plus one, so a constant declared after one with an
   * explicit code continues from there. For example, 5 would make the next constant 6.
   */
  private enDRMContentType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enDRMContentType(enDRMContentType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
