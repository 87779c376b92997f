/*
 * Three domain options coded by declaration order: E_DOMAIN_APPEND 0, E_DOMAIN_SET 1,
 * E_DOMAIN_RESET 2. swigValue yields the code for native calls, and swigToEnum reverses it.
 */
package com.talsara.drm.xsync;

public enum enDomainOpt {
  E_DOMAIN_APPEND,
  E_DOMAIN_SET,
  E_DOMAIN_RESET;

  public final int swigValue() {
    return swigValue;
  }

  public static enDomainOpt swigToEnum(int swigValue) {
    enDomainOpt[] swigValues = enDomainOpt.class.getEnumConstants();
    // Direct indexing works while codes equal positions. The scan covers codes that don't, and an
    // unmatched code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDomainOpt swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDomainOpt.class + " with value " + swigValue);
  }

  private enDomainOpt() {
    this.swigValue = SwigNext.next++;
  }

  private enDomainOpt(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private enDomainOpt(enDomainOpt swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
