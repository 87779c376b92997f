package com.mileno.B2BLib.ebook0027.activity;

import android.view.animation.AnimationUtils;

import com.mileno.B2BLib.ebook0027.R;

/**
 * Fades out the audio viewer's cover once the playlist is set up. The handler has already set the
 * cover GONE, so the fade plays while its parent lets it disappear.
 */
class CoverAnimationRunnable implements Runnable {

    final AudioPlayerHandler handler;

    CoverAnimationRunnable(AudioPlayerHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.coverView.startAnimation(AnimationUtils.loadAnimation(handler.activity, R.anim.cover_disappear));
    }
}
