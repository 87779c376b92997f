/*
 * Maps two states to int codes for native calls. Each constant takes the next value of the
 * SwigNext counter, so Running is 0 and Stopped is 1. swigToEnum turns a code back into a
 * constant.
 */
package com.talsara.drm.xsync;

public enum State {
  Running,
  Stopped;

  public final int swigValue() {
    return swigValue;
  }

  public static State swigToEnum(int swigValue) {
    State[] swigValues = State.class.getEnumConstants();
    // The fast path indexes by the code when it matches that slot. Otherwise a linear scan runs,
    // and a code such as 2 or -1 ends in IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (State swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + State.class + " with value " + swigValue);
  }

  private State() {
    this.swigValue = SwigNext.next++;
  }

  private State(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private State(State swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested holder because enum constructors cannot read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
