/*
 * Records a PageView's size from the first layout that reports it, and triggers its layout update
 * once both dimensions are positive.
 */
package com.mitabex.epub;

import android.view.View;

class ViewSizeListener implements View.OnLayoutChangeListener {
    
    final PageView target;
    
    ViewSizeListener(PageView target) {
        this.target = target;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Sizes are taken only while width or height is still zero. A layout giving 0×300 is
        // stored, and a later layout change overwrites it until both values are positive.
        if (target.width == 0 || target.height == 0) {
            target.width = right - left;
            target.height = bottom - top;
            
            if (target.width > 0 && target.height > 0) {
                target.updateLayout();
            }
        }
    }
}
