/*
 * Drives the text-to-speech sleep timer. Each message lowers the remaining count and, while the
 * timer runs with text-to-speech active, either pauses speech or redraws the time and schedules
 * the next tick.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {

    final EpubViewerActivity activity;

    CountdownHandler(EpubViewerActivity activity) {
        this.activity = activity;
    }

    /*
    * 남은 시간 표시
    * */
    @Override
    public void handleMessage(Message msg) {
        // The count drops before any check, so it also falls while the timer is stopped. One unit
        // is removed per message sent every 1000 ms, so it counts seconds.
        activity.timerRemainingMillis -= 1;

        if (activity.timerRunning) {
            if (activity.ttsActive) {
                // Example: 3725 remaining shows as 01:02:05. At 0 the display still reads
                // 00:00:00, and only the next tick, at -1, hides the text and pauses speech.
                if (activity.timerRemainingMillis < 0) {
                    activity.timerRunning = false;

                    activity.ttsTimerText.setVisibility(View.GONE);

                    activity.pauseTts();
                } else {
                    // HH:MM:SS
                    String elapsedTime = String.format("%02d:%02d:%02d", (activity.timerRemainingMillis / 60) / 60, (activity.timerRemainingMillis / 60) % 60, activity.timerRemainingMillis % 60);
                    activity.ttsTimerText.setText(elapsedTime);
                    activity.timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }
}
