/*
 * A FrameLayout base that supplies the geometry used to place annotation highlights over page
 * views. Positions move between three spaces: ratios of a page view's width or height (as read
 * from JSON), absolute positions in this layout (the ratio scaled and offset by the view's left or
 * top), and canvas positions after this layout's own scale and translation are applied.
 * AnnotationHighlight collects rects in layout space and builds one Path whose shape depends on
 * the annotation type and direction. PageLayoutState and PageItemState are plain holders, and
 * PageLayoutState.reset clears focusRects while holding that list's lock.
 */
package com.mitabex.epub;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mitabex.epub.model.EpubAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class AnnotationOverlayLayout extends FrameLayout {

    protected static class PageViewHolder {
        boolean pending;
        EpubController.ViewState pageData;
        ReaderView.HitResult renderer;
        PageViewHolder() {
        }
    }

    /**
     * Converts the dp constants below to pixels; at density 2.625, handleSize is round(26.25) =
     * 26, lineThickness is round(7.875) = 8 and padding is round(39.375) = 39.
     */
    protected final float density = getResources().getDisplayMetrics().density;

    protected final int handleSize = Math.round(10.0f * this.density);

    protected final int lineThickness = Math.round(3.0f * this.density);

    protected final int padding = Math.round(15.0f * this.density);

    AnnotationOverlayLayout(Context context) {
        super(context);
    }

    /**
     * Holds the layout-space rects of one annotation plus a Path that gets one piece per rect;
     * thick sets how wide an underline or strike strip is.
     */
    protected static class AnnotationHighlight {
        Point anchor;
        Rect bounds;
        EpubAnnotation annotation;
        EpubSettings.ViewDirection direction;
        int index;
        Path path;
        List<Rect> rects;
        boolean selected;
        float thick;
        boolean visible;

        /**
         * For vertical text the underline is a strip of width thick along the left edge of the
         * rect.
         */
        private RectF vunderlineRect(Rect rect) {
            RectF rectF = new RectF(rect);
            rectF.right = rectF.left + this.thick;
            return rectF;
        }

        /**
         * Keeps only the bottom strip; with top 100, bottom 120 and thick 3 the strip runs from
         * 117 to 120.
         */
        private RectF underlineRect(Rect rect) {
            RectF rectF = new RectF(rect);
            rectF.top = rectF.bottom - this.thick;
            return rectF;
        }

        /**
         * Centres a strip of height thick on the rounded midline; top 100 and bottom 121 give a
         * midline of round(110.5) = 111, so the strip runs from 109.5 to 112.5.
         */
        private RectF strikeRect(Rect rect) {
            RectF rectF = new RectF(rect);
            float yy = (float) Math.round((rectF.top + rectF.bottom) / 2.0f);
            rectF.top = yy - (this.thick / 2.0f);
            rectF.bottom = rectF.top + this.thick;
            return rectF;
        }

        /**
         * The vertical form of strikeRect, centred on the rounded horizontal midpoint.
         */
        private RectF vstrikeRect(Rect rect) {
            RectF rectF = new RectF(rect);
            float xx = (float) Math.round((rectF.left + rectF.right) / 2.0f);
            rectF.left = xx - (this.thick / 2.0f);
            rectF.right = rectF.left + this.thick;
            return rectF;
        }

        AnnotationHighlight() {
            this.rects = new ArrayList();
            this.path = new Path();
        }

        /**
         * The rect is kept unchanged in rects, but the Path gets a strike strip for STRIKE, an
         * underline strip for UNDERLINE and the full rect otherwise, including when annotation is
         * null. The vertical variants are used only for VERTICAL direction. The Path is never
         * rebuilt, so annotation, direction and thick must be set before the first addRect.
         */
        public void addRect(Rect rect) {
            this.rects.add(rect);
            EpubAnnotation epubAnnotation = this.annotation;
            if (epubAnnotation == null || epubAnnotation.getAnnotationType() != EpubAnnotation.Type.STRIKE) {
                EpubAnnotation epubAnnotation2 = this.annotation;
                if (epubAnnotation2 == null || epubAnnotation2.getAnnotationType() != EpubAnnotation.Type.UNDERLINE) {
                    this.path.addRect(new RectF(rect), Path.Direction.CW);
                } else if (this.direction == EpubSettings.ViewDirection.VERTICAL) {
                    this.path.addRect(vunderlineRect(rect), Path.Direction.CW);
                } else {
                    this.path.addRect(underlineRect(rect), Path.Direction.CW);
                }
            } else if (this.direction == EpubSettings.ViewDirection.VERTICAL) {
                this.path.addRect(vstrikeRect(rect), Path.Direction.CW);
            } else {
                this.path.addRect(strikeRect(rect), Path.Direction.CW);
            }
        }
    }

    protected static class PageItemState {
        boolean hasClickable;
        boolean windowHasClickable;
        Rect rect = new Rect();
        boolean hasLink;
        boolean hasScroll;
        Map<String, String> attributes = new HashMap();
        boolean windowHasScroll;
        PageWebView view;
        boolean isTextInput;
        String nodeName;
        String mediaOverlay;
    }

    protected static class PageLayoutState {
        EpubSettings.ViewDirection direction;
        int page;
        List<Rect> focusRects = new ArrayList();
        float scale = 0.0f;
        Rect bounds = new Rect();
        boolean wrapped;
        boolean loaded;
        Map<String, JSONObject> data;

        PageLayoutState() {
        }

        /**
         * Resets page, direction, wrapped and focusRects only; scale, bounds, loaded and data keep
         * their values. The list is cleared while holding its own monitor, so any code that locks
         * the same list never sees a partial clear.
         */
        void reset() {
            this.page = 0;
            this.direction = EpubSettings.ViewDirection.LTR;
            this.wrapped = false;
            synchronized (this.focusRects) {
                this.focusRects.clear();
            }
        }
    }

    /**
     * Subtracts the view's left edge to turn a layout x into a view-local x.
     */
    protected int toLocalX(View view, int x) {
        return x - view.getLeft();
    }

    /**
     * Applies this layout's scaleX and rounds, so 100 at scale 1.5 gives 150.
     */
    protected int scaleXPx(int value) {
        return Math.round(((float) value) * getScaleX());
    }

    protected int translateXPx(int value) {
        return Math.round(getTranslationX()) + value;
    }

    /**
     * Scales first, then adds the rounded translation; 100 at scale 1.5 with translation -20.4
     * gives 150 - 20 = 130.
     */
    protected int toCanvasX(int value) {
        return translateXPx(scaleXPx(value));
    }

    protected int scaleYPx(int value) {
        return Math.round(((float) value) * getScaleY());
    }

    protected int translateYPx(int value) {
        return Math.round(getTranslationY()) + value;
    }

    protected int toCanvasY(int value) {
        return translateYPx(scaleYPx(value));
    }

    protected int toAbsoluteX(View view, int value) {
        return view.getLeft() + value;
    }

    /**
     * Float division, so a view of width 0 yields Infinity or NaN rather than an exception.
     */
    protected float xToRatio(View view, int value) {
        return ((float) value) / ((float) view.getWidth());
    }

    protected float localXToRatio(View view, int value) {
        return xToRatio(view, toLocalX(view, value));
    }

    /**
     * Multiplies the ratio by the current width and rounds; 0.5 on a 1080 px view gives 540.
     */
    protected int ratioToX(View view, float value) {
        return Math.round(((float) view.getWidth()) * value);
    }

    protected int ratioToAbsoluteX(PageWebView view, float value) {
        return toAbsoluteX(view, ratioToX(view, value));
    }

    protected int toLocalY(View view, int value) {
        return value - view.getTop();
    }

    protected float yToRatio(View view, int value) {
        return ((float) value) / ((float) view.getHeight());
    }

    /**
     * Converts a layout y to view-local, then divides it by the view height.
     */
    protected float absoluteYToRatio(View view, int value) {
        return yToRatio(view, toLocalY(view, value));
    }

    protected int ratioToY(View view, float value) {
        return Math.round(((float) view.getHeight()) * value);
    }

    protected int toAbsoluteY(View view, int value) {
        return view.getTop() + value;
    }

    protected int ratioToAbsoluteY(PageWebView view, float value) {
        return toAbsoluteY(view, ratioToY(view, value));
    }

    /**
     * Reads left, top, right and bottom as ratios of the view's size and places them in layout
     * space. For a view at top 100 with height 2000, a top of 0.25 becomes 500 + 100 = 600. A null
     * object, or a missing or non-numeric key, returns null.
     */
    protected Rect rectFromJson(PageWebView view, JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        try {
            return new Rect(ratioToAbsoluteX(view, (float) jSONObject.getDouble("left")), ratioToAbsoluteY(view, (float) jSONObject.getDouble("top")), ratioToAbsoluteX(view, (float) jSONObject.getDouble("right")), ratioToAbsoluteY(view, (float) jSONObject.getDouble("bottom")));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Scales each edge without adding translation, unlike toCanvasRect.
     */
    protected Rect scaleRect(Rect rect) {
        Rect rect2 = new Rect();
        rect2.left = scaleXPx(rect.left);
        rect2.top = scaleYPx(rect.top);
        rect2.right = scaleXPx(rect.right);
        rect2.bottom = scaleYPx(rect.bottom);
        return rect2;
    }

    /**
     * Rounds the event's coordinates, treats them as layout positions, makes them local to the
     * view and divides by the view's size.
     */
    protected PointF eventToRatioPoint(View view, MotionEvent motionEvent) {
        return new PointF(localXToRatio(view, Math.round(motionEvent.getX())), absoluteYToRatio(view, Math.round(motionEvent.getY())));
    }

    /**
     * Unions every rect starting from an empty Rect, which union replaces with the first non-empty
     * rect; with no rects the result is the zero rect moved only by the translation.
     */
    protected Rect annotationBounds(AnnotationHighlight annotationHighlight) {
        Rect rect = new Rect();
        for (Rect rect2 : annotationHighlight.rects) {
            rect.union(rect2);
        }
        return toCanvasRect(rect);
    }

    protected Rect toCanvasRect(Rect rect) {
        Rect rect2 = new Rect();
        rect2.left = toCanvasX(rect.left);
        rect2.top = toCanvasY(rect.top);
        rect2.right = toCanvasX(rect.right);
        rect2.bottom = toCanvasY(rect.bottom);
        return rect2;
    }

    /**
     * A null event never matches; Rect.contains excludes the right and bottom edges.
     */
    protected boolean containsEvent(Rect rect, MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        return rect.contains(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
    }
}
