/*
 * Runnable that shows the TTS pause button and hides the resume button, but only when the pause
 * button is INVISIBLE (value 4); any other state is left unchanged.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

class LayerRevealRunnable implements Runnable {
  final Menu_Layer_FrameLayout layer;

  LayerRevealRunnable(Menu_Layer_FrameLayout layer_frameLayout) {
    this.layer = layer_frameLayout;
  }

  @Override
  public void run() {
    if (layer.ttsPauseButton.getVisibility() == 4) {
      layer.ttsPauseButton.setVisibility(View.VISIBLE);
      layer.ttsResumeButton.setVisibility(View.INVISIBLE);
    }
  }
}
