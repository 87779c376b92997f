/*
 * Handler that drives the audio screen with two message codes: 0 does the one-time setup after the
 * playlist loads, and 2 is a tick that repeats once per second and moves the time seek bar and
 * time labels with playback. Both cases read and write fields of the activity, and the tick keeps
 * posting code 2 to the activity's handler until the player becomes null.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AudioPlayerHandler extends Handler {
    final AudioViewerActivity activity;

    AudioPlayerHandler(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                try {
                    // If loadPlaylist returns false, no controls are set up, but the finally block
                    // still dismisses the loading dialog.
                    if (this.activity.loadPlaylist()) {
                        this.activity.setupMenuButtons();
                        this.activity.setupPlaylist();
                        this.activity.setupVolumeControls();
                        this.activity.setupTimeControls();
                        this.activity.coverView.setVisibility(View.GONE);
                        this.activity.runOnUiThread(new CoverAnimationRunnable(this));
                    }
                } catch (Exception e) {
                    // Any exception during setup closes the screen rather than leaving it half
                    // built.
                    this.activity.finish();
                } finally {
                    if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                        this.activity.loadingDialog.dismiss();
                    }
                }
                break;
            case 2:
                if (this.activity.mediaPlayer == null) {
                    // Returning without posting again ends the tick loop for good.
                    return;
                }
                if (this.activity.mediaPlayer.isPlaying()) {
                    this.activity.timeSeekBar.setProgress(this.activity.mediaPlayer.getCurrentPosition());
                    this.activity.updateTimeViews(this.activity.mediaPlayer.getCurrentPosition());
                }
                // Posted again even while paused, so the bar starts moving as soon as playback
                // resumes.
                this.activity.handler.sendEmptyMessageDelayed(2, 1000);
                break;
            default:
                // Do Nothing
                break;
        }
    }
}
