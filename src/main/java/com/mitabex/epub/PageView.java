/*
 * Hosts one web view that renders a single spine item at a size derived from this view's measured
 * size. load stores the item and the view settings, and updateLayout computes content bounds,
 * builds the item URL with layout parameters and starts the web load. onMeasure and onLayout then
 * size and place the web view at those bounds. Script callbacks arrive off the UI thread and are
 * posted back as runnables that check destroyed before notifying listeners. Pre-paginated items
 * with a viewport also get a bitmap and canvas that the thumbnail runnable and task draw into and
 * save.
 */
package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.RenditionLayout;

import common.core.util.TextUtils2;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
class PageView extends FrameLayout {

    // parent
    EpubController reader;

    // settings
    private EpubController.ViewState pageSettings = new EpubController.ViewState();

    // item
    PackageDocument.Spine.SpineItem2 item;

    // control
    private boolean layoutPending;
    /**
     * Starts true; updateLayout clears it, and LoadedRunnable sets it again when the page reports
     * loading.
     */
    boolean loaded = true;

    // child
    private Rect bounds = new Rect();
    /**
     * Sized exactly to bounds in onMeasure and placed at bounds in onLayout; null after destroy.
     */
    PageWebView webView;

    // events
    boolean destroyed;
    LoadListener loadListener;
    PagesListener pagesListener;
    SearchListener searchListener;
    ReadyListener readyListener;

    /**
     * Last nonzero measured size; it stays zero until the first real measure, which keeps
     * updateLayout from running.
     */
    int width;
    int height;

    /**
     * Created at the scaled page size only for pre-paginated items with a positive viewport, and
     * drawn into through canvas. ThumbnailTask recycles the bitmap and clears it after a
     * successful save.
     */
    Bitmap bitmap;
    Canvas canvas;

    interface LoadListener {
        void onLoad(PageView view);
    }

    interface PagesListener {
        void onPagesCounted(PageView view, int pageCount);

        void onPagesCalculated(PageView view, JSONObject data);
    }

    interface SearchListener {
        void onSearched(PageView view, PackageDocument.Spine.SpineItem2 item, JSONArray result);
    }

    interface ReadyListener {
        void onReady(PageView view);
    }

