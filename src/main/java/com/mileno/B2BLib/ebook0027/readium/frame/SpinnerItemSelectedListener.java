/*
 * Passes the chosen spinner position as a speed index to the TTS settings dialog's listener
 * through onSpeedSelected; losing the selection does nothing.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
  final TtsSettingDialog dialog;

  SpinnerItemSelectedListener(TtsSettingDialog ttsSettingDialog) {
    this.dialog = ttsSettingDialog;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
    this.dialog.listener.onSpeedSelected(i);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
}
