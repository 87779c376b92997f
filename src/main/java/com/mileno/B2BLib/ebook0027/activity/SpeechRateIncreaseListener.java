package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class SpeechRateIncreaseListener implements View.OnClickListener {

    final EpubViewerActivity activity;

    SpeechRateIncreaseListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    /*
    * 현재 읽기 속도에서 0.2 증가
    * */
    @Override
    public void onClick(View v) {
        // Each tap adds 0.2. Once the rate reaches 3.6, the increase button is hidden so it cannot
        // go higher.
        activity.ttsSpeed += 0.2f;
        if (activity.ttsSpeed >= 3.6f) {
            activity.speedFastButton.setVisibility(View.INVISIBLE);
        }
        // Any increase leaves room to slow down, so the slow button is shown again.
        activity.speedSlowButton.setVisibility(View.VISIBLE);

        activity.tts.setSpeechRate(activity.ttsSpeed);
        activity.ttsSpeedText.setText(String.format("%.1f", activity.ttsSpeed));
        activity.dataComponent.setTtsSpeed(activity.ttsSpeed);
    }
}
