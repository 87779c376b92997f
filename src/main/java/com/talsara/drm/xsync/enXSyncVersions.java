/*
 * Three version markers whose codes are their positions, 0 to 2, and not anything taken from the
 * names; E_XSYNCV_NONE is 2. swigValue and swigToEnum convert for native calls.
 */
package com.talsara.drm.xsync;

public enum enXSyncVersions {
  E_XSYNCV20_0,
  E_XSYNCV25_0,
  E_XSYNCV_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncVersions swigToEnum(int swigValue) {
    enXSyncVersions[] swigValues = enXSyncVersions.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncVersions swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncVersions.class + " with value " + swigValue);
  }

  private enXSyncVersions() {
    this.swigValue = SwigNext.next++;
  }

  private enXSyncVersions(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enXSyncVersions(enXSyncVersions swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  /**
   * Fixed at construction from the counter or an explicit value, and never changed afterward.
   */
  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
