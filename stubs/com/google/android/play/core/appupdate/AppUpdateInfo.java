/* Stand-in for Play Core's AppUpdateInfo (Play Core is not served here). */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }
}
