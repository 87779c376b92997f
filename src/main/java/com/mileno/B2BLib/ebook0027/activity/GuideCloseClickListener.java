package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

/**
 * The close button of the EPUB viewer's guide bar: hides the guide.
 */
class GuideCloseClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    GuideCloseClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.guideLayout.setVisibility(View.GONE);
    }
}
