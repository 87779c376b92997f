/*
 * Turns seek bar events into page slider callbacks: a page change while the thumb moves, and a
 * committed page when a drag ends.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener for page slider.
 * <p/>
 */
class PageSeekListener implements SeekBar.OnSeekBarChangeListener {

    final PageSliderFragment fragment;
    float lastValue;
    float touchStartValue;
    
    PageSeekListener(PageSliderFragment fragment) {
        this.fragment = fragment;
        touchStartValue = -1.0f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float newValue = fragment.sliderIndex();
        // Moves within one page's band keep the same index and report nothing. With 3 pages each
        // band is 3333 steps, so going from 3340 to 3400 is silent, while 6670 reports page 3 when
        // not reversed. lastValue starts at 0, so a first move that stays on index 0 is also
        // silent.
        boolean updated = lastValue != newValue;
        lastValue = newValue;

        if (fromUser) {
            fragment.updatePageText();
        }
        if (fragment.callback != null && updated) {
            fragment.callback.onSliderChange(fragment.pageNumber());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchStartValue = fragment.sliderIndex();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the end of a drag updates currentPage, which is the value the fragment saves.
        fragment.currentPage = fragment.pageNumber();
        if (fragment.callback != null) {
            fragment.callback.onSliderStop(fragment.currentPage);
        }
    }

}
