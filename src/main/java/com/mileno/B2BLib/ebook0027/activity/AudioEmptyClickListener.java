/*
 * Click handler whose onClick does nothing; it keeps a reference to the activity but never reads
 * it.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class AudioEmptyClickListener implements View.OnClickListener {
    private final AudioViewerActivity activity;

    AudioEmptyClickListener(AudioViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
