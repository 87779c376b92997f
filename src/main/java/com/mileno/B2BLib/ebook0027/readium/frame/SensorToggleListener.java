/*
 * Switch handler in SettingsDialog that checks for a light sensor only when switched on. It then
 * forwards the state to the dialog listener's setTouchSpacePaging and stores it with
 * PreferenceStore.setNightMode.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

// Needs a light sensor; turns itself off again when the device has none
class SensorToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsDialog dialog;

    SensorToggleListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        if (isChecked) {
            SensorManager mSensorManager = (SensorManager) dialog.getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor == null) {
                Toast.makeText(dialog.getContext(), "기기에서 지원하지 않는 기능입니다", Toast.LENGTH_SHORT).show();
                // CompoundButton calls this listener again when setChecked changes the state. The
                // nested call with false takes the normal path and forwards and stores false,
                // while the return skips storing true.
                v.setChecked(false);
                return;
            }
        }
        dialog.listener.setTouchSpacePaging(isChecked);
        PreferenceStore.setNightMode(dialog.getContext(), isChecked);
    }
}
