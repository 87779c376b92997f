/*
 * Draws a single bitmap through one Matrix. fitToView scales the bitmap to fit the view and
 * centres it; pinch gestures then post scales around the fingers, and one-finger drags post
 * translations onto the same matrix. zoom tracks the scale relative to the fitted size and is
 * clamped between 1 and MAX_ZOOM. A new bitmap or a size change resets the view to the fitted
 * state. Bitmaps passed to setBitmap are recycled when they are replaced or released, so callers
 * must not reuse them.
 */
package com.mileno.B2BLib.ebook0027.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one bitmap fitted to the view; pinch zooms it (up to four times the fitted size) and a
 * finger drags it. The view owns the bitmap: releaseBitmap recycles it.
 */
public class ZoomableImageView extends View {

    private static final float MAX_ZOOM = 4f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public ZoomableImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Limits each step so zoom stays between 1 and MAX_ZOOM. Example: at zoom
                        // 3, a gesture factor of 1.5 becomes min(1.5, 4/3) = 1.33, so zoom ends at
                        // 4. At zoom 1, a factor of 0.5 is raised to 1, so the image never shrinks
                        // below the fitted size.
                        float factor = Math.max(1f / zoom,
                                Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                        zoom *= factor;
                        // Posting the scale around the focus point keeps the spot between the
                        // fingers in place on screen.
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        invalidate();
                        return true;
                    }
                });
    }

    /**
     * Shows the given bitmap (null shows nothing), releasing the one shown before.
     */
    public void setBitmap(Bitmap bitmap) {
        releaseBitmap();
        this.bitmap = bitmap;
        fitToView();
    }

    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Cleared even if the bitmap was already recycled, so onDraw and fitToView see no bitmap.
        bitmap = null;
        invalidate();
    }

    private void fitToView() {
        matrix.reset();
        zoom = 1f;
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // Example: a 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54. The
            // image is drawn at 1080x540 and moved down by (1920 - 540) / 2 = 690. Before layout
            // the width and height are 0, so the matrix stays identity until onSizeChanged fits
            // again.
            float fitScale = Math.min((float) getWidth() / bitmap.getWidth(),
                    (float) getHeight() / bitmap.getHeight());
            matrix.setScale(fitScale, fitScale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * fitScale) / 2f,
                    (getHeight() - bitmap.getHeight() * fitScale) / 2f);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch or while more than one finger is down. The last
                // point is still updated, so the next one-finger move does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the drag anchor moves to another pointer: index 1 if the
                // lifted finger was index 0, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
