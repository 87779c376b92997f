/*
 * Callback for DrmEpubProvider opening. loadEpub runs for either value of the completion flag, and
 * true only adds a debug log of the book's language. Any error closes the EpubViewerActivity.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.util.Log;

import com.mileno.B2BLib.ebook0027.utils.DrmEpubProvider;

class TtsStateListener implements DrmEpubProvider.OpenCallback {

    final EpubViewerActivity activity;

    TtsStateListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean b) {
        if (b) {
            Log.d("testuser", activity.book.getLanguage());
        }

        activity.loadEpub();
    }

    @Override
    public void onError(int i) {
        activity.finish();
    }

}
