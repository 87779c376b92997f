/*
 * Carries a long-pressed annotation, its on-screen rectangle and the view direction captured at
 * the press, and hands them to the controller's listener when the runnable runs.
 */
package com.mitabex.epub;

import android.graphics.Rect;

import com.mitabex.epub.model.EpubAnnotation;

class AnnotationLongPressAction implements Runnable
{
    final EpubAnnotation annotation;
    final Rect bounds;
    final EpubSettings.ViewDirection direction;
    final EpubController view;
    AnnotationLongPressAction(EpubController view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection)
    {
        this.view = view;
        this.annotation = annotation;
        this.bounds = location;
        this.direction = viewDirection;
    }

    @Override
    public void run()
    {
        // The listener is read when run, not when built, so if it was cleared in between the press
        // is dropped without effect.
        if (view.listener != null)
        {
            view.listener.onAnnotationLongPressed(view, annotation, bounds, direction);
        }
    }
}
