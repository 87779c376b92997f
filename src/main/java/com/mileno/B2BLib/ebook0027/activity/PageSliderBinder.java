package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.base.BaseFragment;
import com.mileno.B2BLib.ebook0027.d.PageSliderFragment;

/**
 * Tells getViewModelWith how to build the page slider and which bottom bar container holds it.
 */
class PageSliderBinder implements BaseFragment.FragmentFactory<PageSliderFragment> {

    final BaseActivity activity;

    PageSliderBinder(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public PageSliderFragment create() {
        return PageSliderFragment.create();
    }

    @Override
    public int getTitleRes() {
        return R.id.layout_bottombar_pageSlider;
    }
}