    /**
     * The web view starts invisible with 0x0 layout params; its real size comes from the exact
     * measure specs built from bounds.
     */
    @SuppressLint("NewApi")
    PageView(EpubController reader, LoadListener loadListener) {
        super(reader.getContext2());

        this.reader = reader;
        this.loadListener = loadListener;
        webView = new PageWebView(reader, false, new WebCallback());
        webView.setVisibility(INVISIBLE);

        // The media gesture setting is available only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }

        webView.setBackgroundColor(Color.WHITE);
        addView(webView, new LayoutParams(0, 0));
        addOnLayoutChangeListener(new ViewSizeListener(this));
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The frame passed by the parent is ignored: the web view always sits at bounds, whose
        // origin updateLayout sets to 0,0.
        webView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // prevent layout at width=0 or height=0
        if (measuredWidth == 0 | measuredHeight == 0) {
            // A zero dimension keeps the old width and height and skips updateLayout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Only a real size change triggers updateLayout, which may change bounds before the web
        // view is measured below.
        if (width != measuredWidth || height != measuredHeight) {
            width = measuredWidth;
            height = measuredHeight;
            updateLayout();
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
        webView.measure(
                MeasureSpec.makeMeasureSpec(
                        bounds.width(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        bounds.height(),
                        MeasureSpec.EXACTLY));
    }

    final void updateLayout() {
        // Skipped after destroy, without an item, while a layout is pending, or before a nonzero
        // size is known.
        if (destroyed
                || !hasItem()
                || layoutPending
                || width == 0
                || height == 0) {
            return;
        }

        // In this class only load clears layoutPending, so once a layout has started, size changes
        // seen in onMeasure start no other until the next load.
        layoutPending = true;
        loaded = false;

        EpubSettings.FrameType frameType;
        // Spreads and centered items use the FULL frame drawable and others the LEFT one; that
        // drawable's padding is removed from the available area.
        if (item.isSpreadEnabled() || item.isCentered()) {
            frameType = EpubSettings.FrameType.FULL;
        } else {
            frameType = EpubSettings.FrameType.LEFT;
        }

        // padding
        Rect padding = new Rect();
        Drawable frameDrawable = pageSettings.layoutSettings.getFrameDrawable(frameType);
        if (frameDrawable != null) {
            frameDrawable.getPadding(padding);
        }

        // calculate bounds
        int W = width - padding.left - padding.right;

        // fit size to screen
        int pageWidth = (item.isSpreadEnabled() ? W / 2 : W);
        int pageHeight = height - padding.top - padding.bottom;

        float initialScale = 1f;
        // Reflowable content also loses the inner and outer margins horizontally and the top and
        // bottom margins vertically. For example, width 1080 with no frame padding, no spread and
        // margins of 40 and 40 gives 1000.
        if (item.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
            EpubSettings.Padding padding2 = reader.getSettings().padding;
            pageWidth -= padding2.getInner() + padding2.getOuter();
            pageHeight -= padding2.getTop() + padding2.getBottom();
            bounds.set(0, 0, pageWidth, pageHeight);
        } else {
            int w = item.getViewportWidth();
            int h = item.getViewportHeight();
            // A pre-paginated item with a known viewport is fitted to the page area. The sides are
            // swapped first when exactly one of the two ratios is above 1. When the content is
            // relatively narrower, the width becomes contentRatio times the height.
            if (item.getRenditionLayout() == RenditionLayout.PRE_PAGINATED && w > 0 && h > 0) {
                float contentRatio = w / (float) h;
                float viewRatio = pageWidth / (float) pageHeight;
                boolean isPortrait = viewRatio > 1f;
                boolean isPortraitContent = contentRatio > 1f;
                if (isPortrait != isPortraitContent) {
                    int tmp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = tmp;
                }
                if (contentRatio <= viewRatio) {
                    pageWidth = Math.round(contentRatio * pageHeight);
                } else {
                    Math.round(pageWidth / contentRatio);
                }

                // The scale divided by density is rounded to hundredths. Example: page width 1080,
                // viewport 600x800, density 2 gives 1080/600*100/2 = 90, so the scale is 90*2/100
                // = 1.8 and the page is 1080x1440.
                initialScale = (float) Math.round(pageWidth / (float) w * 100f / getResources().getDisplayMetrics().density) * getResources().getDisplayMetrics().density / 100f;
                pageWidth = (int) (w * initialScale);
                pageHeight = (int) (h * initialScale);

                // Any earlier bitmap is recycled before a new one of the page size is made for
                // thumbnails.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
                bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            // Items without a usable viewport keep the unscaled page area and an initialScale of
            // 1.
            bounds.set(0, 0, pageWidth, pageHeight);
        }

        // build url
        String url = item.getManifestItem().getResolvedUrl();
        // Layout parameters travel as query parameters on the item URL, joined with & when the URL
        // already has a query and with ? otherwise.
        StringBuilder param = new StringBuilder()
                .append(url)
                .append(url.contains("?") ? "&" : "?")
                .append("nel_ii=" + item.getIndex());

        // Reflowable pages get the content size, theme values and layout name; if encoding one of
        // them fails, that parameter becomes none.
        if (item.getRenditionLayout() == RenditionLayout.REFLOWABLE) {
            param.append("&nel_cw=" + bounds.width());
            param.append("&nel_ch=" + bounds.height());
            param.append("&nel_fs=" + pageSettings.themeSettings.width);
            try {
                param.append("&nel_ff=" + TextUtils2.encode(pageSettings.themeSettings.style));
            } catch (Exception e) {
                param.append("&nel_ff=none");
            }
            param.append("&nel_lh=" + pageSettings.themeSettings.spacing);
            try {
                param.append("&nel_tc=" + URLEncoder.encode(pageSettings.layoutSettings.getName(), "utf-8"));
            } catch (Exception e) {
                param.append("&nel_tc=none");
            }
        } else {
            // Fixed layouts only need the computed scale.
            param.append("&nel_is=" + initialScale);
        }

        // requestLayout makes the next measure pass size the web view to the new bounds.
        requestLayout();
        webView.load(item, param.toString(), bounds, false);
    }

    void clearItem() {
        item = null;
    }

    boolean hasItem() {
        return item != null;
    }

    PackageDocument.Spine.SpineItem2 getItem() {
        return item;
    }

    /**
     * Releases the web view, drops the listeners and the controller, and then sets destroyed, so
     * the guarded methods and the posted runnables return early.
     */
    void destroy() {
        removeAllViews();
        if (webView != null) {
            PageWebView.release(webView);
            webView.destroy();
            webView = null;
        }
        loadListener = null;
        pagesListener = null;
        searchListener = null;
        reader = null;
        destroyed = true;
    }

    void setPagesListener(PagesListener listener) {
        pagesListener = listener;
    }

    void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Clears layoutPending so that updateLayout starts a fresh layout for the new item even if one
     * was pending.
     */
    void load(PackageDocument.Spine.SpineItem2 item, EpubController.ViewState viewSettings) {
        if (destroyed) {
            return;
        }
        this.item = item;
        this.pageSettings.copyFrom(viewSettings);

        layoutPending = false;
        updateLayout();
    }

    /**
     * Results of this search return through WebCallback.onSearched.
     */
    void runScript(String queries, int startPos, int length) {
        if (destroyed) {
            return;
        }
        webView.search(queries, startPos, length);
    }

    void handleResult(JSONObject result) {
        if (destroyed) {
            return;
        }
        // Pre-paginated results are answered here without the web view. For example, {"a":[x,y]}
        // becomes {"pages":{"a":[1,1]}}. Other layouts go through the web view and return via
        // onFragmentPagesCalculated.
        if (item.getRenditionLayout() == RenditionLayout.PRE_PAGINATED) {
            Iterator<String> idx = result.keys();
            JSONObject data = new JSONObject();
            while (idx.hasNext()) {
                String key = idx.next();
                JSONArray itemData = result.optJSONArray(key);
                // a pre-paginated item has a single page, so every fragment is on page 1
                JSONArray pages = new JSONArray();
                for (int i = 0; i < itemData.length(); i++) {
                    pages.put(1);
                }
                try {
                    data.put(key, pages);
                } catch (JSONException ignored) {

                }
            }
            if (pagesListener != null) {
                pagesListener.onPagesCalculated(this, new JSONObject(Collections.singletonMap("pages", data)));
            }
        } else {
            webView.calculateFragmentPages(result);
        }
    }

    /**
     * A forced capture waits 1000 ms; otherwise the delay is the settings' scrollThreshold.
     */
    void postThumbnail(String path, boolean force) {
        if (destroyed) {
            return;
        }
        webView.postDelayed(new ThumbnailRunnable(this, force, path),
                force
                        ? 1000L
                        : reader.getSettings().scrollThreshold);
    }

    /**
     * Receives web view events; only the load, fragment-page, search and link-open events do
     * anything, and the rest are empty.
     */
    class WebCallback implements PageWebView.PageListener {

        // enclosing view, read by the runnables posted from here
        final PageView pageView = PageView.this;

        private WebCallback() {
        }

        @Override
        public void onApiCalled(JSONObject result) {
        }

        @Override
        public void onSelectionCleared(JSONObject result) {
        }

        @Override
        public void onStyleChanged(JSONObject result) {
        }

        @Override
        public void onThemeChanged(JSONObject result) {
        }

        @Override
        public void onVideoStateChanged(JSONObject result) {
        }

        @Override
        public void onHitTested(JSONObject result) {
        }

        @Override
        public void onTTSChanged(JSONObject result) {
        }

        /**
         * Run in webkit thread
         */
        @JavascriptInterface
        @Override
        public void onFragmentPagesCalculated(JSONObject result) {
            // post queues the runnable on this view's UI thread, because script callbacks arrive
            // on another thread.
            post(new FragmentPagesRunnable(this, result));
        }

        @Override
        public void onCfiPagesCalculated(JSONObject result) {
        }

        @Override
        public void onAnnotationCalculated(JSONObject result) {
        }

        /**
         * Run on web-kit thread
         */
        @JavascriptInterface
        @Override
        public void onLoaded(JSONObject result) {
            post(new LoadedRunnable(this, result));
        }

        @Override
        public void onMediaOverlayStateChanged(JSONObject result) {
        }

        @Override
        public void shouldOpenUrl(String internalUrl) {
            // Link opening is delegated to the controller.
            reader.openExternalLink(internalUrl);
        }

        @Override
        public void onShowCustomView2(View customView, WebChromeClient.CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView2() {

        }

        @Override
        public void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        }

        @Override
        public void onScaleChanged2(float oldScale, float newScale) {

        }

        /**
         * Run in webkit thread
         */
        @JavascriptInterface
        @Override
        public void onSearched(JSONObject result) {
            post(new SearchResultRunnable(this, result));
        }

        @Override
        public void onPageChanged(JSONObject result) {
        }

        @Override
        public void onSelectionChanged(JSONObject result) {
        }
    }
}
