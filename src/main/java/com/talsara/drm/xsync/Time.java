package com.talsara.drm.xsync;

/**
 * Wraps a native date-time record with year, month, day, hour, minute and second fields. Every
 * getter and setter goes through xsyncmoduleJNI with the stored handle and this. The public
 * constructor creates a new owned record. Wrappers built from an existing handle with cMemoryOwn
 * false, as xsyncmodule.getInvalidTime builds them, never reach delete_Time.
 */
public class Time {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Time(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Time obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized, and repeat calls do nothing: after the first call the handle is 0, so later
   * calls, including the finalizer's, skip the native call. Accessors used after delete pass a 0
   * handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_Time(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setYear(int value) {
    xsyncmoduleJNI.Time_year_set(swigCPtr, this, value);
  }

  public int getYear() {
    return xsyncmoduleJNI.Time_year_get(swigCPtr, this);
  }

  public void setMonth(int value) {
    xsyncmoduleJNI.Time_month_set(swigCPtr, this, value);
  }

  public int getMonth() {
    return xsyncmoduleJNI.Time_month_get(swigCPtr, this);
  }

  public void setDay(int value) {
    xsyncmoduleJNI.Time_day_set(swigCPtr, this, value);
  }

  public int getDay() {
    return xsyncmoduleJNI.Time_day_get(swigCPtr, this);
  }

  public void setHour(int value) {
    xsyncmoduleJNI.Time_hour_set(swigCPtr, this, value);
  }

  public int getHour() {
    return xsyncmoduleJNI.Time_hour_get(swigCPtr, this);
  }

  public void setMinute(int value) {
    xsyncmoduleJNI.Time_minute_set(swigCPtr, this, value);
  }

  public int getMinute() {
    return xsyncmoduleJNI.Time_minute_get(swigCPtr, this);
  }

  public void setSec(int value) {
    xsyncmoduleJNI.Time_sec_set(swigCPtr, this, value);
  }

  public int getSec() {
    return xsyncmoduleJNI.Time_sec_get(swigCPtr, this);
  }

  public Time() {
    this(xsyncmoduleJNI.new_Time(), true);
  }

}
