/*
 * Three decrypt modes coded 0, 1 and 2 by position, assigned through the SwigNext counter.
 * swigValue gives the int for native calls, and swigToEnum maps an int back to a constant.
 */
package com.talsara.drm.xsync;

public enum enXSyncDecryptMode {
  E_PARTIAL_DECRPTED,
  E_ENTIRE_DECRYPTED,
  E_DECRYPTED_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncDecryptMode swigToEnum(int swigValue) {
    enXSyncDecryptMode[] swigValues = enXSyncDecryptMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncDecryptMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncDecryptMode.class + " with value " + swigValue);
  }

  private enXSyncDecryptMode() {
    this.swigValue = SwigNext.next++;
  }

  private enXSyncDecryptMode(int swigValue) {
    this.swigValue = swigValue;
    // Makes the counter resume just past an explicit code. For example, a constant given 10 leaves
    // the next implicit one at 11.
    SwigNext.next = swigValue+1;
  }

  private enXSyncDecryptMode(enXSyncDecryptMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
