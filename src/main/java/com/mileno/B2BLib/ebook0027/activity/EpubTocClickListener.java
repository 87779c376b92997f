/*
 * Click handler that only opens the table of contents through showTocFragment.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubTocClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubTocClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showTocFragment();
    }
}
