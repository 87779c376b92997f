/*
 * Turns touch gestures on the reader into page turns and menu toggles. Flings and edge taps turn
 * pages only when scrollModeIndex is 0 and TTS is not active. Other taps flip ltrMode, recompute
 * the screen size and show or hide the menu layer. Every callback returns false, leaving its
 * events unconsumed.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

class PageGestureListener implements GestureDetector.OnGestureListener {
    final EpubWebViewActivity activity;

    PageGestureListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("test", "onDown");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        activity.screenHelper.update();
        activity.screenHelper.update();
        // In auto-read mode, a fling counts only if it starts in the top or bottom 15% of the
        // screen. With a height of 2000 pixels, top is 300 and bottom is 1700, so a fling starting
        // at y 250 or 1800 turns the page.
        float top = activity.screenHelper.getHeightPixels() * 0.15f;
        float bottom = activity.screenHelper.getHeightPixels() * 0.85f;
        if (!activity.ttsActive) {
            if (EpubWebViewActivity.viewerParam.viewOptionInfo.scrollModeIndex == 0) {
                if (activity.autoReadMode) {
                    if (top >= e1.getY()
                            || bottom <= e1.getY()) {
                        // A leftward fling (negative x velocity) goes forward, and a zero or
                        // rightward velocity goes back.
                        if (velocityX < 0) {
                            activity.readerController.nextPage();
                        } else {
                            activity.readerController.previousPage();
                        }
                    }
                } else {
                    if (velocityX < 0) {
                        activity.readerController.nextPage();
                    } else {
                        activity.readerController.previousPage();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e("webview", "Longpress");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        Log.e("webview", "onScroll");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d("test", "onShowpress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x, y;
        Log.d("test", "onSingleTapUp");

        // Taps do nothing in auto-read mode, not even the menu toggle.
        if (activity.autoReadMode) {
            return false;
        }

        int widthPixel = activity.getWindowManager().getDefaultDisplay().getWidth();

        // The tap zones are the outer 20% of the screen width; on a 1080-pixel display, x at or
        // below 216 goes back and x at or above 864 goes forward.
        float width = widthPixel * 0.20f;
        float widthr = widthPixel * 0.80f;

        x = e.getRawX();
        y = e.getRawY();

        // With the touch-space preference set, the raw Y coordinate is tested against 20% and 80%
        // of the display height instead, so the zones become the top and bottom bands.
        if (PreferenceStore.getTouchSpace(activity)) {
            x = e.getRawY();
            width = activity.getWindowManager().getDefaultDisplay().getHeight() * 0.20f;
            widthr = activity.getWindowManager().getDefaultDisplay().getHeight() * 0.80f;
        }

        if (EpubWebViewActivity.viewerParam.viewOptionInfo.scrollModeIndex == 0) {
            // While TTS is active, edge taps fail these checks and fall through to the menu
            // toggle; any manual page turn here clears goNextAfterTts.
            if (x <= width && !activity.ttsActive) {
                activity.readerController.previousPage();
                activity.goNextAfterTts = false;
            } else if (x >= widthr && !activity.ttsActive) {
                activity.readerController.nextPage();
                activity.goNextAfterTts = false;
            } else {
                if (activity.ltrMode) {
                    activity.ltrMode = false;
                    activity.updateScreenSize();
                    activity.menuLayer.setHideMenu(activity);
                } else {
                    activity.ltrMode = true;
                    activity.updateScreenSize();
                    activity.menuLayer.setShowMenu(activity);
                }
            }
        } else {
            // In other scroll modes taps never turn pages; every tap only toggles the menu.
            if (activity.ltrMode) {
                activity.ltrMode = false;
                activity.updateScreenSize();
                activity.menuLayer.setHideMenu(activity);
            } else {
                activity.ltrMode = true;
                activity.updateScreenSize();
                activity.menuLayer.setShowMenu(activity);
            }
        }
        return false;
    }
}
