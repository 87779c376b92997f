/*
 * Click handler that collapses both menus when the top one is expanded and expands both otherwise.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.view.View;

class EpubToggleClickListener implements View.OnClickListener {
    private final EpubViewerActivity activity;

    EpubToggleClickListener(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only the top menu's state is read, so the bottom menu follows it.
        if (this.activity.topMenu.isExpanded()) {
            this.activity.topMenu.collapse(false);
            this.activity.bottomMenu.collapse(false);
            return;
        }
        this.activity.topMenu.expand(false);
        this.activity.bottomMenu.expand(false);
    }
}
