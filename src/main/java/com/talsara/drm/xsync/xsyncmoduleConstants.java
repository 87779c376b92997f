package com.talsara.drm.xsync;

/**
 * Exposes five constants read from xsyncmoduleJNI when the interface is initialized. xsyncmodule
 * implements it, so they are reachable there unqualified.
 */
public interface xsyncmoduleConstants {
  public final static int NULL = xsyncmoduleJNI.NULL_get();
  public final static boolean TRUE = xsyncmoduleJNI.TRUE_get();
  public final static int FALSE = xsyncmoduleJNI.FALSE_get();
  public final static int LICENSERESULT_ST_RESULT_LEN = xsyncmoduleJNI.LICENSERESULT_ST_RESULT_LEN_get();
  public final static int LICENSERESULT_ST_DESCRIPTION_LEN = xsyncmoduleJNI.LICENSERESULT_ST_DESCRIPTION_LEN_get();
}
