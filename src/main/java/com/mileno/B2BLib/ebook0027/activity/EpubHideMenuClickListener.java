/*
 * Click handler that hides the guide overlay; GONE also frees its layout space, and nothing here
 * shows it again.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubHideMenuClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubHideMenuClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.guideLayout.setVisibility(View.GONE);
    }
}
