/*
 * Shows the up or down arrow of SettingsDialog depending on how far its scroll view has been
 * scrolled.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.view.View;

// 스크롤 위치가 up 또는 down인지 확인하는 리스너
class ScrollPositionListener implements View.OnScrollChangeListener {
    final SettingsDialog dialog;

    ScrollPositionListener(SettingsDialog d) {
        super();
        this.dialog = d;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // diff is the largest possible scroll offset. Example: a content bottom of 1500 in a view
        // 600 high gives 900; scrollY 0 then shows only the down arrow, 900 shows only the up
        // arrow, and 450 shows neither. Content shorter than the view makes diff zero or negative,
        // and the first branch wins at scrollY 0.
        int diff = (dialog.scrollView.getChildAt(0).getBottom()
                -(dialog.scrollView.getHeight()));

        if(scrollY <= 0) {
            dialog.arrowUpImage.setVisibility(View.INVISIBLE);
            dialog.arrowDownImage.setVisibility(View.VISIBLE);
        } else if( scrollY >= diff) {
            dialog.arrowUpImage.setVisibility(View.VISIBLE);
            dialog.arrowDownImage.setVisibility(View.INVISIBLE);
        } else {
            dialog.arrowUpImage.setVisibility(View.INVISIBLE);
            dialog.arrowDownImage.setVisibility(View.INVISIBLE);
        }
    }
};
