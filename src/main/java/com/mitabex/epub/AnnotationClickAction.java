/*
 * Carries a tapped annotation, its on-screen rectangle and the view direction captured when the
 * click was handled, and hands them to the controller's listener when the runnable runs.
 */
package com.mitabex.epub;

import android.graphics.Rect;

import com.mitabex.epub.model.EpubAnnotation;

class AnnotationClickAction implements Runnable
{
    final EpubAnnotation annotation;
    final EpubSettings.ViewDirection direction;
    final Rect bounds;
    final EpubController view;
    AnnotationClickAction(EpubController view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection)
    {
        this.view = view;
        this.annotation = annotation;
        this.bounds = location;
        this.direction = viewDirection;
    }

    @Override
    public void run()
    {
        // The listener is read when run, not when built, so if it was cleared in between the click
        // is dropped without effect.
        if (view.listener != null)
        {
            view.listener.onAnnotationClicked(view, this.annotation, this.bounds, this.direction);
        }
    }
}
