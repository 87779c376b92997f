/*
 * Theme with id 5: its background, text and selection colors are all read from
 * R.color.viewer_background_color6 through the owner whenever they are requested, and it supplies
 * no frame drawable.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.graphics.drawable.Drawable;

import com.mitabex.epub.EpubSettings;
import com.mileno.B2BLib.ebook0027.R;

class ViewerTheme5 extends ViewerSettings2.ViewerThemeBase {

    final ViewerSettings2 owner;

    ViewerTheme5(ViewerSettings2 viewer2) {
        // The inner base class needs an enclosing ViewerSettings2, and this passes the same
        // instance that owner stores.
        viewer2.super();
        this.owner = viewer2;
    }

    @Override
    public int getBackgroundColor() {
        return owner.colorResolver.getColor2(owner.context, R.color.viewer_background_color6);
    }

    @Override
    public int getTextColor() {
        return owner.colorResolver.getColor2(owner.context, R.color.viewer_background_color6);
    }

    @Override
    public int getSelectionColor() {
        return owner.colorResolver.getColor2(owner.context, R.color.viewer_background_color6);
    }

    @Override
    public Drawable getFrameDrawable(EpubSettings.FrameType frameType) {
        return null;
    }

    @Override
    public String getName() {
        return "#3E3E3E";
    }

    @Override
    public int getId() {
        // Matches index 5 in ViewerSettings2.getThemeByIndex.
        return 5;
    }

}
