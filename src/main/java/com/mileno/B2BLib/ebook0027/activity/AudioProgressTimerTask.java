/*
 * When scheduled on a Timer, runs on the timer's thread and sends an empty message with what 0 to
 * the activity's handler, which does the work.
 */
package com.mileno.B2BLib.ebook0027.activity;

import java.util.TimerTask;

class AudioProgressTimerTask extends TimerTask {

    final AudioViewerActivity activity;

    AudioProgressTimerTask(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(0);
    }

}
