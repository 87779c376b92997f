/*
 * Applies the lock-viewer switch: checked restores the orientation and unchecked unlocks it. In
 * both cases the new state is recorded in the data component's lock-viewer setting after the
 * orientation call.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.widget.CompoundButton;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;

class PdfToggleCheckListener implements CompoundButton.OnCheckedChangeListener
{
    PdfToggleCheckListener(PdfViewerActivity pdfViewer)
    {
        this.pdfViewer = pdfViewer;
    }

    private final PdfViewerActivity pdfViewer;

    /**
     * @see CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            ActivityNavigator.restoreOrientation(this.pdfViewer);
        }
        else
        {
            ActivityNavigator.unlockOrientation(this.pdfViewer);
        }
        this.pdfViewer.dataComponent.setSettingUseLockViewer(isChecked);
    }
}
