/*
 * Shows a footnote's HTML fragment in a WebView inside a popup. showNote wraps the fragment in a
 * full page, strips any fragment part from the base URL and posts message 2, and the handler then
 * loads that page. When loading finishes, NoteRefPageClient posts message 0, and the handler runs
 * a script. The script passes the height of the wrapper div to setWindowHeight on the object
 * registered as "pubtree". Both WebView loads therefore go through the handler's queue, in that
 * order.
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
 * noterefポップアップの実装.
 */
public class NoteRefPopup extends PopupWindow {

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
    NoteRefHandler handler;

    /**
     * Runs both message codes on the Looper of the thread that built the popup. It holds the popup
     * only through a weak reference, so a queued message never keeps a dropped popup alive and is
     * ignored once the popup has been collected.
     */
    static class NoteRefHandler extends Handler {
        private WeakReference<NoteRefPopup> popupRef;

        NoteRefHandler(NoteRefPopup popup) {
            this.popupRef = new WeakReference<NoteRefPopup>(popup);
        }

        @Override
        public void handleMessage(Message msg) {
            NoteRefPopup popup = popupRef.get();
            if (popup == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                // The id must match the wrapper div written in showNote, or getElementById returns
                // null and the script fails before it reports a height.
                popup.webView.loadUrl("javascript:window.pubtree.setWindowHeight(document.getElementById('pubtree_sekim').getBoundingClientRect().height);");
                break;
            case 2: // load data 
                // Relative links and images in the fragment resolve against this base URL, which
                // is the book page's URL without its '#' part.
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
    public NoteRefPopup(Context context) {
        super(context);

        View popup = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_viewer_noteref_popup, null);
        setBackgroundDrawable(null);

        handler = new NoteRefHandler(this);

        webView = (WebView) popup.findViewById(R.id.webview_noteref);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new NoteRefPageClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        // This is the name the height script calls. The script can only reach this object because
        // JavaScript is enabled above.
        webView.addJavascriptInterface(new PopupHeightBridge(this, webView), "pubtree");

        closeButton = (ImageButton) popup.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new NoteRefCloseListener(this));

        setContentView(popup);
        setWidth(600);
        setHeight(200);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

	/**
	 * ポップアップ表示する.
	 *
	 * @param html WebViewに載せるHTML断面
	 * @param url ベースURL（#以降を除いて使用）
	 * @param bounds 矩形（未使用）
	 */
    public void showNote(String html, String url, Rect bounds) {
        pageHtml = ("<!doctype html>"
                    + "<html style=\"margin:0px;padding:0px;\">"
                    + "<head><style type=\"text/css\">\n"
                    + "/*<![CDATA[*/\n"
                    + "body, div, p, span, h1, h2, h3 {\n" 
                    + "font-family: \"sans-serif\";\n"
                    + "font-size: 14px;\n"
                    + "line-height: 1.6;\n" 
                    + "word-break: break-word;\n"
                    + "}\n" 
                    + "/*]]>*/\n"
                    + "</style>\n" 
                    + "<meta charset=\"utf-8\"><title>noteref</title></head>"
                    + "<body style=\"margin:0px;padding:0px;\">" 
                    + "<div id=\"pubtree_sekim\" style=\"width:auto;position:absolute;left:0;top:0;padding:20px\">"
                    + html 
                    + "</div></body></html>");
        // Drops everything from the first '#'. For example, "text/ch1.html#n3" becomes
        // "text/ch1.html", and a null or empty url gives an empty base.
        baseUrl = (TextUtils.isEmpty(url)) ? "" : (url.indexOf("#") < 0 ? url : url.substring(0, url.indexOf("#")));
        // The load runs later on the handler's thread, and this method does not show the window;
        // the caller must do that.
        handler.sendEmptyMessage(2);
    }

}
