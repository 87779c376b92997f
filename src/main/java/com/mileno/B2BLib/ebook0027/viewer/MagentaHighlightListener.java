/*
 * Click handler that first applies the highlight_magenta colour resource through the annotation
 * menu's highlight method. It then reports a HIGHLIGHT press with the current annotation to the
 * menu's listener, if one is set.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

import com.mileno.B2BLib.ebook0027.R;

class MagentaHighlightListener implements View.OnClickListener {
    MagentaHighlightListener(ViewerAnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }

    final ViewerAnnotationMenu annotationMenu;

    @Override
    public void onClick(View view) {
        annotationMenu.highlight(annotationMenu.appResources.getColor2(annotationMenu.getContext(),
                R.color.highlight_magenta));

        if(annotationMenu.listener != null) {
            annotationMenu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.HIGHLIGHT, annotationMenu.annotation);
        }
    }
}
