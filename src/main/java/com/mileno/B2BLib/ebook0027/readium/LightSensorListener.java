/*
 * Switches the reader to theme 3 when the ambient light reading drops to 100 or lower, and
 * restores the earlier theme when the reading rises above 100. The theme in use before the switch
 * is parked in the activity's pendingTtsCount field, and the restore branch reads it back from
 * there.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class LightSensorListener implements SensorEventListener {
    final EpubWebViewActivity activity;

    LightSensorListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float currentDistance = event.values[0];
        Log.e("light", "lux : " + currentDistance);
        if (currentDistance <= 100) {
            // Saving happens only when leaving a theme other than 3, so repeated low readings
            // don't overwrite the remembered theme with 3.
            if (EpubWebViewActivity.viewerParam.viewOptionInfo.themeIndex != 3) {
                activity.pendingTtsCount = EpubWebViewActivity.viewerParam.viewOptionInfo.themeIndex;
                activity.onThemeSelected(3);
            }
        } else {
            if (EpubWebViewActivity.viewerParam.viewOptionInfo.themeIndex == 3) {
                // Restores only when the saved index differs from 3, so no redundant theme change
                // is made.
                if (activity.pendingTtsCount != EpubWebViewActivity.viewerParam.viewOptionInfo.themeIndex) {
                    activity.onThemeSelected(activity.pendingTtsCount);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
