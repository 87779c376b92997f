/*
 * Forwards brightness seek bar changes to the owning SettingDialog. Each new progress value is
 * stored in its currentBrightness and passed to its listener, so the viewer can apply it while the
 * dialog is open.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.widget.SeekBar;

class BrightnessListener implements SeekBar.OnSeekBarChangeListener {
    
    final SettingDialog settingDialog;
    
    BrightnessListener(SettingDialog dialog) {
        this.settingDialog = dialog;
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        settingDialog.currentBrightness = progress;
        if (settingDialog.listener != null) {
            settingDialog.listener.onBrightnessChanged(settingDialog.currentBrightness);
        }
    }
}
