/*
 * Forwards each seek bar change to the brightness dialog. The progress becomes owner.brightness
 * and, when a listener is set, goes straight to onBrightnessSet; dragging to 200 sends 200.
 * Changes made through setProgress count too, since fromUser is not checked.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    final BrightnessDialog owner;

    BrightnessSeekListener(BrightnessDialog dialog) {
        owner = dialog;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.brightness = progress;

        if (owner.listener != null) {
            owner.listener.onBrightnessSet(owner.brightness);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
