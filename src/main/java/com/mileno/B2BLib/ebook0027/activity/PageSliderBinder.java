package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.FragmentSwitcher;
import com.mileno.B2BLib.ebook0027.fragment.PageSliderFragment;

/**
 * Tells FragmentSwitcher how to build the page slider and which bottom bar container holds it.
 */
class PageSliderBinder implements FragmentSwitcher.FragmentFactory<PageSliderFragment> {

    final EpubViewerActivity activity;

    PageSliderBinder(EpubViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public PageSliderFragment create() {
        return PageSliderFragment.create();
    }

    @Override
    public int getContainerId() {
        return R.id.layout_bottombar_pageSlider;
    }
}
