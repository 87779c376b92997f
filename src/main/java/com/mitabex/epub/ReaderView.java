package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.RenditionLayout;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructed from code with an EpubController rather than inflated from XML, so the lint rule
 * asking for the standard View constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class ReaderView extends AnnotationOverlayLayout {
    /**
     * Page images for the two sides, decoded in showSpread only for pre-paginated spreads in
     * thumbnail mode; dispatchDraw stretches them over frames that have not loaded yet, and
     * destroy recycles and drops them.
     */
    Bitmap leftThumbnail, rightThumbnail;
    /**
     * Highlights keyed by annotation key, filled by pushAnnotations and given rects by
     * onAnnotationCalculated. The LinkedHashMap keeps insertion order, so drawing and the hit
     * order in onDown follow the order annotations arrived. Every read and write locks on the map
     * because drawing, touch handling and page callbacks all reach it.
     */
    private Map<String, AnnotationHighlight> annotations = new LinkedHashMap<String, AnnotationHighlight>();

    /**
     * Custom view a page handed over for fullscreen display; while it is non-null isFullscreen is
     * true and dispatchTouchEvent drops touches unless a thumbnail is showing.
     */
    View fullscreenView;
    /** Height kept free above the on-screen keyboard for a tapped text field. */
    int toolbarHeight;
    /**
     * Callback that came with fullscreenView in showFullscreenView and is kept alongside it.
     */
    WebChromeClient.CustomViewCallback fullscreenCallback;

    /**
     * Wires the two page views and the gesture detectors. Settings come from the host once here
     * and are read by layout, loading and gesture code afterwards. Each web view gets its own
     * WebEventListener, and setView links the listener back right after the view exists, so
     * callbacks know which side they came from. onMeasure and onLayout size each web view from its
     * frame bounds rather than from the 200 by 200 params given here.
     */
    ReaderView(EpubController host) {
        super(host.getContext2());

        this.host = host;
        this.settings = host.getSettings();

        // zoomScale starts at 1, so the host.onScrolled call inside resetState is skipped on this
        // first run.
        resetState();

        // PageWebView takes the listener in its constructor, so the listener is built first and
        // told its view afterwards.
        WebEventListener eventListener = new WebEventListener();
        leftWebView = new PageWebView(host, true, eventListener);
        eventListener.setView(leftWebView);
        addView(leftWebView, new FrameLayout.LayoutParams(200, 200));

        eventListener = new WebEventListener();
        rightWebView = new PageWebView(host, true, eventListener);
        eventListener.setView(rightWebView);
        addView(rightWebView, new FrameLayout.LayoutParams(200, 200));

        // TouchGestureDetector also calls touchListener.onTouchUp for every ACTION_UP before the
        // normal gesture handling.
        touchListener = new TouchListener();
        gestureDetector = new TouchGestureDetector(host.getContext2(), touchListener);

        // dispatchTouchEvent feeds this detector only two-pointer events, and only on a scalable
        // spread.
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(host.getContext2(), scaleListener);

        // caretPaint draws the three-stroke caret for a collapsed creationAnnotation;
        // lineThickness sets its stroke.
        caretPaint.setColor(Color.RED);
        caretPaint.setStrokeWidth(lineThickness);

        addOnLayoutChangeListener(new LayoutChangeListener(this));

        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    /**
     * Draw order, bottom to top: view background colour, page colour over contentBounds, the theme
     * frame drawable, the two web views, covers for pages still loading, the page shadow, stored
     * highlights with note icons, the live selection with its handles, and last the
     * creationAnnotation caret or highlight.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // After destroy the web views are gone, so nothing is drawn at all.
        if (destroyed)
            return;


        // SRC replaces destination pixels including alpha instead of blending, so a translucent
        // backgroundColor does not mix with what was drawn before.
        canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
        canvas.drawRect(contentBounds, backgroundPaint);

        // The drawable's bounds are set on every draw because contentBounds moves with each
        // computeBounds.
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(contentBounds);
            backgroundDrawable.draw(canvas);

        }

        // super draws the web views above the page colour and below every overlay that follows.
        super.dispatchDraw(canvas);

        // Until both frames report loaded, each side holding an item is covered: by its thumbnail
        // in SHOW_THUMBNAIL mode when one decoded, otherwise by a page-colour rect. In
        // SHOW_CURRENT mode that rect is drawn only during the very first load, so later loads
        // leave whatever the web view shows visible.
        if (currentSpread != null && !isLoaded()) {
            if (currentSpread.left != null) {
                if (settings.loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL
                        && leftThumbnail != null
                        && !leftThumbnail.isRecycled()) {
                    // The whole bitmap, leftThumbBounds being its full size, is stretched onto the
                    // frame rect, so a bitmap of any size fills the frame exactly.
                    canvas.drawBitmap(leftThumbnail,
                            leftThumbBounds,
                            this.topFrame.bounds,
                            thumbnailPaint);
                } else if (settings.loadingMode != EpubSettings.LoadingMode.SHOW_CURRENT
                        || initialLoad) {
                    // pageFramePaint is the page colour with its alpha capped at 254, as set in
                    // applyTheme.
                    canvas.drawRect(this.topFrame.bounds, pageFramePaint);
                }
            }
            if (currentSpread.right != null) {
                if (settings.loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL
                        && rightThumbnail != null
                        && !rightThumbnail.isRecycled()) {
                    canvas.drawBitmap(rightThumbnail,
                            rightThumbBounds,
                            bottomFrame.bounds,
                            thumbnailPaint);
                } else if (settings.loadingMode != EpubSettings.LoadingMode.SHOW_CURRENT
                        || initialLoad) {
                    canvas.drawRect(bottomFrame.bounds, pageFramePaint);
                }
            }
        }
        // The shadow lies above pages and loading covers but below all highlights; for a centred
        // spread shadowBounds stays as resetState left it, empty, so nothing shows.
        if (pageShadow != null) {
            pageShadow.setBounds(shadowBounds);
            pageShadow.draw(canvas);
        }
        // Locks the map against pushAnnotations, onAnnotationCalculated, clearAnnotations and
        // onDown, which change or scan it from other call paths.
        synchronized (annotations) {
            // One Paint serves all highlights; its colour is reset from each annotation before
            // that path is drawn.
            Paint paint = new Paint();

            for (String key : annotations.keySet()) {
                AnnotationHighlight annotHighlight = annotations.get(key);

                paint.setColor(annotHighlight.annotation.getColor());
                canvas.drawPath(annotHighlight.path, paint);

                // Only highlights that were given an icon box get the note icon; the one drawable
                // is moved to each such box in turn.
                if (annotationIcon != null && annotHighlight.bounds != null) {
                    annotationIcon.setBounds(annotHighlight.bounds);
                    annotationIcon.draw(canvas);
                }
            }
        }
        // Local copy, so another call setting the field to null cannot land between the null check
        // and the draw.
        AnnotationHighlight selHighlight = currentSelection;

        // Handles draw at startMarkerBounds and endMarkerBounds, which onSelectionChanged places
        // from the selection rects and onScroll moves while a handle is dragged.
        if (selectionMode && selHighlight != null) {
            canvas.drawPath(selHighlight.path, selectionPaint);

            if (startMarker != null) {
                startMarker.setBounds(startMarkerBounds);
                startMarker.draw(canvas);
            }
            if (endMarker != null) {
                endMarker.setBounds(endMarkerBounds);
                endMarker.draw(canvas);
            }
        }
        // A creationAnnotation with an anchor is a collapsed range, drawn as three strokes from
        // the anchor: up by handleSize, right by handleSize, and a diagonal 1.2 times as long.
        // With lineThickness 4, handleSize 20 and anchor (100, 200) the strokes are
        // (102,200)-(102,180), (100,198)-(120,198) and (102,198)-(126,174). Without an anchor its
        // path is filled with cursorPaint.
        AnnotationHighlight annotationHighlight = creationAnnotation;

        if (annotationHighlight != null) {
            if (annotationHighlight.anchor != null) {
                // Shifting by half the stroke keeps both straight strokes on the upper-right side
                // of the anchor, with their outer edges on the anchor point.
                float offset = lineThickness / 2.0f;
                canvas.drawLine(annotationHighlight.anchor.x + offset,
                        annotationHighlight.anchor.y,
                        annotationHighlight.anchor.x + offset,
                        annotationHighlight.anchor.y - handleSize, caretPaint);
                canvas.drawLine(annotationHighlight.anchor.x, annotationHighlight.anchor.y - offset,
                        annotationHighlight.anchor.x + handleSize,
                        annotationHighlight.anchor.y - offset, caretPaint);
                canvas.drawLine(annotationHighlight.anchor.x + offset,
                        annotationHighlight.anchor.y - offset,
                        annotationHighlight.anchor.x + handleSize * 1.2f + offset,
                        annotationHighlight.anchor.y - handleSize * 1.2f - offset, caretPaint);
            } else {
                canvas.drawPath(annotationHighlight.path, cursorPaint);
            }
        }
    }

    /**
     * Always returns true, so this view keeps the whole gesture. Touches are dropped while
     * destroyed, before both frames load, while fullscreen or with no host, unless a thumbnail is
     * showing. Every event that passes reaches the gesture detector; the web views get it only
     * while gestureLocked is clear, and the scale detector only with two pointers.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((destroyed || !isLoaded() || isFullscreen()) && (host == null || !host.isThumbnailShowing()))
            return true;

        // Masking removes the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
        // compares equal to the constant.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // The detector runs before the children, so a lock that onDown sets already keeps that
        // same ACTION_DOWN away from the pages.
        gestureDetector.onTouchEvent(event);

        // gestureLocked is set by onDown when the touch ended a selection, dismissed an active
        // annotation or hit a highlight; the pages then see none of that gesture.
        if (!gestureLocked)
            super.dispatchTouchEvent(event);

        // On spreads that cannot scale, a second finger still sets pinchStarted, which stops
        // onLongPress from starting a selection during the pinch.
        if (event.getPointerCount() == 2) {
            if (scalable)
                scaleDetector.onTouchEvent(event);
            else if (action == MotionEvent.ACTION_POINTER_DOWN)
                pinchStarted = true;
        }
        // The final lift ends any pinch and any scroll, and drops the creation highlight or caret,
        // so it stays visible only until the user next lifts a finger.
        if (action == MotionEvent.ACTION_UP) {
            if (zooming)
                scaleListener.endScale();

            if (scrolling)
                touchListener.endScroll(event);

            creationAnnotation = null;
            postInvalidate();
        }

        return true;
    }

    /**
     * Places each web view exactly on the frame rect from layoutSide; an empty frame gets a
     * zero-size rect, which hides that view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (destroyed)
            return;

        if (topFrame.bounds.isEmpty()) {
            leftWebView.layout(0, 0, 0, 0);
        } else {
            leftWebView.layout(topFrame.bounds.left,
                    topFrame.bounds.top,
                    topFrame.bounds.right,
                    topFrame.bounds.bottom);
        }

        if (bottomFrame.bounds.isEmpty()) {
            rightWebView.layout(0, 0, 0, 0);
        } else {
            rightWebView.layout(bottomFrame.bounds.left,
                    bottomFrame.bounds.top,
                    bottomFrame.bounds.right,
                    bottomFrame.bounds.bottom);
        }
    }

    /**
     * Takes the full size offered whatever the spec mode. Children are measured EXACTLY to their
     * frame size, or to 200 by 200 while the frame is empty, although onLayout then gives an empty
     * frame's view zero size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (destroyed)
            return;

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        if (topFrame.bounds.isEmpty()) {
            leftWebView.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        } else {
            leftWebView.measure(MeasureSpec.makeMeasureSpec(topFrame.bounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(topFrame.bounds.height(), MeasureSpec.EXACTLY));
        }

        if (bottomFrame.bounds.isEmpty()) {
            rightWebView.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        } else {
            rightWebView.measure(MeasureSpec.makeMeasureSpec(bottomFrame.bounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottomFrame.bounds.height(), MeasureSpec.EXACTLY));

        }
    }

    /**
     * After destroy, post neither queues nor runs the Runnable and returns false, so the tasks
     * posted by the page callbacks are dropped.
     */
    @Override
    public boolean post(Runnable action) {
        if (destroyed)
            return false;
        return super.post(action);
    }

    /**
     * Settings fetched from the host in the constructor; margins, zoom limits, thresholds and
     * display modes are all read from here.
     */
    private EpubSettings settings;


    /**
     * Hides the soft keyboard through the window of the web view that took the text tap, then
     * tells the host the view was reset. Used when a tap lands while the frame is changing, and by
     * clearContent.
     */
    private void dismissInput() {
        if (selectedWebView != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(selectedWebView.getWindowToken(), 0);
        }
        if (host != null) {
            host.onViewReset(this);
        }
    }

    /**
     * Forgets every highlight, including the live selection and the creation target;
     * pushAnnotations rebuilds the stored ones after each page load. showSpread calls it before
     * any reload.
     */
    private void clearAnnotations() {
        if (destroyed)
            return;

        creationAnnotation = null;
        currentSelection = null;

        synchronized (annotations) {
            annotations.clear();
        }
    }

    /**
     * Returns the view to an unzoomed, unlaid-out state: geometry and both frame states cleared,
     * paging counters and gesture flags zeroed, zoom back to 1 and the view transform cleared.
     * Runs at construction, on a spread change and in clearContent.
     */
    private void resetState() {
        contentBounds.setEmpty();
        pageBounds.setEmpty();
        shadowBounds.setEmpty();
        topFrame.reset();
        bottomFrame.reset();
        selectedWebView = null;
        pagesReady = false;
        zooming = false;
        scrolling = false;
        scaleSettling = false;
        // Each reset bumps the token; onPageLoaded hands the current value to DelayedPageCheck, so
        // a check queued before a reset carries a number lower than resetToken.
        resetToken++;
        currentPage = 0;
        pageCount = 0;
        tapRect.setEmpty();
        lastReportedPage = 0;

        scrollOffset.set(0, 0);
        scrollOffset.set(0, 0);
        // The host hears about the drop only when zoom was not already 1; from 2.5 it receives
        // onScrolled(this, 1.0, 2.5).
        float oldZoomScale = zoomScale;

        zoomScale = 1.0f;

        if (oldZoomScale != zoomScale && host != null)
            host.onScrolled(this, zoomScale, oldZoomScale);

        // Zoom and pan are stored as scale and translation on this whole view, so clearing them
        // undoes any zoom shown on screen.
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0);
        setTranslationY(0);
    }

    /**
     * True while prevBounds and newBounds differ; zoomAt, double tap, pinch and pan stand still
     * during that time, and a single tap then only dismisses input.
     */
    private boolean hasFrameChanged() {
        return !TextUtils2.isSameRect(prevBounds, newBounds);
    }

    /**
     * Needs a non-empty currentSpread. True only when the primary item is spread-enabled and
     * matchesDirection the reading direction; layoutSide, computeBounds, loadSide and
     * restorePosition all branch on it.
     */
    final boolean isSingleMode() {
        return currentSpread.isTwoPage() && currentSpread.getPrimaryItem().matchesDirection(this.readerState.progressionDirection);
    }

    /**
     * Maps the view's own origin through its current scale, about the pivot, and its translation,
     * to find where it lands in the parent. With scale 2, pivot (500, 400) and no translation the
     * origin lands at (-500, -400); onScroll, zoomAt and the scale listener add this offset to
     * touch points.
     */
    final void updateScrollOffset() {
        Matrix transform = new Matrix();
        transform.postScale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
        transform.postTranslate(getTranslationX(), getTranslationY());

        float[] values = {0, 0};
        transform.mapPoints(values);
        this.scrollOffset.x = (int) values[0];
        this.scrollOffset.y = (int) values[1];
    }

    /**
     * Derives contentBounds from the two frame rects, grows it by the frame drawable's padding
     * and, for reflowable text, by the reading margins, then updates fitScale and shadowBounds.
     * Both frames must be laid out first, as layoutFrames does.
     */
    private void computeBounds() {
        Rect total = new Rect();

        if (this.topFrame.bounds.isEmpty()) {
            if (currentSpread.isTwoPage() && !this.isSingleMode()) {
                // Only the right page exists in a two-page layout, so room for a second page of
                // the same width is reserved to its left: right frame (600,0,1000,800) gives total
                // (200,0,1000,800).
                total.set(bottomFrame.bounds.right - bottomFrame.bounds.width() * 2,
                        bottomFrame.bounds.top,
                        bottomFrame.bounds.right,
                        bottomFrame.bounds.bottom);
            } else {
                total.set(bottomFrame.bounds);
            }
        } else {
            if (bottomFrame.bounds.isEmpty() && !this.isSingleMode()) {
                // Only the left page exists: in a two-page layout the same width is reserved to
                // its right.
                if (currentSpread.isTwoPage()) {
                    total.set(topFrame.bounds.left,
                            topFrame.bounds.top,
                            topFrame.bounds.left + topFrame.bounds.width() * 2,
                            topFrame.bounds.bottom);
                } else {
                    total.set(topFrame.bounds);
                }
            } else {
                Log.i("robin", "2");
                // Both frames exist: the total reaches one maxWidth left of the top frame's right
                // edge and one maxWidth right of the bottom frame's left edge. Top
                // (100,50,500,750) and bottom (500,0,900,800) give maxWidth 400 and total
                // (100,0,900,800).
                int maxWidth = Math.max(topFrame.bounds.width(), bottomFrame.bounds.width());

                total.left = topFrame.bounds.right - maxWidth;
                total.top = Math.min(topFrame.bounds.top, bottomFrame.bounds.top);
                total.right = bottomFrame.bounds.left + maxWidth;
                total.bottom = Math.max(topFrame.bounds.bottom, bottomFrame.bounds.bottom);
            }
        }

        // padding2 is the frame drawable's padding from applyTheme, so the drawable's border fits
        // around the page area.
        this.contentBounds.set(total.left - this.padding2.left, total.top - this.padding2.top, total.right + this.padding2.right, total.bottom + this.padding2.bottom);

        // For reflowable spreads the reading margins are added outside the frames: LEFT adds outer
        // on the left and inner on the right, RIGHT the reverse, FULL outer on the left and outer
        // (two-page) or inner (single) on the right; top and bottom margins always apply. With
        // outer 40 and inner 20 a LEFT frame grows 40 px left and 20 px right.
        if (currentSpread.getLayout() == RenditionLayout.REFLOWABLE) {
            int basePad = 0;
            int actualPad = 0;

            switch (frameType) {
                case LEFT:
                    basePad = -settings.padding.getOuter();
                    actualPad = settings.padding.getInner();
                    break;
                case RIGHT:
                    basePad = -settings.padding.getInner();
                    actualPad = settings.padding.getOuter();
                    break;
                default: {
                    basePad = -settings.padding.getOuter();
                    actualPad = currentSpread.isTwoPage() ? settings.padding.getOuter() : settings.padding.getInner();
                    break;
                }
            }

            contentBounds.left += basePad;
            contentBounds.top -= settings.padding.getTop();
            contentBounds.right += actualPad;
            contentBounds.bottom += settings.padding.getBottom();
        }

        // fitScale is held between 1 and zoomLimit, and a value within 0.01 of 1, such as 1.006,
        // becomes exactly 1.
        this.fitScale = Math.min((float) this.viewWidth / (float) this.contentBounds.width() * 2, (float) this.viewHeight / (float) this.contentBounds.height());
        this.fitScale = Math.min(this.fitScale, settings.zoomLimit);
        this.fitScale = Math.max(this.fitScale, 1.0f);

        if (Math.abs(this.fitScale - 1.0f) < 0.01)
            this.fitScale = 1.0f;

        // pageBounds starts as contentBounds in view coordinates; zoomAt and onScaleEnd later
        // replace it with the canvas-mapped rect that onScroll clamps panning against.
        pageBounds.set(contentBounds);

        // The shadow goes on the frame's right edge for LEFT, its left edge for RIGHT, and is
        // centred for FULL; a 30 px drawable over pageBounds 100..900 on FULL spans 485..515.
        if (pageShadow != null
                && !currentSpread.isCentered()
                && pageShadow.getIntrinsicWidth() > 0) {

            switch (frameType) {
                case LEFT:
                    shadowBounds.right = pageBounds.right;
                    shadowBounds.left = shadowBounds.right - pageShadow.getIntrinsicWidth();
                    break;
                case RIGHT:
                    shadowBounds.left = pageBounds.left;
                    shadowBounds.right = shadowBounds.left + pageShadow.getIntrinsicWidth();
                    break;
                default: {
                    shadowBounds.left = pageBounds.centerX() - pageShadow.getIntrinsicWidth() / 2;
                    shadowBounds.right = shadowBounds.left + pageShadow.getIntrinsicWidth();
                    break;
                }
            }

            // The shadow stops short of the frame drawable's own top and bottom padding.
            shadowBounds.top = pageBounds.top + padding2.top;
            shadowBounds.bottom = pageBounds.bottom - padding2.bottom;
        }
    }

    /**
     * Both layoutSide calls must come first, since computeBounds reads both frame rects and the
     * frameType that layoutSide may set.
     */
    private void layoutFrames() {
        layoutSide(true);
        layoutSide(false);

        computeBounds();
    }

    /**
     * Loads colours and drawables from the current layout settings. It must follow the setting of
     * frameType, which picks the frame drawable and border, and precede layoutSide, which reads
     * the padding2 it stores.
     */
    private void applyTheme() {
        backgroundColor = readerState.layoutSettings.getBackgroundColor();

        int pageBackground;

        if (currentSpread.getLayout() == RenditionLayout.PRE_PAGINATED) {
            pageBackground = readerState.layoutSettings.getPageColor();
        } else {
            pageBackground = readerState.layoutSettings.getPageColor();
        }

        backgroundPaint.setColor(pageBackground);

        // A fully opaque page colour gets alpha 254 for the loading cover, and any lower alpha is
        // kept: 0xFF336699 becomes 0xFE336699.
        int c = Color.alpha(pageBackground);
        pageFramePaint.setColor(Color.argb(c == 255 ? 254 : c, Color.red(pageBackground), Color.green(pageBackground), Color.blue(pageBackground)));
        selectionPaint.setColor(readerState.layoutSettings.getSelectionColor());
        cursorPaint.setColor(readerState.layoutSettings.getHighlightColor());
        backgroundDrawable = readerState.layoutSettings.getFrameDrawable(frameType);
        pageShadow = readerState.layoutSettings.getFrameBorder(frameType);

        // The frame drawable's padding becomes padding2, the inset every layout step subtracts;
        // with no drawable the inset is zero.
        if (backgroundDrawable != null) {
            backgroundDrawable.getPadding(padding2);
        } else {
            padding2.setEmpty();
        }

        // During a selection the handle drawables are fetched again for the selected frame's
        // direction, so they follow a theme change.
        if (selectionMode && selectedWebView != null) {
            PageLayoutState pageLayoutState = (selectedWebView == leftWebView) ? topFrame : bottomFrame;
            startMarker = readerState.layoutSettings.getStartHandle(pageLayoutState.direction);
            endMarker = readerState.layoutSettings.getEndHandle(pageLayoutState.direction);
        }

        annotationIcon = readerState.layoutSettings.getAnnotationIcon();
        // Queues a redraw so dispatchDraw picks up the new paints; postInvalidate may be called
        // from any thread.
        postInvalidate();
    }

    /**
     * Which part of the layout the spread fills: FULL for two-page or centred spreads, LEFT when
     * only the left item exists, RIGHT otherwise, and layoutSide switches it to LEFT or RIGHT for
     * paged reflowable items when both sides exist. It steers frame placement, margins, shadow
     * side and fitMatrix alignment.
     */
    private EpubSettings.FrameType frameType = EpubSettings.FrameType.FULL;

    /**
     * Element under the latest touch. onDown or onTouchUp creates it and asks the page to
     * hit-test, and onHitTested fills it in later; single tap, double tap and fling decisions read
     * it.
     */
    private PageItemState tapTarget;
    /**
     * Set in onDown from the current transform: whether the content's left or right edge is within
     * 1 px of the view edge. While zoomed, a fling is only forwarded when one of them is set.
     */
    private boolean atLeftEdge, atRightEdge;
    /**
     * currentSelection is the live user selection from onSelectionChanged, index 1;
     * activeAnnotation is the stored highlight tapped in onDown; creationAnnotation is the target
     * range requested by highlightCfi, index 2.
     */
    private AnnotationHighlight currentSelection,
            activeAnnotation, creationAnnotation;

    /**
     * In single mode the one primary item; otherwise the right item, which may be null.
     */
    PackageDocument.Spine.SpineItem2 getPrimaryPage() {
        if (currentSpread == null)
            return null;

        if (this.isSingleMode())
            return currentSpread.getPrimaryItem();

        return this.currentSpread.right;
    }

    /**
     * In single mode the primary item again; otherwise the left item, which may be null.
     */
    PackageDocument.Spine.SpineItem2 getSecondaryPage() {
        if (currentSpread == null)
            return null;

        if (this.isSingleMode())
            return currentSpread.getPrimaryItem();

        return this.currentSpread.left;
    }

    Map<String, JSONObject> getTopFrameData() {
        return this.topFrame.data;
    }

    Map<String, JSONObject> getBottomFrameData() {
        return this.bottomFrame.data;
    }

    int getTopFrameIndex() {
        return this.topFrame.page;
    }

    int getBottomFrameIndex() {
        return this.bottomFrame.page;
    }

    int getPageCount() {
        return pageCount;
    }

    int getCurrentPage() {
        return currentPage;
    }

    EpubController.ViewState getReaderState() {
        return readerState;
    }

    HitResult getCurrentSpread() {
        return currentSpread;
    }

    /**
     * True when the element under the last touch reported scrolling content of its own; pan and
     * fling then leave the move to the page.
     */
    boolean hasTapScroll() {
        if (currentSpread == null)
            return false;

        return this.tapTarget != null && tapTarget.hasScroll;
    }

    /**
     * Acts only while a fullscreen view is up: it tells the host and posts CustomViewHider one
     * second later. destroy calls this before clearing host, so the host check still passes there.
     */
    void scheduleRefresh() {
        if (destroyed || host.getSideContainer() == null || fullscreenView == null)
            return;
        host.notifyThumbnailClosed();
        postDelayed(new CustomViewHider(this), 1000);
    }

    /**
     * Captured from getWidth and getHeight in showSpread; while either is 0 the request is parked
     * in pendingLoad, and loadSide returns at once while viewWidth is 0.
     */
    int viewWidth, viewHeight;
    /**
     * Spread now on screen; null before the first showSpread and after clearContent. showSpread
     * compares HitResults by identity.
     */
    HitResult currentSpread;
    /**
     * Whether pinch and double-tap zoom are allowed, decided per spread from scaleMode in
     * showSpread.
     */
    boolean scalable;
    /**
     * pageCount feeds the page-from-progress arithmetic in restorePosition; normalizeSpreadView
     * zeroes currentPage before repositioning.
     */
    int pageCount = 0, currentPage = 0;
    int lastReportedPage;
    /**
     * Last ViewState given to showSpread; showSpread compares the incoming theme and layout
     * profile against it before calling copyFrom.
     */
    EpubController.ViewState readerState = new EpubController.ViewState();
    /**
     * topFrame pairs with leftWebView and currentSpread.left, bottomFrame with rightWebView and
     * currentSpread.right; each holds bounds, loaded flag, scale, page and direction for its side.
     */
    PageLayoutState topFrame = new PageLayoutState(),
            bottomFrame = new PageLayoutState();
    Rect prevBounds = new Rect(), newBounds = new Rect();
    /**
     * Canvas rect of the text input hit by the last single tap; resetState clears it.
     */
    Rect tapRect = new Rect();
    /**
     * contentBounds holds the frames plus padding and margins in view coordinates, pageBounds the
     * pan limit, shadowBounds where pageShadow draws, and padding2 the frame drawable's padding.
     */
    private Rect contentBounds = new Rect(), pageBounds = new Rect(), shadowBounds = new Rect(), padding2 = new Rect();
    private Rect startMarkerBounds = new Rect(), endMarkerBounds = new Rect();
    private Rect leftThumbBounds = new Rect(), rightThumbBounds = new Rect();
    /**
     * Set in onDown when a selection handle is grabbed: the finger's start point and the handle's
     * rect at that moment. onScroll offsets the handle from that origin by the finger's travel;
     * endScroll and clearSelection clear them.
     */
    private Point startTouchPoint, endTouchPoint;
    private Rect startMarkerOrigin, endMarkerOrigin;

    private Drawable backgroundDrawable, pageShadow;
    private Paint backgroundPaint = new Paint(), pageFramePaint = new Paint();
    private Paint selectionPaint = new Paint(), cursorPaint = new Paint(), caretPaint = new Paint();
    private Paint thumbnailPaint = new Paint();

    /**
     * Where the view's origin lands in the parent under the current transform, kept current by
     * updateScrollOffset after each scale or translation change.
     */
    private Point scrollOffset = new Point();
    private TouchListener touchListener;


    private ScaleListener scaleListener;
    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;


    /**
     * scrolling means a scroll is running until the final lift, and scrolled that a selection
     * handle moved during it. scaleSettling covers the time between onScaleEnd and endScale,
     * gestureLocked that onDown consumed this gesture, and pinchStarted that a second finger came
     * down since the last onDown.
     */
    private boolean scrolling, scrolled, scaleSettling, gestureLocked, pinchStarted;

    private Drawable annotationIcon, startMarker, endMarker;
    /**
     * selectionMode lasts from onLongPress until clearSelection; zooming from onScaleBegin until
     * endScale.
     */
    private boolean selectionMode, zooming;
    /**
     * Set last in destroy; most methods check it first because the web views and host are null
     * afterwards.
     */
    boolean destroyed;
    /**
     * Set once both frames have loaded; while false, normalizeSide, reapplyTheme and
     * changeFontSide reload a side instead of adjusting the page already in it.
     */
    private boolean pagesReady;
    /**
     * Flag from the latest showSpread, passed on to each webView.load.
     */
    private boolean updatePage;
    EpubController host;
    /**
     * Web view holding the current selection or the tapped text input; its frame sets the handle
     * direction, and its window token is used to hide the keyboard.
     */
    private PageWebView selectedWebView;

    /**
     * When false the gesture handlers step aside: single and double taps go straight to the host,
     * scroll, long press and pinch do nothing, and flings are forwarded without the usual checks.
     */
    private boolean mediaNeedsGesture = true;
    PageWebView leftWebView, rightWebView;
    /**
     * First showSpread request that came before the view had a size; later ones are ignored while
     * it is set.
     */
    AnnotationOverlayLayout.PageViewHolder pendingLoad;
    private int backgroundColor = Color.BLACK;

    /**
     * Set while normalizeSide reloads a side; showSpread returns at once until onPageLoaded sees
     * both frames loaded and clears it.
     */
    private boolean pendingReload;

    long resetToken = 0;
    /**
     * zoomScale is the committed zoom, 1 when unzoomed, and many gesture checks compare it to 1.0f
     * directly; fitScale is recomputed in computeBounds.
     */
    private float zoomScale = 1, fitScale = 1;

    /**
     * True until both frames first finish loading; in SHOW_CURRENT mode loading covers are drawn
     * only until then.
     */
    private boolean initialLoad = true;

    /**
     * Set in loadSide; onPageLoaded measures the load time from it.
     */
    private long loadStartTime = 0;

    /**
     * Debounces the switch from thumbnail to page that showSpread requests.
     */
    private ThumbnailHandler messageHandler = new ThumbnailHandler(this);

    /**
     * Stores the flag the gesture handlers read as mediaNeedsGesture.
     */
    @SuppressLint("NewApi")
    void setUserGestureRequired(boolean require) {
        mediaNeedsGesture = require;
        // setMediaPlaybackRequiresUserGesture exists from API 17, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            leftWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
            rightWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
    }

    /**
     * Computes one side's frame rect in view coordinates, or empties it when that side has no
     * item. Width starts from the view minus frame padding and is halved for spread items;
     * reflowable pages also lose the reading margins, while pre-paginated pages are fitted to
     * their viewport aspect and snapped to a zoom step. The rect is then placed horizontally by
     * frameType and centred vertically, and frameType itself may change here.
     */
    private void layoutSide(boolean leftSide) {

        if (destroyed)
            return;

        PackageDocument.Spine.SpineItem2 item = leftSide ? currentSpread.left : currentSpread.right;
        PageLayoutState frame = leftSide ? topFrame : bottomFrame;

        if (item == null) {
            frame.bounds.setEmpty();
            return;
        }

        boolean isReflowable = item.getRenditionLayout() == RenditionLayout.REFLOWABLE;
        // padding2 must already hold the frame drawable's padding from applyTheme.
        int width = viewWidth - padding2.left - padding2.right;

        if (item.isSpreadEnabled()) {
            width /= 2;
        }

        int height = viewHeight - padding2.top - padding2.bottom;

        // Reflowable: with outer 40 and inner 20 a 600 px half becomes a 540 px column, and
        // spreadWidth for a spread item is (20 + 540) * 2 = 1120. A paged item in a spread with
        // both sides keeps the single column and switches frameType to this side; otherwise the
        // frame widens to spreadWidth.
        if (isReflowable) {
            width = width - settings.padding.getOuter() - settings.padding.getInner();
            int spreadWidth = item.isSpreadEnabled() ? (settings.padding.getInner() + width) * 2 : width;

            if (item.getPageCount() >= 1 && currentSpread.hasBoth()) {
                frameType = leftSide ? EpubSettings.FrameType.LEFT : EpubSettings.FrameType.RIGHT;
            } else {
                width = spreadWidth;
            }

            height = height - settings.padding.getTop() - settings.padding.getBottom();
        } else {
            // A viewport with zero or negative size skips fitting, leaving the full available area
            // and frame.scale as they were.
            int naturalWidth = item.getViewportWidth();
            int naturalHeight = item.getViewportHeight();

            if (naturalWidth > 0 && naturalHeight > 0) {
                float ratio = (float) naturalWidth / (float) naturalHeight;

                // The viewport aspect is fitted inside the available box: relatively narrower
                // content takes the full height, wider content the full width.
                if (ratio <= (float) width / (float) height) {
                    width = Math.round(ratio * (float) height);
                } else {
                    height = Math.round((float) width / ratio);
                }

                // The zoom is snapped to hundredths of a density-independent step and the rect
                // rebuilt from the viewport. A 600x900 viewport in a 600x800 box at density 2
                // gives width 533, then 533/600*100/2 = 44.4 rounds to 44, zoom 0.88, frame 528 by
                // 792.
                float normalizedZoom = Math.round(width / (float) naturalWidth * 100f / getResources().getDisplayMetrics().density)
                        * getResources().getDisplayMetrics().density / 100f;
                height = (int) (naturalHeight * normalizedZoom);
                // frame.scale is sent to the page as nel_is by loadSide.
                frame.scale = normalizedZoom;
                width = (int) (naturalWidth * normalizedZoom);
            }
        }

        // Horizontal placement. LEFT puts the frame against the right inner edge, or for
        // single-mode reflowable at the outer margin from the left; RIGHT starts at the left inner
        // edge, or ends at the outer margin from the right; FULL in single mode starts at the left
        // padding; centred items are centred; otherwise the left item ends and the right item
        // starts at the view's middle.
        if (frameType == EpubSettings.FrameType.LEFT) {
            if (this.isSingleMode() && isReflowable) {
                frame.bounds.left = settings.padding.getOuter();
                frame.bounds.right = frame.bounds.left + width;
            } else {
                frame.bounds.right = viewWidth - padding2.right - (isReflowable ? settings.padding.getInner() : 0);
                frame.bounds.left = frame.bounds.right - width;
            }
        } else if (frameType == EpubSettings.FrameType.RIGHT) {
            if (this.isSingleMode() && isReflowable) {
                frame.bounds.right = viewWidth - settings.padding.getOuter();
                frame.bounds.left = frame.bounds.right - width;
            } else {
                frame.bounds.left = padding2.left + (isReflowable ? settings.padding.getInner() : 0);
                frame.bounds.right = frame.bounds.left + width;
            }
        } else {
            if (this.isSingleMode()) {
                frame.bounds.left = padding2.left + (isReflowable ? settings.padding.getOuter() : 0);
                frame.bounds.right = frame.bounds.left + width;
            } else {

                Log.i("robin", "1");
                // Half the difference between left and right padding shifts the middle, so the
                // pair sits centred inside the drawable's insets.
                int offset = (padding2.left - padding2.right) / 2;

                if (item.isCentered()) {
                    offset += (isReflowable ? (settings.padding.getOuter() - settings.padding.getInner()) / 2 : 0);
                    frame.bounds.left = offset + (viewWidth - width) / 2;
                    frame.bounds.right = frame.bounds.left + width;
                } else {
                    // With viewWidth 1200, no padding and 528-wide pre-paginated pages, the left
                    // frame spans 72..600 and the right frame 600..1128.
                    if (leftSide) {
                        frame.bounds.right = (viewWidth / 2) + (isReflowable ? -settings.padding.getInner() : 0) + offset;
                        frame.bounds.left = frame.bounds.right - width;
                    } else {
                        frame.bounds.left = (viewWidth / 2) + (isReflowable ? settings.padding.getInner() : 0) + offset;
                        frame.bounds.right = frame.bounds.left + width;
                    }
                }
            }
        }

        // Vertical centring, shifted by half the difference between top and bottom insets: height
        // 792 in an 800 view with no insets gives top 4, bottom 796.
        int offset = padding2.top - padding2.bottom;
        if (isReflowable) offset += (settings.padding.getTop() - settings.padding.getBottom());
        offset /= 2;

        frame.bounds.top = offset + (viewHeight - height) / 2;
        frame.bounds.bottom = frame.bounds.top + height;
    }

    /**
     * Brings one side to the reader's position. When pagesReady and isActiveView confirm the web
     * view already holds this side's item, restorePosition moves within it; otherwise
     * pendingReload is set and the side reloaded, which holds off further showSpread calls until
     * both frames report loaded.
     */
    private void normalizeSide(boolean leftSide) {
        if (currentSpread == null)
            return;

        PackageDocument.Spine.SpineItem2 item = leftSide ? currentSpread.left : currentSpread.right;
        PageWebView wv = leftSide ? leftWebView : rightWebView;
        PageLayoutState frame = leftSide ? topFrame : bottomFrame;

        Log.i("alex", "normalize1");
        if (pagesReady && isActiveView(wv)) {
            if (item == null) {
                frame.page = 0;
                post(new Normalize3Task(this, wv));
            } else {
                Log.i("alex", "normalize4");

                restorePosition(wv);
            }
        } else {
            Log.i("alex", "normalize2");

            pendingReload = true;
            loadSide(leftSide);
        }
    }

    /**
     * Repositions both sides from readerState, after zeroing currentPage.
     */
    private void normalizeSpreadView(EpubController.ViewState viewState) {
        if (destroyed)
            return;

        currentPage = 0;

        normalizeSide(true);
        normalizeSide(false);
    }

    /**
     * Asks one loaded page to measure its annotations. Each stored annotation for the item reuses
     * its map entry by key or gets a new one with index 0 and strike or highlight thickness, and
     * creationAnnotation joins as type 2 when its CFI lies in this item. The page answers through
     * onAnnotationCalculated, which matches entries by type and key. Nothing is sent for an empty
     * list, and an exception before the send leaves this page without highlights for this load.
     */
    private void pushAnnotations(boolean leftSide) {
        if (destroyed)
            return;

        PackageDocument.Spine.SpineItem2 item = leftSide ? currentSpread.left : currentSpread.right;
        PageWebView webView = leftSide ? leftWebView : rightWebView;

        // Only a page that has reported loaded can measure, so onPageLoaded calls this right after
        // setting loaded.
        if (!(leftSide ? topFrame : bottomFrame).loaded)
            return;

        if (item == null)
            return;

        try {
            JSONArray array = new JSONArray();
            List<EpubAnnotation> list = host.getPackageLoader().getAnnotations(item.getDbId());

            synchronized (annotations) {
                for (EpubAnnotation annotation : list) {
                    AnnotationHighlight highlight = annotations.get(annotation.getKey());

                    if (highlight == null) {
                        highlight = new AnnotationHighlight();
                        highlight.index = 0;
                        highlight.annotation = annotation;

                        if (annotation.getAnnotationType() == EpubAnnotation.Type.STRIKE)
                            highlight.thick = settings.strikeStyle;
                        else
                            highlight.thick = settings.highlightStyle;

                        annotations.put(annotation.getKey(), highlight);
                    }

                    JSONObject obj = new JSONObject();
                    obj.put("type", highlight.index);
                    obj.put("key", annotation.getKey());

                    if (annotation.getCFI() != null) {
                        obj.put("startCfi", annotation.getCFI().getStartPath());
                        obj.put("endCfi", annotation.getCFI().getEndPath());
                    }
                    array.put(obj);
                }
            }

            if (creationAnnotation != null && item.getCfi() != null
                    && creationAnnotation.annotation.getCFI() != null
                    && item.getCfi().matchesLocation(creationAnnotation.annotation.getCFI())) {
                JSONObject obj = new JSONObject();
                obj.put("type", creationAnnotation.index);

                if (creationAnnotation.annotation.getCFI() != null) {
                    obj.put("startCfi", creationAnnotation.annotation.getCFI().getStartPath());
                    obj.put("endCfi", creationAnnotation.annotation.getCFI().getEndPath());
                }
                array.put(obj);
            }

            if (array.length() > 0)
                webView.calculateAnnotations(array);
        } catch (Exception ex) {
        }
    }

    /**
     * Marks one side loaded and pushes its annotations. When both sides are loaded the pending
     * reload ends, pagesReady is set and DelayedPageCheck is posted with the current resetToken.
     * The delay is flingThreshold for reflowable pages, otherwise the load time plus
     * swipeThreshold, so a 300 ms load with swipeThreshold 200 waits 500 ms.
     */
    void onPageLoaded(PageWebView view) {
        if (destroyed || topFrame == null || bottomFrame == null)
            return;

        boolean leftSide = view == leftWebView;
        PageLayoutState frame = leftSide ? topFrame : bottomFrame;
        frame.loaded = true;

        pushAnnotations(leftSide);

        if (topFrame.loaded && bottomFrame.loaded) {
            pendingReload = false;
            pagesReady = true;

            if (initialLoad) {
                initialLoad = false;
            }

            long elapsed = System.currentTimeMillis() - loadStartTime;
            long delay = view.getPage() != null
                    && view.getPage().getRenditionLayout() == RenditionLayout.REFLOWABLE
                    ? settings.flingThreshold
                    : (elapsed + settings.swipeThreshold);

            postDelayed(new DelayedPageCheck(this, this.resetToken), delay);
        }
    }

    /**
     * Tears down in order: children removed and destroyed, thumbnails recycled, scheduleRefresh
     * run while host is still set, then host dropped and destroyed raised. Guarded methods return
     * early from then on.
     */
    void destroy() {
        removeAllViews();

        if (this.leftWebView != null) {
            leftWebView.destroy();
            leftWebView = null;
        }
        if (this.rightWebView != null) {
            rightWebView.destroy();
            rightWebView = null;
        }

        if (this.leftThumbnail != null) {
            this.leftThumbnail.recycle();
            this.leftThumbnail = null;
        }

        if (this.rightThumbnail != null) {
            this.rightThumbnail.recycle();
            this.rightThumbnail = null;
        }

        if (this.tapTarget != null) {
            this.tapTarget = null;
        }
        scheduleRefresh();

        host = null;
        destroyed = true;
    }

    void showSpread(HitResult newSpread, EpubController.ViewState viewState, boolean updatePage) {
        showSpread(newSpread, viewState, updatePage, false);
    }

    /**
     * Main entry for showing a spread. It returns at once while a reload is pending and parks the
     * request in pendingLoad if the view has no size yet; otherwise it records the ViewState,
     * marks both frames unloaded and clears highlights. A changed spread is then reset, framed,
     * themed and laid out. Last, the creation highlight is set, and either fonts are reapplied,
     * the theme is reapplied, or both sides are repositioned.
     */
    void showSpread(HitResult newSpread, EpubController.ViewState viewState, boolean updatePage, boolean restoreScroll) {
        if (this.pendingReload)
            return;

        if (viewWidth == 0 || viewHeight == 0) {
            if (getWidth() > 0 && getHeight() > 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
            } else {
                if (this.pendingLoad == null) {
                    this.pendingLoad = new PageViewHolder();

                    pendingLoad.renderer = newSpread;
                    pendingLoad.pageData = viewState;
                    pendingLoad.pending = updatePage;
                }
                return;
            }
        }

        // A pre-paginated spread always counts as changed; a reflowable one counts only when it is
        // a different HitResult object.
        boolean spreadChanged = newSpread.getLayout() == RenditionLayout.PRE_PAGINATED
                || this.currentSpread != newSpread;
        // Both comparisons run before copyFrom overwrites readerState.
        boolean styleChanged = !viewState.themeSettings.equals(readerState.themeSettings);
        boolean profileChanged = readerState.layoutSettings != null
                && readerState.layoutSettings.getId() != viewState.layoutSettings.getId();

        readerState.copyFrom(viewState);

        this.updatePage = updatePage;

        // With both frames unloaded, dispatchTouchEvent drops touches and dispatchDraw covers the
        // pages until onPageLoaded sees both again.
        this.topFrame.loaded = false;
        this.bottomFrame.loaded = false;

        clearAnnotations();

        // The container goes back to no layer for the load; the zoom code switches it to software
        // while zoomed.
        host.getContainer().setLayerType(LAYER_TYPE_NONE, null);
        Analytics.log("LAYER_TYPE_CHANGED", "load. LAYER_TYPE_NONE");

        if (spreadChanged) {
            currentSpread = newSpread;

            resetState();

            if (newSpread.isTwoPage() || newSpread.isCentered())
                frameType = EpubSettings.FrameType.FULL;
            else {
                if (newSpread.right == null)
                    frameType = EpubSettings.FrameType.LEFT;
                else
                    frameType = EpubSettings.FrameType.RIGHT;
            }
            // Pre-paginated spreads in thumbnail mode decode one thumbnail per present side from
            // the host's path; an OutOfMemoryError while decoding is caught and loading goes on.
            if (newSpread.getLayout() == RenditionLayout.PRE_PAGINATED) {
                if (settings.thumbnailMode != EpubSettings.ThumbnailMode.OFF
                        && settings.loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL
                        && newSpread.getLayout() == RenditionLayout.PRE_PAGINATED) {
                    try {
                        if (newSpread.left != null) {
                            this.leftThumbnail = decodeThumbnail(host.getThumbnailPath(newSpread.left.getIndex()));

                            if (this.leftThumbnail != null)
                                this.leftThumbBounds.set(0, 0, leftThumbnail.getWidth(), leftThumbnail.getHeight());
                        }
                        if (newSpread.right != null) {
                            this.rightThumbnail = decodeThumbnail(host.getThumbnailPath(newSpread.right.getIndex()));

                            if (this.rightThumbnail != null)
                                this.rightThumbBounds.set(0, 0, rightThumbnail.getWidth(), rightThumbnail.getHeight());
                        }
                    } catch (OutOfMemoryError ex) {
                    }
                } else {
                    // Without thumbnails, pre-paginated pages sit on white; reflowable pages are
                    // transparent so the page colour and frame drawable from dispatchDraw show
                    // through.
                    this.leftWebView.setBackgroundColor(Color.WHITE);
                    this.rightWebView.setBackgroundColor(Color.WHITE);
                }
            } else {
                this.leftWebView.setBackgroundColor(Color.TRANSPARENT);
                this.rightWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            // ALL allows zoom everywhere, ONLY_PRE_PAGINATED and ONLY_REFLOWABLE by the spread's
            // layout, and any other mode turns it off.
            if (settings.scaleMode == EpubSettings.ScaleMode.ALL)
                scalable = true;
            else if (settings.scaleMode == EpubSettings.ScaleMode.ONLY_PRE_PAGINATED)
                scalable = newSpread.getLayout() == RenditionLayout.PRE_PAGINATED;
            else if (settings.scaleMode == EpubSettings.ScaleMode.ONLY_REFLOWABLE)
                scalable = newSpread.getLayout() == RenditionLayout.REFLOWABLE;
            else
                scalable = false;

            // applyTheme must come before layoutFrames, which uses the padding2 it sets.
            applyTheme();

            layoutFrames();

            // In thumbnail mode the pages are not positioned here: the host is told a thumbnail is
            // showing, and ThumbnailHandler calls reapplySettings once requests stop for
            // swipeThreshold ms.
            if (settings.thumbnailMode != EpubSettings.ThumbnailMode.OFF
                    && settings.loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL
                    && newSpread.getLayout() == RenditionLayout.PRE_PAGINATED) {

                requestLayout();
                this.host.setThumbnailShowing(true);
                Analytics.log("THUMBNAIL_DISPLAY", "isThumbnailShowing : true");

                Message msg = new Message();
                msg.what = ThumbnailHandler.MSG_REQUESTED;

                messageHandler.sendMessage(msg);
            }

            post(new LayoutRequester(this));
        }

        // A requested target range becomes creationAnnotation with only its CFI; its rects come
        // later through pushAnnotations and onAnnotationCalculated.
        if (viewState.highlightCfi) {
            creationAnnotation = new AnnotationHighlight();
            creationAnnotation.index = 2;

            EpubAnnotation annotState = new EpubAnnotation();
            annotState.setCFI(viewState.cfi);
            creationAnnotation.annotation = annotState;
        }

        // A changed theme setting restyles the text per side, a changed layout profile re-applies
        // colours per side, and otherwise both sides are repositioned, unless a thumbnail is
        // showing, in which case ThumbnailHandler does it later.
        if (styleChanged) {
            applyStyle(viewState);
        } else if (profileChanged) {
            refreshStyle(viewState);
        } else {
            if (!host.isThumbnailShowing()) {
                normalizeSpreadView(viewState);
            }

        }
    }

    /**
     * Builds one side's page URL and loads it into that side's web view. The query carries the
     * item index and, in a two-page spread, the side; reflowable pages then get column width,
     * height and gap, a single-page flag, themeSettings width, style and spacing and the layout
     * settings name, while pre-paginated pages get frame.scale.
     */
    private void loadSide(boolean leftSide) {
        PageLayoutState frame = leftSide ? topFrame : bottomFrame;
        PageWebView webView = leftSide ? leftWebView : rightWebView;

        if (destroyed || currentSpread == null || viewWidth == 0)
            return;

        PackageDocument.Spine.SpineItem2 pageToLoad = leftSide ? currentSpread.left : currentSpread.right;
        if (pageToLoad == null) {
            // A side without an item is not loaded; DeferredNormalizeTask is posted for its web
            // view instead.
            post(new DeferredNormalizeTask(this, webView));
        } else {
            String href = pageToLoad.getManifestItem().getResolvedUrl();
            StringBuilder queryBuilder = new StringBuilder();
            // The index is joined with ? or &, depending on whether the resolved URL already has a
            // query: item 5 at chapter.xhtml gives chapter.xhtml?nel_ii=5.
            queryBuilder.append(href).append(href.contains("?") ? "&" : "?").append("nel_ii=" + pageToLoad.getIndex());

            if (this.currentSpread.isTwoPage()) {
                queryBuilder.append("&nel_ls=" + leftSide);
            }

            // Column sizes repeat the arithmetic in layoutSide: a 1200 by 800 two-page view with
            // outer 40, inner 20, top and bottom 30 and no insets gives nel_cw=540 and nel_ch=740,
            // and the gap is twice the inner margin, 40, only in single mode.
            if (pageToLoad.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
                int w = viewWidth - padding2.left - padding2.right;
                int h = viewHeight - padding2.top - padding2.bottom;
                int columnWidth = currentSpread.isTwoPage() ? w / 2 : w;
                columnWidth = columnWidth - settings.padding.getOuter() - settings.padding.getInner();
                int columnHeight = h - settings.padding.getTop() - settings.padding.getBottom();
                int gap = this.isSingleMode() ? settings.padding.getInner() * 2 : 0;

                queryBuilder.append("&nel_tp=" + (isSingleMode() && !currentSpread.hasBoth()));
                queryBuilder.append("&nel_cg=" + gap);
                queryBuilder.append("&nel_cw=" + columnWidth);
                queryBuilder.append("&nel_ch=" + columnHeight);
                queryBuilder.append("&nel_fs=" + readerState.themeSettings.width);

                try {
                    // If encoding throws, the literal none is sent, so the parameter is present
                    // either way.
                    queryBuilder.append("&nel_ff=" + TextUtils2.encode(readerState.themeSettings.style));
                } catch (Exception ex) {
                    queryBuilder.append("&nel_ff=none");
                }

                queryBuilder.append("&nel_lh=" + readerState.themeSettings.spacing);

                try {
                    queryBuilder.append("&nel_tc=" + URLEncoder.encode(readerState.layoutSettings.getName(), "utf-8"));
                } catch (Exception ex) {
                    queryBuilder.append("&nel_tc=none");
                }

            } else {
                queryBuilder.append("&nel_is=" + frame.scale);
            }

            this.loadStartTime = System.currentTimeMillis();
            webView.load(pageToLoad, queryBuilder.toString(),
                    frame.bounds, this.updatePage);
        }
    }

    /**
     * True only when the spread has an item on this web view's side and the view has loaded
     * exactly that item object. Page callbacks use it to ignore results from a page that has since
     * been replaced.
     */
    boolean isActiveView(PageWebView webView) {
        if (this.currentSpread != null) {
            PackageDocument.Spine.SpineItem2 showing = webView == leftWebView ? currentSpread.left : currentSpread.right;
            return showing != null && webView.isLoaded() && webView.getPage() == showing;
        }

        return false;
    }

    /**
     * Tests the top frame first, then the bottom one; a touch in the margins or padding finds no
     * web view.
     */
    private PageWebView findViewAt(MotionEvent event) {
        if (containsEvent(this.topFrame.bounds, event))
            return leftWebView;
        else if (containsEvent(this.bottomFrame.bounds, event))
            return rightWebView;

        return null;
    }

    /**
     * Shows a page's fullscreen view in the host's side container. A second request while one is
     * already up is refused at once by telling its own callback the view is hidden.
     */
    void showFullscreenView(View videoView, WebChromeClient.CustomViewCallback callback) {
        if (destroyed || host.getSideContainer() == null)
            return;

        if (this.fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }

        host.onPageRendered();
        host.getSideContainer().setVisibility(VISIBLE);
        host.getSideContainer().addView(videoView);

        this.fullscreenView = videoView;
        this.fullscreenCallback = callback;
    }

    /**
     * Plays the overlay id on each side showing this exact item object; an item not on screen
     * plays nowhere.
     */
    void playMediaOverlay(PackageDocument.Spine.SpineItem2 item, String id) {
        if (destroyed)
            return;

        if (this.currentSpread != null) {
            if (currentSpread.left == item)
                leftWebView.playMediaOverlay(id);
            if (currentSpread.right == item)
                rightWebView.playMediaOverlay(id);
        }
    }

    boolean isFullscreen() {
        return fullscreenView != null;
    }

    /**
     * Blanks both pages and drops input, highlights, selection, geometry and zoom, leaving no
     * spread.
     */
    void clearContent() {
        if (destroyed)
            return;

        leftWebView.loadUrl("about:blank");
        rightWebView.loadUrl("about:blank");
        dismissInput();

        creationAnnotation = null;

        clearSelection();
        resetState();

        currentSpread = null;
    }

    /**
     * Leaves selection mode and forgets the selection, the tapped annotation and any handle drag,
     * restoring the selection colour and telling the host.
     */
    void clearSelection() {
        if (destroyed)
            return;

        if (selectionPaint != null && readerState.layoutSettings != null)
            selectionPaint.setColor(readerState.layoutSettings.getSelectionColor());

        selectionMode = false;
        currentSelection = activeAnnotation = null;
        startTouchPoint = endTouchPoint = null;
        startMarkerOrigin = endMarkerOrigin = null;

        selectedWebView = null;

        host.onViewReset(this);
        postInvalidate();
    }

    /**
     * Debounces thumbnail requests. Each MSG_REQUESTED bumps checksum and schedules
     * MSG_INTERNAL_DELAY carrying it, and only a delayed message whose number is still current
     * calls reapplySettings: requests at 0 and 100 ms with swipeThreshold 300 schedule checks at
     * 300 and 400 ms, and only the second acts. The weak reference lets the view be collected
     * while messages are queued.
     */
    private static class ThumbnailHandler extends Handler {

        static final int MSG_REQUESTED = 1;
        static final int MSG_INTERNAL_DELAY = 2;
        private WeakReference<ReaderView> readerRef;
        private int checksum = 0;

        ThumbnailHandler(ReaderView readerView) {
            this.readerRef = new WeakReference<>(readerView);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after the view was collected are ignored.
            if (readerRef != null && readerRef.get() != null) {

                switch (msg.what) {
                    case MSG_REQUESTED:
                        checksum++;
                        Analytics.log("THUMBNAIL_DISPLAY", "MSG_REQUESTED, checksum : " + checksum);

                        Message messageDelay = new Message();
                        messageDelay.what = MSG_INTERNAL_DELAY;
                        messageDelay.arg1 = checksum;

                        sendMessageDelayed(messageDelay, readerRef.get().settings.swipeThreshold);


                        break;

                    case MSG_INTERNAL_DELAY:
                        if (checksum == msg.arg1) {
                            readerRef.get().reapplySettings();
                            Analytics.log("THUMBNAIL_DISPLAY", "MSG_INTERNAL_DELAY, checksum checked, " + checksum);
                        }
                        break;

                }


            }
        }
    }

    /**
     * Repositions both sides from the stored readerState; ThumbnailHandler calls it after the
     * debounce.
     */
    void reapplySettings() {
        normalizeSpreadView(readerState);
    }

    /**
     * Re-applies colours to one side: a loaded reflowable page gets changeTheme in place, a loaded
     * pre-paginated page gets DeferredLayoutTask, and a side not yet loaded is reloaded.
     */
    private void reapplyTheme(boolean startSide) {
        PackageDocument.Spine.SpineItem2 item = startSide ? currentSpread.left : currentSpread.right;
        PageWebView webView = startSide ? leftWebView : rightWebView;

        Log.i("alex", "changeTheme1");

        if (pagesReady && isActiveView(webView)) {
            if (item == null || item.getRenditionLayout() == RenditionLayout.PRE_PAGINATED) {
                post(new DeferredLayoutTask(this, webView));
            } else {
                Log.i("alex", "changeTheme4");

                webView.changeTheme(readerState.layoutSettings);
            }
        } else {
            Log.i("alex", "changeTheme2");

            loadSide(startSide);
        }
    }

    /**
     * Re-applies text style to one side the same way: a loaded reflowable page gets changeStyle in
     * place, a loaded pre-paginated page is set to page 1 and handed to DeferredRenderTask, and a
     * side not yet loaded is reloaded.
     */
    private void changeFontSide(boolean startSide) {
        PackageDocument.Spine.SpineItem2 item = startSide ? currentSpread.left : currentSpread.right;
        PageWebView webView = startSide ? leftWebView : rightWebView;
        PageLayoutState frame = startSide ? topFrame : bottomFrame;

        Log.i("alex", "changeTheme1");

        if (pagesReady && isActiveView(webView)) {
            if (item == null || item.getRenditionLayout() == RenditionLayout.PRE_PAGINATED) {
                frame.page = item == null ? 0 : 1;

                post(new DeferredRenderTask(this, webView));
            } else {
                Log.i("alex", "changeTheme4");

                webView.changeStyle(readerState.themeSettings);
            }
        } else {
            Log.i("alex", "changeTheme2");

            loadSide(startSide);
        }
    }

    void startTts(String dir) {
        if (destroyed || currentSpread == null)
            return;

        // Two pages side by side: the right one reads from its first column. One page: dir picks its column.
        if (currentSpread.hasBoth() && dir.equals("right")) {
            rightWebView.startTts("left");
        } else {
            // Otherwise the left side reads if it holds an item, else the right, with dir passed
            // on unchanged.
            if (currentSpread.left != null)
                leftWebView.startTts(dir);
            else if (currentSpread.right != null)
                rightWebView.startTts(dir);
        }
    }

    /**
     * Moves the event's coordinates into the target's local space with toLocalX and toLocalY
     * before dispatching; the passed event itself is changed.
     */
    private boolean dispatchOffset(View target, MotionEvent event) {
        int x = toLocalX(target, Math.round(event.getX()));
        int y = toLocalY(target, Math.round(event.getY()));
        event.setLocation(x, y);
        return target.dispatchTouchEvent(event);
    }

    /**
     * Colour-only refresh: paints and drawables first, then each side.
     */
    private void refreshStyle(EpubController.ViewState viewOptions) {
        if (destroyed)
            return;
        applyTheme();
        reapplyTheme(true);
        reapplyTheme(false);
    }

    /**
     * Moves a page to the reader's position, in priority order: a CFI is sent for page
     * calculation, answered through onCfiPagesCalculated; else a fragment is sent under
     * nav_search, answered through onFragmentPagesCalculated; else a pre-paginated page goes to
     * page 1 and a reflowable one to a page derived from progress.
     */
    void restorePosition(PageWebView view) {
        if (readerState.cfi != null) {
            JSONArray array = new JSONArray();

            try {
                JSONObject obj = new JSONObject();
                obj.put("start", readerState.cfi.getStartPath());
                obj.put("end", readerState.cfi.getEndPath());
                array.put(obj);
            } catch (Exception e) {
            }

            view.calculateCfiPages(array);
        } else if (readerState.fragment != null) {
            JSONObject jObj = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(readerState.fragment);

            try {
                jObj.put("nav_search", array);
            } catch (JSONException e) {
            }

            view.calculateFragmentPages(jObj);
        } else {
            if (currentSpread.getLayout() == RenditionLayout.PRE_PAGINATED) {
                view.changePage(1);
            } else {
                // PageCalculator turns progress into a page number and rounds it using the
                // two-page flag.
                int page = PageCalculator.roundToEven(PageCalculator.toPageNumber(readerState.progress, pageCount), currentSpread.isTwoPage());

                // With pagination on, single mode, a lone item and progress above 0, the page is
                // progress times pageCount rounded: 0.25 of 40 gives 10.
                if (host.isPaginationEnabled() && this.isSingleMode() && !currentSpread.hasBoth() && readerState.progress > 0)
                    page = Math.round(readerState.progress * pageCount);

                // With both items shown each side gets its own page. Single mode puts the side
                // matching the direction, right in RTL and left in LTR, on the item's last page
                // and the other on page 1; otherwise that side keeps page and the other takes page
                // + 1, so LTR page 4 gives left 4, right 5.
                if (currentSpread.hasBoth()) {
                    switch (readerState.progressionDirection) {
                        case RTL:
                            if (isSingleMode())
                                page = view == rightWebView ? view.getPage().getPageCount() : 1;
                            else
                                page = view == rightWebView ? page : page + 1;
                            break;
                        case LTR:
                            if (isSingleMode())
                                page = view == leftWebView ? view.getPage().getPageCount() : 1;
                            else
                                page = view == leftWebView ? page : page + 1;
                            break;
                    }
                }

                Log.i("alex", "normalize page = " + page + " / " + this.pageCount);

                // progress is rewritten from the chosen page, so page 5 of 40 stores 0.125.
                readerState.progress = (float) page / (float) pageCount;

                view.changePage(page);
            }
        }
    }

    private void applyStyle(EpubController.ViewState viewOptions) {
        if (destroyed)
            return;
        changeFontSide(true);
        changeFontSide(false);
    }

    /**
     * Replays the event as a DOWN and an UP at the same spot in the target's coordinates; the
     * copies are recycled here and the original stays with the caller.
     */
    private void simulateTap(View target, MotionEvent event) {
        MotionEvent touch = MotionEvent.obtain(event);
        touch.setAction(MotionEvent.ACTION_DOWN);
        MotionEvent release = MotionEvent.obtain(event);
        release.setAction(MotionEvent.ACTION_UP);

        dispatchOffset(target, touch);
        dispatchOffset(target, release);

        touch.recycle();
        release.recycle();
    }

    /**
     * Brings this view to the front, and with includeSelection set does nothing more. Otherwise
     * both web views lose focus and, on API 19 and later, each frame's first focus rect gets a
     * synthetic tap at its centre.
     */
    void clearTouchState(boolean includeSelection) {
        if (destroyed)
            return;

        bringToFront();

        if (includeSelection)
            return;

        if (currentSpread.left != null && leftWebView != null)
            leftWebView.clearFocus();
        if (currentSpread.right != null && rightWebView != null)
            rightWebView.clearFocus();

        if (android.os.Build.VERSION.SDK_INT >= 19) {

            synchronized (topFrame.focusRects) {
                if (leftWebView != null && !topFrame.focusRects.isEmpty()) {
                    Rect a = topFrame.focusRects.get(0);
                    MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, (float) a.centerX(), (float) a.centerY(), 0);

                    simulateTap(leftWebView, touch);
                    touch.recycle();
                }
            }

            synchronized (bottomFrame.focusRects) {
                if (rightWebView != null && !bottomFrame.focusRects.isEmpty()) {
                    Rect a = bottomFrame.focusRects.get(0);
                    MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, (float) a.centerX(), (float) a.centerY(), 0);

                    simulateTap(rightWebView, touch);
                    touch.recycle();
                }
            }
        }
    }

    /**
     * Zooms to scale about a pivot and pans so the content stays fitted. Ignored on fixed spreads,
     * mid-pinch, while a pinch settles, or while the frame changes. The scale is clamped to
     * 1..zoomLimit and applied as a ratio to the current zoom: from 1 with zoomLimit 2.5 a request
     * of 3 becomes 2.5. The host hears onScrolled only when the zoom actually changes.
     */
    void zoomAt(float scale, float pivotX, float pivotY, boolean enableWebViews) {
        if (destroyed || !scalable || zooming || scaleSettling || hasFrameChanged())
            return;

        Analytics.log("doubleTap", "pX: " + pivotX + ", pY" + pivotY);

        // A pivot outside the view falls back to its centre.
        if (pivotX < 0 || pivotX > viewWidth)
            pivotX = viewWidth / 2;
        if (pivotY < 0 || pivotY > viewHeight)
            pivotY = viewHeight / 2;

        if (enableWebViews)
            setWebViewsEnabled(true);

        float newScale = Math.min(Math.max(scale, 1.0f), settings.zoomLimit);
        float ratio = newScale / zoomScale;

        // A software layer is used while zoomed, none at zoom 1.
        host.getContainer().setLayerType(newScale == 1.0f ? LAYER_TYPE_NONE : LAYER_TYPE_SOFTWARE, null);
        Analytics.log("LAYER_TYPE_CHANGED",
                newScale == 1.0f ? "changeScale. LAYER_TYPE_NONE" : "changeScale. LAYER_TYPE_SOFTWARE");

        // The current transform is rebuilt, then scaled by the ratio about the pivot mapped into
        // parent space, pivot times scale plus scrollOffset.
        Matrix matrix = new Matrix();
        matrix.postScale(getScaleX(), getScaleY());
        matrix.postTranslate(getTranslationX(), getTranslationY());
        matrix.postScale(ratio, ratio, pivotX * getScaleX() + scrollOffset.x, pivotY * getScaleY() + scrollOffset.y);

        RectF rect = new RectF(contentBounds);
        matrix.mapRect(rect);

        // fitMatrix adds the pan that keeps the scaled content against the view edges and returns
        // the matrix values: indices 0 and 4 are the scales, 2 and 5 the translations.
        float[] values = fitMatrix(matrix, rect);

        // The pivot is zeroed because the matrix translation already includes the pivot's effect.
        setPivotX(0);
        setPivotY(0);
        setScaleX(values[0]);
        setScaleY(values[4]);
        setTranslationX(values[2]);
        setTranslationY(values[5]);

        updateScrollOffset();

        // -1 marks an unchanged zoom so no callback follows.
        float oldScale = zoomScale;
        if (oldScale == newScale)
            oldScale = -1.0f;

        zoomScale = newScale;
        pageBounds.set(toCanvasRect(contentBounds));

        if (oldScale > 0)
            host.onScrolled(this, zoomScale, oldScale);
    }

    /**
     * The bitwise & evaluates both flags; the result equals that of &&.
     */
    boolean isLoaded() {
        return topFrame.loaded & bottomFrame.loaded;
    }

    /**
     * Gesture callbacks for the page area. A tap runs onDown, which starts a hit test, then
     * onTouchUp on the lift, which starts another, then onSingleTapConfirmed, which acts on
     * whatever onHitTested has filled into tapTarget by then.
     */
    class TouchListener extends GestureDetector.SimpleOnGestureListener implements TouchGestureDetector.TouchUpListener {
        final ReaderView reader = ReaderView.this;
        private PointF lastPoint = new PointF();

        private TouchListener() {
        }

        /**
         * Runs on every final lift, including after scrolls. A hit-test extra ending in a listed
         * image extension starts a fresh hit test, any other extra is opened as a link, and no
         * extra means a plain hit test. Always returns false.
         */
        @Override
        @SuppressLint("NewApi")
        public boolean onTouchUp(MotionEvent event) {
            if (destroyed || event == null || host.isThumbnailShowing())
                return false;

            PageWebView view = findViewAt(event);
            tapTarget = null;
            if (view != null)
                view.requestFocus();

            if (view != null) {
                if (view.getHitTestResult().getExtra() != null) {
                    // The suffix test is case-sensitive: an extra ending in .PNG is opened as a
                    // link.
                    if (view.getHitTestResult().getExtra().endsWith(".jpg") ||
                            view.getHitTestResult().getExtra().endsWith(".png") ||
                            view.getHitTestResult().getExtra().endsWith(".jpeg") ||
                            view.getHitTestResult().getExtra().endsWith(".jpe") ||
                            view.getHitTestResult().getExtra().endsWith(".tif") ||
                            view.getHitTestResult().getExtra().endsWith(".tiff") ||
                            view.getHitTestResult().getExtra().endsWith(".bmp") ||
                            view.getHitTestResult().getExtra().endsWith(".tga")) {
                        tapTarget = new PageItemState();
                        tapTarget.view = view;
                        view.hitTest(eventToRatioPoint(view, event));
                    } else {
                        view.openLink(view.getHitTestResult().getExtra());
                    }
                } else {
                    tapTarget = new PageItemState();
                    tapTarget.view = view;
                    view.hitTest(eventToRatioPoint(view, event));
                }
            }
            return false;
        }

        /**
         * Forwards the fling after 100 ms through GestureEventTask when gestures are bypassed, a
         * thumbnail is showing, or a plain scroll ran without moving a handle, over no scrollable
         * element, while unzoomed or with the content at an edge. Nothing is forwarded while
         * zooming or locked.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (destroyed || zooming || gestureLocked)
                return false;

            // Locks the view, the same lock onHitTested holds while filling tapTarget.
            synchronized (ReaderView.this) {
                if (!mediaNeedsGesture || host.isThumbnailShowing()
                        || (!zooming && scrolling && !scrolled
                        && (tapTarget == null || !tapTarget.hasScroll)
                        && (zoomScale == 1.0f || atLeftEdge || atRightEdge)))
                    postDelayed(new GestureEventTask(this, e1, e2, velocityX, velocityY), 100);
            }

            return false;
        }

        /**
         * Starts a text selection in the page under the finger at its ratio position; refused
         * during a pinch, a handle drag, a locked gesture or a thumbnail.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            if (destroyed || event == null || !mediaNeedsGesture || pinchStarted
                    || startTouchPoint != null || endTouchPoint != null || gestureLocked || host.isThumbnailShowing())
                return;

            PageWebView view = findViewAt(event);

            if (view != null) {
                selectionMode = true;
                selectedWebView = view;

                view.startSelection(eventToRatioPoint(view, event));
            }
        }

        /**
         * Double tap in order: bypassed gestures report an image link to the host; a changing
         * frame swallows the tap; on reflowable pages an img under the finger goes to the host
         * first; then zoom cycles. With maxZoom 2, zoomLimit 4 and doubleTapZoom on, taps go from
         * 1 to 2, then 4, then back to 1.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (destroyed || !scalable || event == null || zooming || gestureLocked || host.isThumbnailShowing())
                return false;

            int isX = toCanvasX(Math.round(event.getX()));
            int isY = toCanvasY(Math.round(event.getY()));

            if (!mediaNeedsGesture) {
                host.handleImageLink(ReaderView.this, isX, isY, null, null, null);
                return true;
            }

            if (hasFrameChanged())
                return true;

            if (tapTarget != null && currentSpread.getLayout() == RenditionLayout.REFLOWABLE) {
                if ("img".equalsIgnoreCase(tapTarget.nodeName)) {
                    PackageDocument.Spine.SpineItem2 page = tapTarget.view.getPage();
                    String data = tapTarget.nodeName;

                    if (host.handleImageLink(ReaderView.this, isX, isY, page, data, tapTarget.attributes))
                        return true;
                }
            }


            if (scalable) {
                if (zoomScale == 1.0f) {
                    zoomAt(settings.maxZoom, isX, isY, true);
                } else {
                    if (settings.doubleTapZoom && zoomScale < settings.zoomLimit) {
                        zoomAt(settings.zoomLimit, isX, isY, true);
                        return true;
                    } else {
                        zoomAt(1.0f, isX, isY, true);
                    }
                }
            }

            return true;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onDown(MotionEvent event) {
            if (destroyed || event == null || host.isThumbnailShowing())
                return false;

            PageWebView view = findViewAt(event);
            tapTarget = null;
            if (view != null)
                view.requestFocus();

            // Per-gesture flags start clear on each new finger down.
            pinchStarted = false;
            gestureLocked = false;

            // The content rect is mapped through the current transform to see whether its edges
            // touch the view edges; the 1 px slack still counts a left edge at -0.6 as at the
            // edge.
            Matrix matrix = new Matrix();
            matrix.postScale(getScaleX(), getScaleY());
            matrix.postTranslate(getTranslationX(), getTranslationY());

            RectF rectF = new RectF(contentBounds);
            matrix.mapRect(rectF);

            atLeftEdge = atRightEdge = false;

            if (rectF.left + 1.0f >= 0)
                atLeftEdge = true;
            if (rectF.right - 1.0f <= viewWidth)
                atRightEdge = true;

            // In selection mode, grabbing a handle starts a drag from its current rect; touching
            // anywhere else ends the selection and locks the gesture so the page does not get the
            // touch.
            if (selectionMode) {
                if (containsEvent(startMarkerBounds, event)) {
                    startTouchPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    startMarkerOrigin = new Rect(startMarkerBounds);
                } else if (containsEvent(endMarkerBounds, event)) {
                    endTouchPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    endMarkerOrigin = new Rect(endMarkerBounds);
                } else {
                    clearSelection();
                    gestureLocked = true;
                    return true;
                }
            } else if (activeAnnotation != null) {
                clearSelection();
                gestureLocked = true;
                return true;
            } else if (view != null) {
                PageLayoutState frame = view == leftWebView ? topFrame : bottomFrame;

                synchronized (annotations) {
                    for (String key : annotations.keySet()) {
                        AnnotationHighlight highlight = annotations.get(key);

                        // Highlights are tested in map order: a hit on a note icon reports a long
                        // press, a hit on any highlight rect reports the annotation shown, and the
                        // first hit locks the gesture.
                        if (highlight.bounds != null && containsEvent(highlight.bounds, event)) {
                            activeAnnotation = highlight;
                            gestureLocked = true;

                            host.onAnnotationLongPressed(ReaderView.this, highlight.annotation, annotationBounds(highlight), frame.direction);
                            return true;
                        }

                        for (Rect rect : highlight.rects) {
                            if (containsEvent(rect, event)) {
                                activeAnnotation = highlight;
                                gestureLocked = true;

                                host.onAnnotationShown(ReaderView.this, highlight.annotation, annotationBounds(highlight), frame.direction);
                                return true;
                            }
                        }
                    }
                }

                // Nothing annotated was hit, so a fresh tapTarget is hit-tested in the page.
                tapTarget = new PageItemState();
                tapTarget.view = view;
                view.hitTest(eventToRatioPoint(view, event));
            }


            return false;
        }

        /**
         * Resolves a confirmed single tap, in order: bypassed gestures report the bare point; a
         * text input records its web view and rect; a changing frame dismisses input; then a
         * binding, a note reference with its rect, a link, a media overlay the host accepts, or a
         * non-clickable element goes to the host. A clickable element with none of these makes no
         * host call, and with no hit target the bare point is reported. Coordinates are in canvas
         * space.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (destroyed || event == null || zooming || gestureLocked || host.isThumbnailShowing())
                return false;

            int isX = toCanvasX(Math.round(event.getX()));
            int isY = toCanvasY(Math.round(event.getY()));

            if (!mediaNeedsGesture) {
                host.onSelectionRequested(ReaderView.this, null, isX, isY, null, null, null);
                return true;
            }

            if (tapTarget != null && tapTarget.isTextInput) {
                selectedWebView = tapTarget.view;
                tapRect.set(toCanvasRect(tapTarget.rect));
                return true;
            }

            if (hasFrameChanged()) {
                dismissInput();
                return true;
            }
            if (tapTarget != null) {
                if ("namo_bindings".equals(tapTarget.nodeName)) {
                    host.onSelectionRequested(ReaderView.this, null, isX, isY, tapTarget.view.getPage(), tapTarget.nodeName, tapTarget.attributes);
                } else if ("namo_noteref".equals(tapTarget.nodeName)) {
                    host.onSelectionRequested(ReaderView.this, toCanvasRect(tapTarget.rect), isX, isY, tapTarget.view.getPage(), tapTarget.nodeName, tapTarget.attributes);
                } else if (tapTarget.hasLink) {
                    host.onSelectionRequested(ReaderView.this, null, isX, isY, tapTarget.view.getPage(), tapTarget.nodeName, tapTarget.attributes);
                } else if (!TextUtils2.isEmpty(tapTarget.mediaOverlay) &&
                        host.onMediaFragment(ReaderView.this, tapTarget.view.getPage(), tapTarget.mediaOverlay)) {
                    return true;
                } else if (!tapTarget.hasClickable) {
                    host.onSelectionRequested(ReaderView.this, null, isX, isY, tapTarget.view.getPage(), tapTarget.nodeName, tapTarget.attributes);
                }
            } else {
                host.onSelectionRequested(ReaderView.this, null, isX, isY, null, null, null);
            }
            return true;
        }

        /**
         * Called from dispatchTouchEvent on the final lift while scrolling. Restores the layer for
         * the current zoom on API 19 and later, then confirms a dragged selection or marks the
         * tapped element as no longer scrolling.
         */
        public void endScroll(MotionEvent event) {
            if (destroyed || !mediaNeedsGesture || zooming || gestureLocked || host.isThumbnailShowing())
                return;

            if (android.os.Build.VERSION.SDK_INT >= 19) {
                host.getContainer().setLayerType(zoomScale == 1.0f ? LAYER_TYPE_NONE : LAYER_TYPE_SOFTWARE, null);
                Analytics.log("LAYER_TYPE_CHANGED", zoomScale == 1.0f ? "endScroll. LAYER_TYPE_NONE" : "endScroll. LAYER_TYPE_SOFTWARE");
            }

            if (selectionMode) {
                startTouchPoint = endTouchPoint = null;
                startMarkerOrigin = endMarkerOrigin = null;
                if (selectedWebView != null) {
                    selectedWebView.confirmSelection();
                }
            } else if (tapTarget != null)
                tapTarget.hasScroll = false;

            scrolling = false;
        }

        /**
         * Two uses: dragging a selection handle and panning a zoomed page. Ignored for
         * multi-finger moves, during zoom, for locked or bypassed gestures, and while a thumbnail
         * shows.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (destroyed || e1 == null || e2 == null || !mediaNeedsGesture || zooming || e2.getPointerCount() != 1 || gestureLocked || host.isThumbnailShowing())
                return false;

            // A handle drag moves the handle by the finger's travel from where it was grabbed,
            // then sends the page one point on it, converted to ratio coordinates of the selected
            // web view.
            if (selectionMode && (startTouchPoint != null || endTouchPoint != null) && currentSelection != null) {
                if (!scrolling)
                    scrolled = false;

                scrolling = true;

                PageLayoutState pageFrame = selectedWebView == leftWebView ? topFrame : bottomFrame;
                EpubSettings.ViewDirection direction = pageFrame.direction;
                int scrollX, scrollY;
                float xPoint, yPoint;

                if (startTouchPoint != null) {
                    startMarkerBounds.set(startMarkerOrigin);
                    startMarkerBounds.offset(Math.round(e2.getX()) - startTouchPoint.x, Math.round(e2.getY()) - startTouchPoint.y);

                    // The start handle reports its bottom-centre, or its left-middle for vertical
                    // text; the end handle below reports its top-centre, or its right-middle for
                    // vertical.
                    switch (direction) {
                        case RTL:
                            scrollX = startMarkerBounds.centerX();
                            scrollY = startMarkerBounds.bottom;
                            break;
                        case VERTICAL:
                            scrollX = startMarkerBounds.left;
                            scrollY = startMarkerBounds.centerY();
                            break;
                        default:
                            scrollX = startMarkerBounds.centerX();
                            scrollY = startMarkerBounds.bottom;
                    }

                    if (selectedWebView != null) {
                        xPoint = localXToRatio(selectedWebView, scrollX);
                        yPoint = absoluteYToRatio(selectedWebView, scrollY);

                        selectedWebView.changeSelectionBounds(true, new PointF(xPoint, yPoint));
                    }
                } else {
                    endMarkerBounds.set(endMarkerOrigin);
                    endMarkerBounds.offset(Math.round(e2.getX()) - endTouchPoint.x, Math.round(e2.getY()) - endTouchPoint.y);

                    switch (direction) {
                        case RTL:
                            scrollX = endMarkerBounds.centerX();
                            scrollY = endMarkerBounds.top;
                            break;
                        case VERTICAL:
                            scrollX = endMarkerBounds.right;
                            scrollY = endMarkerBounds.centerY();
                            break;
                        default:
                            scrollX = endMarkerBounds.centerX();
                            scrollY = endMarkerBounds.top;
                    }

                    if (selectedWebView != null) {
                        xPoint = localXToRatio(selectedWebView, scrollX);
                        yPoint = absoluteYToRatio(selectedWebView, scrollY);

                        selectedWebView.changeSelectionBounds(false, new PointF(xPoint, yPoint));
                    }
                }
                scrolled = true;
                return false;
            }

            // Points are tracked as event position plus scrollOffset, and lastPoint advances on
            // every call, so scrollX and scrollY are the movement since the previous event.
            if (!scrolling) {
                scrolled = false;
                scrolling = true;
                lastPoint.set(e1.getX() + ReaderView.this.scrollOffset.x, e1.getY() + ReaderView.this.scrollOffset.y);
            }

            // Panning needs zoom, a settled frame and no scrollable element under the finger; in
            // those cases the move only reaches the pages.
            if (zoomScale == 1.0f)
                return false;

            if (hasFrameChanged())
                return false;

            if (tapTarget != null && tapTarget.hasScroll)
                return false;

            // Panning drops the container's layer; endScroll restores it.
            if (android.os.Build.VERSION.SDK_INT >= 19 && host.getContainer().getLayerType() != LAYER_TYPE_NONE) {
                host.getContainer().setLayerType(LAYER_TYPE_NONE, null);
                Analytics.log("LAYER_TYPE_CHANGED", "onScroll. LAYER_TYPE_NONE");
            }

            float moveX = 0, moveY = 0;
            float scrollX = lastPoint.x - (e2.getX() + scrollOffset.x);
            float scrollY = lastPoint.y - (e2.getY() + scrollOffset.y);
            lastPoint.set(e2.getX() + ReaderView.this.scrollOffset.x, e2.getY() + ReaderView.this.scrollOffset.y);

            // Horizontal pan is clamped so pageBounds keeps covering the view. With pageBounds
            // 0..2000, width 1000 and scrollOffset.x -500, a move of 100 passes whole; a move of
            // 700 would open a gap, so it is cut to 500, landing exactly on the right edge.
            if (pageBounds.width() <= getWidth()) {
                moveX = 0;
            } else if (pageBounds.left + scrollOffset.x - scrollX <= 0 && pageBounds.right + scrollOffset.x - scrollX >= getWidth()) {
                moveX = scrollX;
            } else if (pageBounds.left + scrollOffset.x - scrollX > 0) {
                moveX = pageBounds.left + scrollOffset.x;
            } else {
                moveX = pageBounds.right - getWidth() + scrollOffset.x;
            }

            // The vertical pan follows the same rule.
            if (pageBounds.height() <= getHeight()) {
                moveY = 0;
            } else if (pageBounds.top + scrollOffset.y - scrollY <= 0 && pageBounds.bottom + scrollOffset.y - scrollY >= getHeight()) {
                moveY = scrollY;
            } else if (pageBounds.top + scrollOffset.y - scrollY > 0) {
                moveY = pageBounds.top + scrollOffset.y;
            } else {
                moveY = pageBounds.bottom - getHeight() + scrollOffset.y;
            }

            // Translation subtracts the move, so a positive moveX shifts the content left.
            setTranslationX(getTranslationX() - moveX);
            setTranslationY(getTranslationY() - moveY);

            updateScrollOffset();

            return false;
        }
    }

    /**
     * GestureDetector that also reports every ACTION_UP to a TouchUpListener before normal
     * processing; only a listener implementing that interface gets it, and its return value is
     * ignored.
     */
    public static class TouchGestureDetector extends GestureDetector {
        TouchUpListener touchUpListener;

        public TouchGestureDetector(Context context, GestureDetector.OnGestureListener listener) {
            super(context, listener);

            setListener(listener);
        }

        void setListener(GestureDetector.OnGestureListener listener) {
            if (listener instanceof TouchUpListener)
                this.touchUpListener = (TouchUpListener) listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(event);
                }
            }
            return super.onTouchEvent(event);
        }

        public interface TouchUpListener {
            boolean onTouchUp(MotionEvent event);
        }
    }

    /**
     * Pinch zoom. onScaleBegin copies the current transform into scaleMatrix, onScale applies
     * incremental steps to it, onScaleEnd commits zoomScale, and endScale, called from
     * dispatchTouchEvent on the final lift, clears the flags, sets the layer and notifies the
     * host.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        final ReaderView reader = ReaderView.this;
        private float lastScale = 1, scaleAtStart;
        private Matrix scaleMatrix = new Matrix();

        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mediaNeedsGesture && zooming && !scaleSettling && !hasFrameChanged()) {
                // scale is the zoom relative to the pinch start, clamped so the total stays within
                // 1..zoomLimit, and step the change since the last event. With zoomScale 2,
                // zoomLimit 4, lastScale 1.5 and factor 1.5: 4.5 clamps to 4, scale 2, step 1.33.
                float scale = zoomScale * lastScale * detector.getScaleFactor();
                scale = Math.max(scale, 1.0f);
                scale = Math.min(scale, settings.zoomLimit);
                scale /= zoomScale;
                float step = scale / lastScale;

                // The focus point is mapped into parent space before scaling, as in zoomAt.
                scaleMatrix.postScale(step, step,
                        (detector.getFocusX() * getScaleX()) + ReaderView.this.scrollOffset.x,
                        (detector.getFocusY() * getScaleY()) + ReaderView.this.scrollOffset.y);

                RectF curRect = new RectF(contentBounds);
                scaleMatrix.mapRect(curRect);

                // fitMatrix appends its pan to scaleMatrix itself, so each later step starts from
                // the fitted transform.
                float[] fitScale = fitMatrix(scaleMatrix, curRect);

                setPivotX(0);
                setPivotY(0);
                setScaleX(fitScale[0]);
                setScaleY(fitScale[4]);
                setTranslationX(fitScale[2]);
                setTranslationY(fitScale[5]);

                updateScrollOffset();

                lastScale = scale;
            }

            return false;
        }

        /**
         * Always returns true so the detector keeps sending the pinch. A pinch that starts while
         * another runs or settles, or while the frame changes, leaves the state as it is.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (!mediaNeedsGesture)
                return true;

            pinchStarted = true;

            if (zooming || scaleSettling || hasFrameChanged())
                return true;

            zooming = true;
            this.scaleAtStart = -1;
            lastScale = 1.0f;
            scaleMatrix.reset();

            scaleMatrix.postScale(getScaleX(), getScaleY());
            scaleMatrix.postTranslate(getTranslationX(), getTranslationY());

            // Before API 19 a software layer is switched on for the pinch if none was set; from 19
            // on the container runs without a layer. The web views are enabled in both cases.
            if (Build.VERSION.SDK_INT < 19) {
                if (host.getContainer().getLayerType() == LAYER_TYPE_NONE) {
                    setWebViewsEnabled(true);
                    host.getContainer().setLayerType(LAYER_TYPE_SOFTWARE, null);
                    Analytics.log("LAYER_TYPE_CHANGED", "onScaleBegin. LAYER_TYPE_SOFTWARE");
                }
            } else {
                setWebViewsEnabled(true);
                host.getContainer().setLayerType(LAYER_TYPE_NONE, null);
                Analytics.log("LAYER_TYPE_CHANGED", "onScaleBegin. LAYER_TYPE_NONE");
            }

            return true;
        }

        /**
         * Commits the pinch: zoomScale takes the final ratio, 2 times 1.25 giving 2.5, and
         * pageBounds becomes the new pan limit. scaleAtStart is recorded only when the ratio
         * differs from 1, so endScale notifies the host only for a real change.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mediaNeedsGesture) {
                if (zooming && !scaleSettling && !hasFrameChanged()) {
                    scaleSettling = true;

                    if (this.lastScale != 1.0f)
                        this.scaleAtStart = zoomScale;

                    zoomScale *= this.lastScale;
                    pageBounds.set(toCanvasRect(contentBounds));
                }
            }
        }

        /**
         * Ends the pinch on the final lift. Back at zoom 1, ScaleEndTask is posted on the
         * container; still zoomed, the container gets a software layer.
         */
        public void endScale() {
            if (mediaNeedsGesture) {
                if (zooming && !hasFrameChanged()) {
                    zooming = scaleSettling = false;

                    if (zoomScale == 1.0f) {
                        host.getContainer().post(new ScaleEndTask(this));
                    } else {
                        host.getContainer().setLayerType(LAYER_TYPE_SOFTWARE, null);
                        Analytics.log("LAYER_TYPE_CHANGED", "endSacle. LAYER_TYPE_SOFTWARE");
                    }

                    if (this.scaleAtStart > 0f)
                        host.onScrolled(ReaderView.this, zoomScale, scaleAtStart);
                }
            }
        }
    }

    void playMedia() {
        if (destroyed || currentSpread == null)
            return;

        if (currentSpread.left != null)
            leftWebView.pauseOverlay();
        if (currentSpread.right != null)
            rightWebView.pauseOverlay();
    }

    /**
     * Receives one web view's page events. Many are posted as task objects to the UI thread, which
     * the post override drops after destroy; selection, annotation, hit-test and link reports are
     * handled directly after checking destroyed and isActiveView.
     */
    class WebEventListener implements PageWebView.PageListener {
        PageWebView view;
        final ReaderView readerView = ReaderView.this;

        private WebEventListener() {
        }

        public void setView(PageWebView view) {
            this.view = view;
        }

        /**
         * Turns the page's selection report into currentSelection. A report with startCfi is a
         * real selection: handles are placed at the first and last rect, an annotation is built
         * with the full CFI and selected text, and the host gets the annotationBounds grown by
         * both handles. Without startCfi only the rects are kept.
         */
        @Override
        public void onSelectionChanged(JSONObject jObj) {
            if (destroyed || !isActiveView(view))
                return;

            PageLayoutState frame = view == leftWebView ? topFrame : bottomFrame;
            boolean isSelection = jObj.has("startCfi");
            JSONArray rectsArray = jObj.optJSONArray("rects");
            AnnotationHighlight newSelection = new AnnotationHighlight();
            newSelection.direction = frame.direction;

            // Handles are fetched for the frame's direction on every report.
            startMarker = readerState.layoutSettings.getStartHandle(newSelection.direction);
            endMarker = readerState.layoutSettings.getEndHandle(newSelection.direction);


            if (rectsArray != null) {
                for (int i = 0; i < rectsArray.length(); i++) {
                    Rect rect = rectFromJson(view, rectsArray.optJSONObject(i));

                    if (rect != null)
                        newSelection.addRect(rect);
                }
            }

            if (isSelection) {
                Rect bounds = annotationBounds(newSelection);

                if (newSelection.rects.size() > 0) {
                    if (startMarker != null) {
                        startMarkerBounds.set(0, 0, startMarker.getIntrinsicWidth(), startMarker.getIntrinsicHeight());

                        Rect noteBounds = newSelection.rects.get(0);
                        int centerX, bottomY;

                        // The default direction centres the start handle on the first rect's left
                        // edge, fully above it; RTL uses the right edge; vertical puts it at the
                        // right edge, half above the top. A 40 by 60 handle on a rect at left 100,
                        // top 200 lands at (80, 140).
                        switch (newSelection.direction) {
                            case RTL:
                                centerX = noteBounds.right - startMarkerBounds.width() / 2;
                                bottomY = noteBounds.top - startMarkerBounds.height();
                                break;
                            case VERTICAL:
                                centerX = noteBounds.right;
                                bottomY = noteBounds.top - startMarkerBounds.height() / 2;
                                break;
                            default:
                                centerX = noteBounds.left - startMarkerBounds.width() / 2;
                                bottomY = noteBounds.top - startMarkerBounds.height();
                        }

                        startMarkerBounds.offsetTo(centerX, bottomY);
                        bounds.union(toCanvasRect(startMarkerBounds));
                    }

                    if (endMarker != null) {
                        endMarkerBounds.set(0, 0, endMarker.getIntrinsicWidth(), endMarker.getIntrinsicHeight());
                        Rect noteBounds = newSelection.rects.get(newSelection.rects.size() - 1);
                        int x, y;

                        // The end handle sits centred on the last rect's right edge just below it,
                        // or its left edge for RTL; vertical puts it entirely left of the rect,
                        // centred on its bottom edge.
                        switch (newSelection.direction) {
                            case RTL:
                                x = noteBounds.left - endMarkerBounds.width() / 2;
                                y = noteBounds.bottom;
                                break;
                            case VERTICAL:
                                x = noteBounds.left - endMarkerBounds.width();
                                y = noteBounds.bottom - endMarkerBounds.height() / 2;
                                break;
                            default:
                                x = noteBounds.right - endMarkerBounds.width() / 2;
                                y = noteBounds.bottom;
                        }

                        endMarkerBounds.offsetTo(x, y);
                        bounds.union(toCanvasRect(endMarkerBounds));
                    }
                }

                EpubAnnotation annotation = new EpubAnnotation();
                PackageDocument.Spine.SpineItem2 page = view.getPage();
                annotation.setLabel(page.getManifestItem().getHref());
                annotation.setIdref(page.getIdref());
                // The page's base path and the two relative paths form a range CFI: base /6/4 with
                // /2/1:0 and /2/1:5 gives epubcfi(/6/4,/2/1:0,/2/1:5).
                annotation.setCFI("epubcfi(" + page.getCfi().getBasePath().toString()
                        + "," + jObj.optString("startCfi")
                        + "," + jObj.optString("endCfi") + ")");

                // A JSON null stays a Java null instead of becoming the text optString would give.
                String selectedText = jObj.isNull("selectedText")
                        ? null : jObj.optString("selectedText");
                annotation.setSelectedText(selectedText);
                newSelection.annotation = annotation;
                newSelection.index = 1;

                currentSelection = newSelection;
                host.onAnnotationShown(ReaderView.this, newSelection.annotation, bounds, frame.direction);
            } else {
                currentSelection = newSelection;
            }

            postInvalidate();
        }

        /**
         * Posted to run on the UI thread; after destroy the post override drops it.
         */
        @Override
        public void onPageChanged(JSONObject jObj) {
            post(new PageLayoutTask(this, jObj));
        }

        @Override
        public void onThemeChanged(JSONObject jObj) {
            post(new PageChangeTask(this));
        }

        @Override
        public void onTTSChanged(JSONObject jObj) {
            post(new PlayerEventTask(this, jObj));
        }

        @Override
        public void onMediaOverlayStateChanged(JSONObject jObj) {
            post(new PlayerStateTask(this, jObj));
        }

        @Override
        public void onVideoStateChanged(JSONObject jObj) {
            post(new VideoLayerTask(this, jObj));
        }

        /**
         * Gives highlights their rects from the page's measurements. Type 2 entries belong to
         * creationAnnotation and type 0 entries to the stored highlight with that key; any other
         * entry is skipped. Rects are added to those the highlight already holds, and direction
         * and visibility come from the frame and the entry.
         */
        @Override
        public void onAnnotationCalculated(JSONObject jObj) {
            if (destroyed || !isActiveView(view))
                return;

            PageLayoutState frame = view == leftWebView ? topFrame : bottomFrame;
            JSONArray array = jObj.optJSONArray("annotations");

            if (array != null) {
                synchronized (annotations) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.optJSONObject(i);
                        int type = entry.optInt("type");
                        AnnotationHighlight highlight = null;

                        if (type == 2) {
                            highlight = creationAnnotation;
                        } else if (type == 0) {
                            String key = entry.isNull("key") ? null : entry.optString("key");

                            if (key != null)
                                highlight = annotations.get(key);
                        }

                        if (highlight != null) {
                            highlight.direction = frame.direction;
                            highlight.visible = entry.optBoolean("visible");
                            JSONArray rects = entry.optJSONArray("rects");

                            if (rects != null) {
                                for (int j = 0; j < rects.length(); j++) {
                                    Rect rect = rectFromJson(view, rects.optJSONObject(j));

                                    if (rect != null)
                                        highlight.addRect(rect);
                                }

                                // a collapsed target range is drawn as a caret at its anchor point
                                if (type == 2 && (highlight.rects.size() == 0
                                        || highlight.rects.size() == 1 && highlight.rects.get(0).isEmpty())) {
                                    // One empty rect becomes the caret anchor at its top-left and
                                    // is removed along with the path; with no rects at all the
                                    // anchor stays at (0, 0).
                                    highlight.anchor = new Point();

                                    if (highlight.rects.size() == 1) {
                                        Rect rect = highlight.rects.remove(0);
                                        highlight.path.reset();
                                        highlight.anchor.set(rect.left, rect.top);
                                    }
                                }

                                if (highlight.rects.size() > 0 && highlight.index == 1
                                        && !TextUtils2.isEmpty(highlight.annotation.getNote()) && annotationIcon != null) {
                                    highlight.bounds = new Rect(0, 0, annotationIcon.getIntrinsicWidth(),
                                            annotationIcon.getIntrinsicHeight());
                                    Rect first = highlight.rects.get(0);

                                    switch (highlight.direction) {
                                        case VERTICAL:
                                        case RTL:
                                            highlight.bounds.offsetTo(first.right - highlight.bounds.width() / 2,
                                                    first.top - highlight.bounds.height() / 2);
                                            break;
                                        default:
                                            highlight.bounds.offsetTo(first.left - highlight.bounds.width() / 2,
                                                    first.top - highlight.bounds.height() / 2);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            postInvalidate();
        }

        @Override
        public void onStyleChanged(JSONObject jObj) {
            post(new PageCountTask(this, jObj));
        }

        /**
         * Clears the selection only when the report comes from the page still on screen.
         */
        @Override
        public void onSelectionCleared(JSONObject jObj) {
            if (!destroyed && isActiveView(view)) {
                clearSelection();
            }
        }

        /**
         * Fills the pending tapTarget from the page's hit-test answer; ignored when no hit test is
         * pending or the page was replaced. Holds the view lock that onFling also takes.
         */
        @Override
        public void onHitTested(JSONObject jObj) {
            if (destroyed || !isActiveView(view) || tapTarget == null)
                return;

            synchronized (ReaderView.this) {
                tapTarget.nodeName = jObj.isNull("nodeName") ? null : jObj.optString("nodeName");
                tapTarget.hasClickable = jObj.optBoolean("hasClickable");
                tapTarget.windowHasClickable = jObj.optBoolean("windowHasClickable");
                tapTarget.hasLink = jObj.optBoolean("hasLink");
                tapTarget.hasScroll = jObj.optBoolean("hasScroll");
                tapTarget.windowHasScroll = jObj.optBoolean("windowHasScroll");
                tapTarget.isTextInput = jObj.optBoolean("isTextInput");
                tapTarget.mediaOverlay = jObj.isNull("mediaOverlay") ? null : jObj.optString("mediaOverlay");

                // Attribute values are copied one by one, with JSON nulls kept as null.
                JSONObject attributes = jObj.optJSONObject("attributes");
                if (attributes != null) {
                    Iterator<String> keys = attributes.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        tapTarget.attributes.put(key, attributes.isNull(key) ? null : attributes.optString(key));
                    }
                }

                // The element rect is converted for this web view by rectFromJson; a missing rect
                // leaves the old one in place.
                Rect rect = rectFromJson(view, jObj.optJSONObject("rect"));
                if (rect != null) {
                    tapTarget.rect.set(rect);
                }
            }
        }

        /**
         * Forwards a script call to the host together with the page it came from, whenever a host
         * exists.
         */
        @Override
        public void onApiCalled(JSONObject jObj) {
            if (host != null) {
                host.onScriptCall(ReaderView.this, view.getPage(), jObj);
            }
        }

        @Override
        public void onFragmentPagesCalculated(JSONObject jObj) {
            post(new SearchPageJumpTask(this, jObj));
        }

        @Override
        public void onLoaded(JSONObject jObj) {
            post(new ViewSettingsTask(this, jObj));
        }

        @Override
        public void onCfiPagesCalculated(JSONObject jObj) {
            post(new PageJumpTask(this, jObj));
        }

        /**
         * A link the page wants opened is reported like a tap on an a element, with the href as
         * its only attribute and no coordinates.
         */
        @Override
        public void shouldOpenUrl(String href) {
            if (!destroyed && isActiveView(view)) {
                Map<String, String> map = new HashMap<>();
                map.put("href", href);
                host.onSelectionRequested(ReaderView.this, null, 0, 0, view.getPage(), "a", map);
            }
        }

        /**
         * Fullscreen requests go through showFullscreenView, and hiding through scheduleRefresh.
         */
        @Override
        public void onShowCustomView2(View customView, WebChromeClient.CustomViewCallback callback) {
            showFullscreenView(customView, callback);
        }

        @Override
        public void onHideCustomView2() {
            scheduleRefresh();
        }

        @Override
        public void onScaleChanged2(float oldScale, float newScale) {
        }

        @Override
        public void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
        }

        @Override
        public void onSearched(JSONObject jObj) {
        }
    }

    /**
     * Loads a thumbnail bitmap, or null. With showProgress off the file at path is decoded
     * directly. With it on, path plus .enc is read: its leading bytes are XORed with the SHA-1
     * digest of a fixed string, the rest is copied as is, and the result is decoded. A failure to
     * read or decode yields null.
     */
    private Bitmap decodeThumbnail(String path) {
        Bitmap thumbnail = null;
        if (path != null) {
            if (settings.showProgress) {
                String encPath = path + ".enc";
                FileInputStream in = null;
                ByteArrayOutputStream byteOut = null;
                byte[] key;
                try {
                    key = MessageDigest.getInstance("SHA1").digest("THUMBNAIL_KEY_PLACEHOLDER".getBytes());

                } catch (NoSuchAlgorithmException e) {
                    return null;
                }

                try {
                    in = new FileInputStream(new File(encPath));
                    byteOut = new ByteArrayOutputStream();
                    byte[] encBuff = new byte[1];
                    byte[] decBuff = new byte[4096];
                    int decLen = 0;

                    // only the first 1040 bytes of the file are XOR-masked
                    for (int i = 0; i < 1040; i++) {
                        // A file shorter than the masked region just ends the loop early.
                        if (in.read(encBuff, 0, encBuff.length) == -1) {
                            break;
                        }
                        // The 20-byte SHA-1 digest repeats, so byte 25 is XORed with digest byte
                        // 5.
                        byteOut.write(encBuff[0] ^ key[i % key.length]);
                    }

                    // The remaining bytes are copied in 4096-byte chunks.
                    while ((decLen = in.read(decBuff, 0, decBuff.length)) != -1) {
                        byteOut.write(decBuff, 0, decLen);
                    }

                    in.close();
                    in = null;

                    // BitmapFactory returns null for bytes that do not form an image.
                    thumbnail = BitmapFactory.decodeByteArray(byteOut.toByteArray(), 0, byteOut.size());
                    byteOut.close();
                    byteOut = null;
                } catch (Exception ex) {
                } finally {
                    // These closes only do anything after an exception, since the success path
                    // nulls both streams.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                        }
                    }

                    if (byteOut != null) {
                        try {
                            byteOut.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            } else {
                thumbnail = BitmapFactory.decodeFile(path);
            }
        }
        return thumbnail;
    }

    void stopMedia() {
        if (destroyed || currentSpread == null)
            return;

        if (currentSpread.left != null)
            leftWebView.nextTts();
        else
            rightWebView.nextTts();
    }

    /**
     * Pauses reading aloud on each side that holds an item.
     */
    void pauseMedia() {
        if (destroyed || currentSpread == null)
            return;

        if (currentSpread.left != null)
            leftWebView.pauseTts();
        if (currentSpread.right != null)
            rightWebView.pauseTts();
    }

    void resumeMedia() {
        if (destroyed || currentSpread == null)
            return;

        if (currentSpread.left != null)
            leftWebView.stopTts();
        if (currentSpread.right != null)
            rightWebView.stopTts();
    }

    /**
     * Enables or disables input on both web views; zoomAt and onScaleBegin turn them on.
     */
    void setWebViewsEnabled(boolean enabled) {
        if (destroyed)
            return;

        if (leftWebView != null)
            leftWebView.setEnabled(enabled);
        if (rightWebView != null)
            rightWebView.setEnabled(enabled);
    }

    /**
     * Pauses both web views through WebView.onPause.
     */
    void pauseWebViews() {
        if (destroyed)
            return;

        if (leftWebView != null)
            leftWebView.onPause();

        if (rightWebView != null)
            rightWebView.onPause();
    }

    /** Counterpart of pauseWebViews. */
    void resumeView() {
        if (destroyed)
            return;

        if (leftWebView != null)
            leftWebView.onResume();

        if (rightWebView != null)
            rightWebView.onResume();
    }

    void evaluateScript(String script) {
        if (destroyed || currentSpread == null)
            return;

        if (currentSpread.left != null)
            leftWebView.insertStyle(script);
        if (currentSpread.right != null)
            rightWebView.insertStyle(script);
    }

    /**
     * Returns the transform values after panning the mapped content rect to fit the view. Narrower
     * content is aligned by frameType, LEFT to the right edge, RIGHT to the left, FULL centred;
     * wider content keeps covering the view, snapping an edge back when a gap opens. Vertically,
     * shorter content is centred and taller content follows the same edge rule.
     */
    private float[] fitMatrix(Matrix matrix, RectF rect) {
        float panX = 0, panY = 0;

        if (rect.width() <= viewWidth) {
            if (frameType == EpubSettings.FrameType.LEFT)
                panX = viewWidth - rect.right;
            else if (frameType == EpubSettings.FrameType.RIGHT)
                panX = -rect.left;
            else
                panX = (viewWidth / 2) - rect.centerX();
        } else {
            // With viewWidth 1000, a rect at 100..1300 shifts by -100 to 0..1200, and one at
            // -300..800 shifts by 200 to -100..1000.
            if (rect.left <= 0 && rect.right >= viewWidth)
                panX = 0;
            else if (rect.left < 0)
                panX = viewWidth - rect.right;
            else
                panX = -rect.left;
        }

        if (rect.height() <= viewHeight)
            panY = (viewHeight / 2) - rect.centerY();
        else if (rect.top <= 0 && rect.bottom >= viewHeight)
            panY = 0;
        else if (rect.top < 0)
            panY = viewHeight - rect.bottom;
        else
            panY = -rect.top;

        matrix.postTranslate(panX, panY);

        // Matrix.getValues fills a row-major 3x3 array; callers read the scales at 0 and 4 and the
        // translations at 2 and 5.
        float[] fitScale = new float[9];
        matrix.getValues(fitScale);

        return fitScale;
    }

    /**
     * The one or two spine items of a spread; either of left and right may be null. Layout
     * questions are answered from the primary item, so they need at least one item.
     */
    static class HitResult {
        PackageDocument.Spine.SpineItem2 left;
        PackageDocument.Spine.SpineItem2 right;
        int index;

        /**
         * Both ends need both items, and ties go to left: left 7 and right 8 give last 8 and first
         * 7.
         */
        public PackageDocument.Spine.SpineItem2 getLastItem() {
            if (left != null && right != null) {
                return left.getIndex() >= right.getIndex() ? left : right;
            }
            return null;
        }

        public PackageDocument.Spine.SpineItem2 getFirstItem() {
            if (left != null && right != null) {
                return left.getIndex() <= right.getIndex() ? left : right;
            }
            return null;
        }

        /**
         * The lower spine index wins and a lone item is primary; null only for an empty spread.
         */
        public PackageDocument.Spine.SpineItem2 getPrimaryItem() {
            if (left == null)
                return right;
            if (right == null)
                return left;
            if (left.getIndex() <= right.getIndex())
                return left;
            return right;
        }

        public RenditionLayout getLayout() {
            return getPrimaryItem().getRenditionLayout();
        }

        public boolean isEmpty() {
            return left == null && right == null;
        }

        public boolean hasBoth() {
            return left != null && right != null;
        }

        public boolean isCentered() {
            return getPrimaryItem().isCentered();
        }

        public boolean isPrePaginated() {
            return getPrimaryItem().getRenditionLayout() == RenditionLayout.PRE_PAGINATED;
        }

        public boolean isReflowable() {
            return getPrimaryItem().getRenditionLayout() == RenditionLayout.REFLOWABLE;
        }

        public boolean isTwoPage() {
            return getPrimaryItem().isSpreadEnabled();
        }
    }

    interface Listener {
    }
}
