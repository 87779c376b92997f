/*
 * Renders one EPUB spine item in a WebView and talks with the page script in both directions.
 * Commands go out as JSON passed to namo.executeFunction, and the script answers through the
 * namo_bridge object; onCallback routes each named event to the PageListener, or sends form text
 * to the AnnotationStore. Loading is serialized across all instances by static state: load()
 * queues the view on the primary or secondary queue, loadNextPending() makes one view current and
 * schedules it, and a view still loading blocks the others until the script reports onLoaded or
 * the view is released. A checksum, raised on each load, each stop and each checksum-carrying
 * command, lets the view drop replies to older requests. destroy() nulls the collaborators, so it
 * must be the last call.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.TextChangeEvent;
import com.mitabex.epub.model.attr.RenditionLayout;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
class PageWebView extends WebView implements JsCallback {
    static final String TAG = "ka";
    // Views waiting to load, in load order. Any primary view starts before any secondary view.
    // These queues are guarded by the class lock and shared by every instance.
    private static LinkedList<PageWebView> primaryQueue = new LinkedList<>();
    private static LinkedList<PageWebView> secondaryQueue = new LinkedList<>();
    // The view whose load was started last. It was polled out of its queue, so it sits in neither
    // queue while it is current.
    static PageWebView current;
    // Area given to load(). load copies the values in with set, so the caller's Rect is not kept.
    Rect bounds = new Rect();
    // Hash of the controller that created the view. The static release methods match on it, so
    // they drop only that controller's views.
    private final int ownerHash;
    private EpubSettings settings;
    private AnnotationStore annotationStore;
    // Chooses which queue load and release use, and which of releasePrimary and releaseSecondary
    // applies.
    private boolean primary;
    PageListener listener;
    private EpubBook bookInfo;
    private PackageDocument.Spine.SpineItem2 page;
    String url;
    boolean destroyed;
    boolean loading;
    // Becomes true only on the script's onLoaded callback. Until then runFunction drops commands
    // and loadNextPending will not move past this view.
    boolean loaded;
    long loadStartTime = 0;
    // Compared in onCallback: a reply carrying a different checksum is ignored. Example: one
    // search sets the checksum to 7 and a second sets it to 8, so results tagged 7 are dropped.
    long checksum = 0;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    PageWebView(EpubController reader, boolean primary, PageListener listener) {
        super(reader.getContext2());
        this.settings = reader.getSettings();
        this.annotationStore = reader.getPackageLoader();
        this.bookInfo = reader.getContent();
        this.ownerHash = reader.hashCode();
        this.primary = primary;
        this.listener = listener;
        // Exposes onCallback and onCheckScript to page script. Those methods are called on a
        // WebView background thread, which is why the work they start is posted to the UI thread.
        addJavascriptInterface(this, "namo_bridge");
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setHorizontalFadingEdgeEnabled(false);
        setOnTouchListener(new TouchBlocker(this, reader));
        setScrollContainer(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setWebViewClient(new ViewClient());
        setWebChromeClient(new ChromeClient());
        // setWebContentsDebuggingEnabled is static, so this enables debugging for every WebView in
        // the process, not just this one.
        if (Analytics.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings settings = getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        // With smoothScroll the normal cache policy applies. Otherwise cached content is
        // preferred, and load and destroy also clear the cache.
        settings.setCacheMode(this.settings.smoothScroll ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setNeedInitialFocus(false);
        settings.setGeolocationEnabled(true);
        // A fixed text zoom keeps the system font-size setting from rescaling pages. Font size
        // reaches the page only through changeStyle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        }
        addOnLayoutChangeListener(new LayoutChangeListener2(this));
    }


    // True while the view is current or queued. release uses it to stop only a view the scheduler
    // still tracks.
    static synchronized boolean isTracked(PageWebView webView) {
        return current == webView || primaryQueue.contains(webView) || secondaryQueue.contains(webView);
    }

    // stopLoading raises the checksum, so late callbacks from the abandoned load are ignored.
    // Clearing current lets the next loadNextPending start another view.
    static synchronized void release(PageWebView webView) {
        if (isTracked(webView)) {
            webView.stopLoading();
        }
        if (webView.primary) {
            primaryQueue.remove(webView);
        } else {
            secondaryQueue.remove(webView);
        }
        if (current == webView) {
            current = null;
        }
    }

    static synchronized void releasePrimary(int hashCode) {
        // release() removes from the queue, so iterate over a copy
        for (PageWebView webView : new ArrayList<>(primaryQueue)) {
            if (webView.ownerHash == hashCode) {
                release(webView);
            }
        }
        // current was polled out of primaryQueue, so it is matched here separately.
        if (current != null && current.primary && current.ownerHash == hashCode) {
            release(current);
        }
    }

    static synchronized void releaseSecondary(int hashCode) {
        // release() removes from the queue, so iterate over a copy
        for (PageWebView webView : new ArrayList<>(secondaryQueue)) {
            if (webView.ownerHash == hashCode) {
                release(webView);
            }
        }
        // current was polled out of secondaryQueue, so it is matched here separately.
        if (current != null && !current.primary && current.ownerHash == hashCode) {
            release(current);
        }
    }

    static synchronized void releaseOwner(int hashCode) {
        releasePrimary(hashCode);
        releaseSecondary(hashCode);
    }

    // Returns without action while current is still loading, so at most one view loads at a time.
    // Otherwise it takes the first view that is not destroyed, from primaryQueue before
    // secondaryQueue, and discards destroyed views along the way. Example: primary [A destroyed,
    // B] and secondary [C] make B current and leave primary empty.
    static synchronized void loadNextPending() {
        if (current == null || current.loaded) {
            current = null;
            while (primaryQueue.size() > 0) {
                PageWebView webView = primaryQueue.pollFirst();
                if (!webView.destroyed) {
                    current = webView;
                    break;
                }
            }
            if (current == null) {
                while (secondaryQueue.size() > 0) {
                    PageWebView webView = secondaryQueue.pollFirst();
                    if (!webView.destroyed) {
                        current = webView;
                        break;
                    }
                }
            }
            if (current != null) {
                current.scheduleLoad();
            }
        }
    }

    // Builds "text[index] " using the spine index, or -1 when no page is set. Used for console log
    // lines.
    final StringBuilder logPrefix(String text) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(text).append("[").append(page == null ? -1 : page.getIndex()).append("] ");
        return buffer;
    }

    // Consumes every long press, so the WebView's own long-press handling never runs.
    @Override
    public boolean performLongClick() {
        return true;
    }

    final void scheduleLoad() {
        // The load is posted to the UI thread because loadNextPending can be reached from
        // onCallback on the bridge thread.
        post(new DeferredLoadTask(this));
    }

    @Override
    public void computeScroll() {
        // For reflowable pages the scroller step is skipped, so flings and scroll animations do
        // not move the content.
        if (page != null && page.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
            return;
        }
        super.computeScroll();
    }

    @Override
    public void destroy() {
        // Release comes first so the scheduler forgets the view before teardown. destroyed is set
        // last; onCallback and evaluateFunction check it before using the nulled fields.
        release(this);
        setWebChromeClient(null);
        setWebViewClient(null);
        getSettings().setJavaScriptEnabled(false);
        removeJavascriptInterface("namo_bridge");
        try {
            if (settings == null || settings.smoothScroll == false) {
                clearCache(true);
            }
            // Failures while clearing the cache or freeing memory are swallowed, so super.destroy
            // always runs.
            freeMemory();
        } catch (Exception e) {
        }
        super.destroy();
        settings = null;
        annotationStore = null;
        bookInfo = null;
        listener = null;
        page = null;
        destroyed = true;
    }

    @Override
    @JavascriptInterface
    public void onCallback(String data) {
        // Called with a JSON string. Ignored after destroy, when there is no listener, or when
        // data is null.
        if (!destroyed && listener != null && data != null) {
            try {
                JSONObject object = new JSONObject(data);
                // A message without a checksum key is always accepted. One with a key is accepted
                // only if the value equals the current checksum.
                if (object.has("checksum") && object.optLong("checksum") != checksum) {
                    return;
                }

                String callbackName = object.optString("callbackName");

                if ("onLoaded".equals(callbackName)) {
                    // Marks the view loaded and lets the scheduler start the next queued view
                    // before the listener hears about it.
                    loaded = true;
                    loadNextPending();
                    listener.onLoaded(object);
                } else if ("onStyleChanged".equals(callbackName)) {
                    listener.onStyleChanged(object);
                } else if ("onThemeChanged".equals(callbackName)) {
                    listener.onThemeChanged(object);
                } else if ("onPageChanged".equals(callbackName)) {
                    listener.onPageChanged(object);
                } else if ("onCfiPagesCalculated".equals(callbackName)) {
                    listener.onCfiPagesCalculated(object);
                } else if ("onFragmentPagesCalculated".equals(callbackName)) {
                    listener.onFragmentPagesCalculated(object);
                } else if ("onHitTested".equals(callbackName)) {
                    listener.onHitTested(object);
                } else if ("onSearched".equals(callbackName)) {
                    listener.onSearched(object);
                } else if ("onSelectionChanged".equals(callbackName)) {
                    listener.onSelectionChanged(object);
                } else if ("onSelectionCleared".equals(callbackName)) {
                    listener.onSelectionCleared(object);
                } else if ("onAnnotationCalculated".equals(callbackName)) {
                    listener.onAnnotationCalculated(object);
                } else if ("onMediaOverlayStateChanged".equals(callbackName)) {
                    listener.onMediaOverlayStateChanged(object);
                } else if ("onVideoStateChanged".equals(callbackName)) {
                    listener.onVideoStateChanged(object);
                } else if ("onApiCalled".equals(callbackName)) {
                    listener.onApiCalled(object);
                } else if ("onTextChanged".equals(callbackName)) {
                    // Form input is saved to the AnnotationStore, keyed by book id, spine item id
                    // and element id, rather than sent to the listener. A null or missing id drops
                    // the event, and a null text is saved as an empty string.
                    if (destroyed || page == null) {
                        return;
                    }
                    if (object.isNull("id")) {
                        return;
                    }
                    TextChangeEvent textChangeEvent = new TextChangeEvent();
                    textChangeEvent.setEpubId(bookInfo.getDbId());
                    textChangeEvent.setItemrefId(page.getDbId());
                    textChangeEvent.setId(object.optString("id"));
                    String text = object.isNull("text") ? "" : object.optString("text");
                    textChangeEvent.setValue(text);
                    annotationStore.saveTextInput(textChangeEvent);
                } else if ("onTTSChanged".equals(callbackName)) {
                    listener.onTTSChanged(object);
                }
            } catch (Exception e) {
                // Bad JSON, or an exception from a listener, is only logged together with the raw
                // data.
                Log.i("songi", "onCallback" + data);

            }
        }
    }

    @Override
    @JavascriptInterface
    public void onCheckScript(boolean pending, long checksum) {
        // Passes the script's pending flag and checksum to the UI thread.
        post(new LoadCheckTask(this, pending, checksum));
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Touch-driven calls return true without calling super, so they never scroll the content.
        // Other calls go through, with zero deltas for pre-paginated pages.
        if (isTouchEvent) {
            return true;
        }
        if (page != null && page.getRenditionLayout() == RenditionLayout.PRE_PAGINATED) {
            deltaX = 0;
            deltaY = 0;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void stopLoading() {
        // Raising the checksum makes callbacks from the abandoned load stale. Clearing page makes
        // getPage return null, and loaded false drops commands until a new onLoaded.
        ++checksum;
        page = null;
        loaded = false;
        loading = false;
        super.stopLoading();
    }

    boolean isLoaded() {
        return loaded;
    }

    // Like the other playback commands, this is sent only after onLoaded. It does not raise the
    // checksum, so replies still pending from checksum-carrying commands stay valid.
    void nextTts() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "nextTTS");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void pauseOverlay() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "pauseMediaOverlay");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void pauseTts() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "pauseTTS");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void playMedia() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "playMedia");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void playMediaOverlay(String fragment) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "playMediaOverlay");
            data.put("fragment", fragment);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    // Queues the view again for a new spine item. Returns without action once the view is
    // destroyed.
    synchronized void load(PackageDocument.Spine.SpineItem2 page, String url, Rect bounds, boolean prioritized) {
        if (destroyed) {
            return;
        }
        // The same cache rule as destroy: the cache is cleared unless smoothScroll is set.
        if (settings == null || settings.smoothScroll == false) {
            clearCache(true);
        }
        // release may call stopLoading, which clears page, so the new page is assigned only after
        // this call.
        release(this);
        this.page = page;
        this.url = url;
        this.bounds.set(bounds);
        loaded = false;
        loading = false;
        // Raised after the reset, so callbacks from the previous page no longer match.
        ++checksum;
        boolean fixedLayout = page.getRenditionLayout() == RenditionLayout.PRE_PAGINATED;
        WebSettings settings = getSettings();
        // The media type is lowercased with a fixed locale, so the comparison does not depend on
        // the device language. SVG items get a wide viewport in overview mode; other items get a
        // wide viewport only when pre-paginated and on KitKat or later.
        if ("image/svg+xml".equals(page.getManifestItem().getMediaType().toLowerCase(Locale.ENGLISH))) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            settings.setUseWideViewPort(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fixedLayout);
            settings.setLoadWithOverviewMode(false);
        }
        // This is the same class lock the static methods use, taken inside this instance's lock,
        // so queueing and scheduling happen as one step.
        synchronized (PageWebView.class) {
            LinkedList<PageWebView> queue = primary ? primaryQueue : secondaryQueue;
            // A prioritized view goes to the head of its queue, so it is the first of that queue
            // to load once current finishes.
            if (prioritized) {
                queue.addFirst(this);
            } else {
                queue.addLast(this);
            }
            loadNextPending();
        }
    }

    PackageDocument.Spine.SpineItem2 getPage() {
        return page;
    }



    void insertStyle(String style) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "insertStyle");
            data.put("inlineCssStyle", style);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    void confirmSelection() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "confirmSelection");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void startTts(String startPageId) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "startTTS");
            data.put("startPage", startPageId);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void stopTts() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "stopTTS");
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void calculateCfiPages(JSONArray cfis) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "calculateCfiPages");
            data.put("cfis", cfis);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    void startSelection(PointF point) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "startSelection");
            data.put("percentageX", point.x);
            data.put("percentageY", point.y);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void changePage(int page) {
        if (destroyed) {
            return;
        }
        // Waits 50 ms when the spine item is not ready yet; otherwise posts at once. Either way
        // the change runs on the UI thread.
        postDelayed(new ChangePageTask(this, page), this.page.isReady() ? 0 : 50);
    }

    //새로운 폰트 스타일을 입힌다
    void changeStyle(EpubSettings.BorderStyle fs) {
        // Sends width as fontSize, style as fontFamily and spacing as lineHeight. initialize is
        // false, and the fresh checksum means only the reply to the latest style change is
        // accepted.
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "changeStyle");
            data.put("fontSize", fs.width);
            data.put("fontFamily", fs.style);
            data.put("lineHeight", fs.spacing);

            data.put("initialize", false);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    //새로운 테마를 입힌다
    void changeTheme(EpubSettings.Theme ms) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "changeTheme");
            // The theme's name is sent under the textColor key.
            data.put("textColor", ms.getName());
            data.put("initialize", false);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    void calculateFragmentPages(JSONObject fragments) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "calculateFragmentPages");
            data.put("fragments", fragments);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    void openLink(String url) {
        try {
            // Forwards the link to the listener. Any exception, including one from a listener
            // nulled by destroy, is swallowed.
            listener.shouldOpenUrl(url);
        } catch (Exception e) {
        }
    }

    void hitTest(PointF point) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "hitTest");
            data.put("percentageX", point.x);
            data.put("percentageY", point.y);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void search(String query, int pre, int post) {
        try {//검색
            JSONObject data = new JSONObject();
            data.put("functionName", "search");
            // The query goes through TextUtils2.normalize first. pre and post are sent as
            // prevTextLength and nextTextLength.
            data.put("keyword", TextUtils2.normalize(query));
            data.put("prevTextLength", pre);
            data.put("nextTextLength", post);
            runFunction(data, true);
        } catch (Exception e) {
        }
    }

    void pauseMedia(boolean videoOnly) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "pauseMedia");
            data.put("onlyPauseVideo", videoOnly);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void changeSelectionBounds(boolean start, PointF point) {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "changeSelectionBounds");
            data.put("start", start);
            data.put("percentageX", point.x);
            data.put("percentageY", point.y);
            runFunction(data, false);
        } catch (Exception e) {
        }
    }

    void calculateAnnotations(JSONArray list) {
        // Runs on the UI thread after a 300 ms delay.
        postDelayed(new AnnotationsTask(this, list), 300);
    }

    // Commands sent this way are dropped until the page reports onLoaded.
    void runFunction(JSONObject data, boolean updateChecksumFirst) {
        evaluateFunction(data, updateChecksumFirst, true);
    }

    @SuppressLint("NewApi")
    void evaluateFunction(JSONObject data, boolean updateChecksumFirst, boolean loadedOnly) {
        // Silently drops the command after destroy, or before onLoaded when loadedOnly is set.
        if (destroyed || (loadedOnly && !loaded)) {
            return;
        }
        // The new checksum is written into the command so the reply can be matched. Any reply to
        // an earlier command then fails the check in onCallback.
        if (updateChecksumFirst) {
            ++checksum;
            try {
                data.put("checksum", checksum);
            } catch (Exception e) {
            }
        }
        // Example: {"functionName":"stopTTS"} becomes
        // namo.executeFunction({"functionName":"stopTTS"});
        String script = new StringBuffer().append("namo.executeFunction")
                .append("(").append(data.toString()).append(");").toString();
        Analytics.log("javascript", script);
        // evaluateJavascript exists from KitKat on. Older versions run the script as a javascript:
        // URL, which returns no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, new ScriptResultCallback(this));
        } else {
            loadUrl(new StringBuffer("javascript:").append(script).toString());
        }
    }

    // Receives every script event by name, plus layout, scale, link and custom-view events from
    // the view and its clients. Script events pass the parsed JSON unchanged.
    public interface PageListener {
        void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                            int oldBottom);

        void onScaleChanged2(float oldScale, float newScale);

        void shouldOpenUrl(String url);

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView2();

        void onLoaded(JSONObject detail);

        void onStyleChanged(JSONObject detail);

        void onThemeChanged(JSONObject detail);

        void onPageChanged(JSONObject detail);

        void onCfiPagesCalculated(JSONObject cfis);

        void onFragmentPagesCalculated(JSONObject positions);

        void onHitTested(JSONObject detail);

        void onSearched(JSONObject results);

        void onSelectionChanged(JSONObject detail);

        void onSelectionCleared(JSONObject selection);

        void onAnnotationCalculated(JSONObject detail);

        void onMediaOverlayStateChanged(JSONObject detail);

        void onVideoStateChanged(JSONObject detail);

        void onApiCalled(JSONObject detail);

        void onTTSChanged(JSONObject detail);
    }

    class ViewClient extends WebViewClient {
        final PageWebView pageView = PageWebView.this;

        private ViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the page finishes, a check of its script is posted to the UI thread together
            // with the URL.
            post(new ScriptCheckTask(this, url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        //에러를 로그에 남긴다
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i("songi","onReceivedError = "+error.toString());
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            listener.onScaleChanged2(oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // about:blank loads inside the WebView. Every other URL is handed to the listener and
            // not loaded.
            if ("about:blank".equals(url)) {
                return false;
            }
            listener.shouldOpenUrl(url);
            return true;
        }

        /**
         * This form is used from API 24 on and follows the same rule as the String form.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if ("about:blank".equals(url)) {
                return false;
            }
            listener.shouldOpenUrl(url);
            return true;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Returning true keeps messages out of the default console output. Errors are logged
            // with the view's hash and the script line number.
            if (destroyed) {
                return true;
            }
            switch (message.messageLevel()) {
                case ERROR:
                    Analytics.log("javascript", PageWebView.this.hashCode() + " : " + logPrefix("").append("line ")
                            .append(message.lineNumber()).append(" : ").append(message.message()).toString());
                    break;
                default:
                    Analytics.log("javascript", logPrefix("")
                            .append(message.message()).toString());
                    break;
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Every path answers the prompt: a destroyed view, Cancel, a back-key cancel, or a
            // failure to show the dialog all deny, and OK grants. retain is false, so the answer
            // is not remembered.
            if (destroyed) {
                callback.invoke(origin, false, false);
                return;
            }
            try {
                new AlertDialog.Builder(getContext())
                        .setTitle(origin)
                        .setMessage("This content wants to use your device's location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            } catch (Exception e) {
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onHideCustomView() {
            // Custom-view show and hide requests go straight to the listener.
            listener.onHideCustomView2();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            listener.onShowCustomView2(view, callback);
        }
    }
}
