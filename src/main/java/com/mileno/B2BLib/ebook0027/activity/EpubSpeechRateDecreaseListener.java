/*
 * Click handler that lowers the speech rate by 0.2, applies it to the TTS engine, shows it with
 * one decimal and saves it.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubSpeechRateDecreaseListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubSpeechRateDecreaseListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.ttsSpeed -= 0.2f;
        // At 0.6 or below the slower button is hidden, so the rate can't be lowered further from
        // here; the faster button is always shown again.
        if (this.activity.ttsSpeed <= 0.6f) {
            this.activity.speedSlowButton.setVisibility(View.INVISIBLE);
        }
        this.activity.speedFastButton.setVisibility(View.VISIBLE);
        this.activity.tts.setSpeechRate(this.activity.ttsSpeed);
        this.activity.ttsSpeedText.setText(String.format("%.1f", Float.valueOf(this.activity.ttsSpeed)));
        this.activity.dataComponent.setTtsSpeed(this.activity.ttsSpeed);
    }
}
