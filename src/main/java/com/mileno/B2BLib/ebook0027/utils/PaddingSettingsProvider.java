/*
 * Supplies the viewer's inner, top, bottom and outer padding. Each getter looks up a dimension
 * resource through the owning ViewerSettings2's resource helper on every call, so no value is
 * cached.
 */
package com.mileno.B2BLib.ebook0027.utils;

import com.mitabex.epub.EpubSettings;
import com.mileno.B2BLib.ebook0027.R;

class PaddingSettingsProvider implements EpubSettings.Padding {

    final ViewerSettings2 viewer;

    /**
     * The settings' colorResolver must be set before any getter runs; ViewerSettings2 assigns it
     * before creating this provider.
     */
    PaddingSettingsProvider(ViewerSettings2 viewerSettings2) {
        this.viewer = viewerSettings2;
    }

    @Override
    public int getInner() {
        return viewer.colorResolver.getDimensionSize(R.dimen.v_settings_paddingInner);
    }

    @Override
    public int getTop() {
        return viewer.colorResolver.getDimensionSize(R.dimen.v_settings_paddingTop);
    }

    @Override
    public int getBottom() {
        return viewer.colorResolver.getDimensionSize(R.dimen.v_settings_paddingBottom);
    }

    @Override
    public int getOuter() {
        return viewer.colorResolver.getDimensionSize(R.dimen.v_settings_paddingOuter);
    }
}
