/*
 * Checked exception whose public isDrmTermExpire field is a nullable Boolean flag.
 */
package com.mileno.B2BLib.ebook0027.readium.drm;

public class TalsaRaUtil$DrmLicenseUserMessageException extends Exception {
    private static final long serialVersionUID = 3740054048811032277L;
    public Boolean isDrmTermExpire;
}
