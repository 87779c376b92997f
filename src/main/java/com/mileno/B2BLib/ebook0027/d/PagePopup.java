/*
 * Shows a web page in a WebView inside a popup with a close button. loadUrl loads a page straight
 * into the WebView. When loading finishes, PopupPageClient posts message 0, and the handler runs a
 * script that passes the height of the element with id pubtree_sekim to setWindowHeight on the
 * object registered as "pubtree". The handler also accepts message 2, which loads pageHtml against
 * baseUrl.
 */
package com.mileno.B2BLib.ebook0027.d;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.mileno.B2BLib.ebook0027.R;

import java.lang.ref.WeakReference;

/**
 * URLを表示するポップアップの実装.
 */
public class PagePopup extends PopupWindow {

    /** 表示する脚注HTML断面 */
    private String pageHtml;
    /** 本文のあるURL */
    private String baseUrl;

    private ImageButton closeButton;

    /** WebView */
    private WebView webView;

    /** 境界 */
    private Rect bounds = new Rect();

    /** Handler */
    PopupHandler handler;

    /**
     * Uses the same two message codes as the footnote popup's handler. The weak reference lets a
     * collected popup's pending messages be dropped.
     */
    static class PopupHandler extends Handler {
        private WeakReference<PagePopup> popupRef;

        PopupHandler(PagePopup popup) {
            this.popupRef = new WeakReference<PagePopup>(popup);
        }

        @Override
        public void handleMessage(Message msg) {
            PagePopup popup = popupRef.get();
            if (popup == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                // If the loaded page has no element with this id, getElementById yields null and
                // the script fails, so no height is reported.
                popup.webView.loadUrl("javascript:window.pubtree.setWindowHeight(document.getElementById('pubtree_sekim').getBoundingClientRect().height);");
                break;
            case 2: // load data 
                popup.webView.loadDataWithBaseURL(popup.baseUrl, // baseUrl
                                                  popup.pageHtml, // data
                                                  "text/html", // mimeType
                                                  "utf-8", // encoding
                                                  null); // historyUrl
            }
        }
    }

    /**
	 * コンストラクト.
	 * 
	 * @param context
	 */
    public PagePopup(Context context) {
        super(context);

        View popup = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_viewer_popup, null);
        setBackgroundDrawable(null);

        handler = new PopupHandler(this);

        // The WebView is looked up by the same id as in the footnote layout, so
        // fragment_viewer_popup must define it.
        webView = (WebView) popup.findViewById(R.id.webview_noteref);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PopupPageClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        // The height script reaches this object only because JavaScript is enabled above.
        webView.addJavascriptInterface(new PopupHeightBridge(this, webView), "pubtree");

        closeButton = (ImageButton) popup.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new PopupCloseListener(this));

        setContentView(popup);
        setWidth(600);
        setHeight(200);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
	 * URLをロードする.
	 *
	 * @param url ロードするURL
	 */
    public void loadUrl(String url) {
        // A null or empty URL is ignored, and the current page stays shown.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

}
