/*
 * Click handler for the annotation menu's delete button. It passes DELETE_ANNOTATION and the
 * menu's current annotation to the menu's listener, and does nothing when no listener is set.
 */
package com.mileno.B2BLib.ebook0027.viewer;

import android.view.View;

class AnnotationDeleteListener implements View.OnClickListener {
    final ViewerAnnotationMenu annotationMenu;

    AnnotationDeleteListener(ViewerAnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }

    @Override
    public void onClick(View view) {
        if(annotationMenu.listener != null) {
            annotationMenu.listener.onButtonClick(ViewerAnnotationMenu.ButtonType.DELETE_ANNOTATION, annotationMenu.annotation);
        }
    }
}
