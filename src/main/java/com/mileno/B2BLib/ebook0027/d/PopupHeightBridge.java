package com.mileno.B2BLib.ebook0027.d;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

/**
 * The "pubtree" object of the popups' pages: after each load the page reports the height of its
 * content (CSS pixels), and the popup is fitted to it, never taller than it was shown.
 */
class PopupHeightBridge {
    private final PopupWindow popup;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    PopupHeightBridge(PopupWindow popup, WebView webView) {
        this.popup = popup;
        this.webView = webView;
    }

    @JavascriptInterface
    public void setWindowHeight(final float height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!popup.isShowing() || height <= 0) {
                    return;
                }
                float density = webView.getResources().getDisplayMetrics().density;
                int fitted = Math.round(height * density) + webView.getPaddingTop() + webView.getPaddingBottom();
                if (popup.getHeight() > 0 && fitted < popup.getHeight()) {
                    popup.update(popup.getWidth(), fitted);
                }
            }
        });
    }
}
