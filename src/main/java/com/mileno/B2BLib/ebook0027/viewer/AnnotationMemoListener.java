/*
 * Click handler that reports a MEMO press, with the annotation menu's current annotation, to the
 * menu's listener. The click is ignored when no listener is set.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

class AnnotationMemoListener implements View.OnClickListener {
    final ViewerAnnotationMenu annotationMenu;

    AnnotationMemoListener(ViewerAnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }

    @Override
    public void onClick(View view) {
        if(annotationMenu.listener != null) {
            annotationMenu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.MEMO, annotationMenu.annotation);
        }
    }
}
