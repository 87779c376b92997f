/*
 * Four metadata keys with codes 0 to 3 in declaration order, drawn from the SwigNext counter.
 * swigValue supplies the code to native calls, and swigToEnum converts back.
 */
package com.talsara.drm.xsync;

public enum enMetaData {
  E_DRM_META_DOMAIN,
  E_DRM_META_CID,
  E_DRM_META_LAURL,
  E_DRM_META_CREATION_TIME;

  public final int swigValue() {
    return swigValue;
  }

  public static enMetaData swigToEnum(int swigValue) {
    enMetaData[] swigValues = enMetaData.class.getEnumConstants();
    // For example, swigToEnum(3) returns E_DRM_META_CREATION_TIME at once. swigToEnum(4) passes no
    // bounds check, matches nothing in the scan and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enMetaData swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enMetaData.class + " with value " + swigValue);
  }

  private enMetaData() {
    this.swigValue = SwigNext.next++;
  }

  private enMetaData(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enMetaData(enMetaData swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
