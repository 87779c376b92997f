/*
 * Runnable that finishes preparing the PDF viewer. It fades out a visible cover, opens the
 * last-read page, shows the page slider, parses the outline, sets the reading direction and may
 * release the orientation lock. A HideOverlayHandler message sent one second later hides the cover
 * after the fade.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

class PdfPageRestorer implements Runnable {

    final PdfViewerActivity activity;

    PdfPageRestorer(PdfViewerActivity activity) {
        this.activity = activity;
    }


    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        if (activity.coverLayout.getVisibility() == View.VISIBLE) {
            Animation coverDisappear = AnimationUtils.loadAnimation(activity, R.anim.cover_disappear);
            activity.coverLayout.startAnimation(coverDisappear);
            // The 1000 ms delay gives the fade time to play; what 0 is the only message code the
            // handler acts on.
            new HideOverlayHandler(this).sendEmptyMessageDelayed(0, 1000);
        }

        // last open page
        int spage = 1;
        try {
            // The last page is read from the price text. If parsing fails, the numeric price is
            // used instead; if book is null, the call throws and spage stays 1.
            spage = Integer.parseInt(activity.book.getPriceText());
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.book != null)
                spage = (int) activity.book.getPrice();
        }

        activity.pdfView.page(spage);

        activity.showPageSlider();

        // Parse Outline
        activity.parseOutline();

        int direction = 1;
        // Direction 2 is chosen only when the PDF right-to-left setting is on; otherwise it is 1.
        if (activity.dataComponent.isSettingUsePdfRtl()) {
            direction = 2;
        }
        activity.pdfView.setBookDirection(direction, true);
        activity.previousPage = -1;

        // unlock orientation
        if (AppUtils.isApiSupported((Context) activity)) {
            if (!activity.dataComponent.isSettingUseLockViewer()) {
                AppUtils.unlockOrientation(activity);
            }
        }
    }
}
