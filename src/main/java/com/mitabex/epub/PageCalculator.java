/*
 * Computes and stores the page count of each spine item of an EPUB for one layout, and derives
 * absolute page numbers from those counts. load builds a layout key from the view settings and
 * restores stored counts and navigation end pages from the package loader's database. If any count
 * is missing, it first asks a remote server over HTTP POST and otherwise falls back to measuring
 * locally. Local measuring uses up to three PageView instances; each loads one uncounted spine
 * item, reports back through PageViewListener, and triggers the next item until every count is
 * known. onCalculationEnd then turns the counts into per-item offsets and a TOC list sorted by
 * absolute page, notifies the host, and uploads the result when the server reported having none.
 * Spine items and navigation points are shared mutable state, and their page count fields double
 * as progress markers through the sentinel constants.
 */
package com.mitabex.epub;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import com.mitabex.epub.model.MultiMap;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.attr.RenditionLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PageCalculator {
	interface Marker {}

	private static String TAG = "oa";
	/**
	 * Number of PageView instances that setupViews creates, which is also the most spine items
	 * measured at the same time.
	 */
	private static int PAGE_VIEW_COUNT = 3;

	/**
	 * Page count sentinel stored on a spine item while a PageView is measuring it. load and the
	 * server reply turn it back into PAGE_UNSET, so an interrupted measurement is redone.
	 */
	static int PAGE_INVALID = -2;
	/**
	 * Page count that startCalculation gives to non-linear spine items, so they add no pages to
	 * offsets.
	 */
	static int STATE_READY = 0;
	/**
	 * Page count of a spine item that still needs measuring, and the end page of a navigation
	 * point not yet located. calculateNextPage picks the first item with this value.
	 */
	static int PAGE_UNSET = -1;

	private EpubController host;
	private PageViewListener listener;

	/**
	 * Spine items in spine order. saveResults and load treat item getIndex() and list position as
	 * the same array index. This stays null when the host has no package document, which makes
	 * load return false.
	 */
	private List<PackageDocument.Spine.SpineItem2> spineItems;
	/**
	 * Every navigation point per navigation list key, in list order. Stored end pages are JSON
	 * arrays matched to this order by position.
	 */
	private MultiMap<String, NavigationDocument.NavigationList.NavigationPoint2> navigationMap;
	/**
	 * For each navigation list key, the points with a non-empty href grouped by spine index. Used
	 * to update the points of the item a PageView has just measured.
	 */
	private Map<String, MultiMap<Integer, NavigationDocument.NavigationList.NavigationPoint2>> pageNavigationMap;

	/**
	 * TOC points with a known end page, re-sorted after each calculation; findNavigationItem scans
	 * it in order.
	 */
	private List<NavigationDocument.NavigationList.NavigationPoint2> sortedNavigationItems;

	private PageView pageViews[];
	/**
	 * Identity of the current layout. load skips all work when a new key equals it, and every
	 * database read and write here passes it.
	 */
	private LayoutKey layoutKey;

	/**
	 * Lowest spine index that may still be uncounted. calculateNextPage moves it forward past a
	 * leading run of counted items.
	 */
	private int currentIndex;
	/**
	 * Copy of the view state the calculation runs with. It is passed to each PageView, and its
	 * theme settings go into server requests.
	 */
	private EpubController.ViewState pageSettings;

	/**
	 * Sum of all spine item page counts, recomputed by onCalculationEnd.
	 */
	private int totalPageCount;
	/**
	 * True when PageView callbacks must be ignored. load sets it while a new layout is pending,
	 * and calculateNextPage sets it once every item is counted; startCalculation clears it.
	 */
	private boolean calculating = false;
	private long calcStartTime;
	private boolean running = false;
	private boolean firstRun = true;

	boolean destroyed;
	/**
	 * True when at least one spine item is still PAGE_UNSET after restoring stored or server data.
	 */
	private boolean needCalculation;

    /**
     * Indexes the navigation lists of the host's package document; it only builds lookup maps and
     * does not touch page counts. Returns early, leaving spineItems null, when there is no
     * document.
     */
    PageCalculator(EpubController host)
    {
        this.pageSettings = new EpubController.ViewState();
        this.navigationMap = new MultiMap<String, NavigationDocument.NavigationList.NavigationPoint2>();
        this.pageNavigationMap = new HashMap<String, MultiMap<Integer, NavigationDocument.NavigationList.NavigationPoint2>>();
        this.sortedNavigationItems = new ArrayList<NavigationDocument.NavigationList.NavigationPoint2>();
        this.host = host;
        this.pageViews = new PageView[PAGE_VIEW_COUNT];

        PackageDocument document = host.getPackageDocument();
        if (document == null) {
            return;
        }

        this.spineItems = document.getSpine().getItems();
        if (document.getNavigationDocument() != null && document.getNavigationDocument().getNavLists() != null) {
            for(String key : document.getNavigationDocument().getNavLists().keySet()) {
                MultiMap<Integer, NavigationDocument.NavigationList.NavigationPoint2> pageNavMap = new MultiMap<Integer, NavigationDocument.NavigationList.NavigationPoint2>();
                NavigationDocument.NavigationList navigationList = document.getNavigationDocument().getNavLists().get(key);
                for(NavigationDocument.NavigationList.NavigationPoint2 point : navigationList.getEntries()) {
                    this.navigationMap.put(key, point);
                    // Points without an href stay out of the per-spine map, so measuring never
                    // updates their end page. They are still stored and restored through
                    // navigationMap.
                    if (!TextUtils2.isEmpty(point.getHref())) {
                        pageNavMap.put(point.getSpineIndex(), point);
                    }
                }
                this.pageNavigationMap.put(key, pageNavMap);
            }
        }
    }

    /**
     * Screen size, book and user identity from the last load call, sent with server requests.
     * PageInfoUploadTask resets all but the book id when it finishes.
     */
    int resolutionWidth = 0;
    int resolutionHeight = 0;
    String bookId = "";
    String userId = "";

    /**
     * Starts measuring the next spine item whose count is PAGE_UNSET in a free PageView, or
     * finishes when every item has a count of zero or more. The scan begins at currentIndex and
     * moves currentIndex up only while every item seen so far is counted. Example: counts [5, -2,
     * -1] from index 0 stop at index 2, and isPageCount is false because of the -2. Item 2 is
     * loaded, and currentIndex stays 0 because index 1 is still in progress.
     */
    private synchronized void calculateNextPage() {
        if (this.destroyed || this.calculating) {
            return;
        }
        PackageDocument.Spine.SpineItem2 item = null;
        boolean isPageCount = true;
        int i = this.currentIndex;
        while (true) {
            if (i < this.spineItems.size()) {
                item = this.spineItems.get(i);
                // Any negative count, whether in progress or unset, means the calculation is not
                // finished.
                if (item.getPageCount() < 0) {
                    isPageCount = false;
                }
                if ((isPageCount) && (i > this.currentIndex)) {
                    this.currentIndex = i;
                }
                if (item.getPageCount() == PAGE_UNSET) {
                    break;
                }
                i++;
                continue;
            }
            item = null;
            break;
        }
        if (!isPageCount) {
            // Items are still in progress but none is unset, so this waits for a PageView callback
            // to call here again.
            if (item == null) {
                return;
            }
            PageView pageView = null;
            for (i = 0; i < PAGE_VIEW_COUNT; i++) {
                if (!this.pageViews[i].hasItem()) {
                    pageView = this.pageViews[i];
                    break;
                }
            }

            // Marking the item PAGE_INVALID before loading stops the next scan from handing the
            // same item to a second view.
            item.setPageCount(PAGE_INVALID);
            pageView.load(item, this.pageSettings);
        } else {
            // Setting calculating before releasing the views makes late callbacks from them return
            // early. Passing false makes onCalculationEnd log the elapsed time instead of the
            // stored-data message.
            this.calculating = true;
            releaseViews();
            onCalculationEnd(false);
        }
    }

    /**
     * Begins local measuring for the current layout; running blocks a second start until
     * onCalculationEnd or load clears it. Items that need no measuring get their counts here, the
     * partial result is saved, and the views are created.
     */
    final void startCalculation() {
        try {
            if (this.running) {
                return;
            }

            this.running = true;
            this.calculating = false;

            startTiming();

            for (PackageDocument.Spine.SpineItem2 spineItem : this.spineItems) {
                // Non-linear items count as zero pages, so they shift no offsets.
                if (!spineItem.isLinear()) {
                    spineItem.setPageCount(STATE_READY);
                } else if (spineItem.getRenditionLayout() == RenditionLayout.PRE_PAGINATED && spineItem.getPageCount() == PAGE_UNSET) {
                    spineItem.setPageCount(1);
                    for(String key : this.pageNavigationMap.keySet()) {
                        MultiMap<Integer, NavigationDocument.NavigationList.NavigationPoint2> spineItemLinkMap = this.pageNavigationMap.get(key);
                        for(NavigationDocument.NavigationList.NavigationPoint2 link : spineItemLinkMap.get(spineItem.getIndex())) {
                            link.setEndPage(1);
                        }
                    }
                    Analytics.debug(TAG, "[" + spineItem.getIndex() + "] pre_paginated");
                }
            }

            // Saving first lets the host report progress for items counted without a view.
            saveResults();
            setupViews();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.i("pagecalc", "error" + ex.toString());
        }
    }

    /**
     * Creates PAGE_VIEW_COUNT views that share the current listener and adds them at the bottom of
     * the host container. It then calls calculateNextPage once per view, so up to that many items
     * load in parallel. Each call marks its item PAGE_INVALID, so the calls pick different items.
     */
    private void setupViews()
    {
        if (this.destroyed) {
            return;
        }

        // Scanning restarts from the first spine item.
        this.currentIndex = 0;
        for (int i = 0; i < PAGE_VIEW_COUNT; i++) {
            PageView newPageView = new PageView(this.host, this.listener);
            newPageView.setPagesListener(this.listener);
            this.host.getContainer().addView(newPageView, 0);
            this.pageViews[i] = newPageView;
        }
        for (int i = 0; i < PAGE_VIEW_COUNT; i++) {
            calculateNextPage();
        }
    }

    /**
     * Removes each view from the host container and destroys it. Each slot is set to null and is
     * filled again only by setupViews.
     */
    private void releaseViews() {
        if (this.destroyed) {
            return;
        }
        if (this.pageViews == null) {
            return;
        }

        for (int i = 0; i < PAGE_VIEW_COUNT; i++) {
            PageView pageView = this.pageViews[i];
            if (pageView != null) {
                this.host.getContainer().removeView(pageView);
                pageView.destroy();
                this.pageViews[i] = null;
            }
        }
    }

    /**
     * Writes the current counts, sentinels included, and the navigation end pages for layoutKey to
     * the package loader, then reports how many items are done. Example: counts [3, -2, -1] are
     * stored as that array, and progress 1 of 3 is reported.
     */
    private void saveResults() {
        if (this.destroyed) {
            return;
        }

        int progress = 0;
        int[] pageCounts = new int[this.spineItems.size()];
        for (PackageDocument.Spine.SpineItem2 spineItem : this.spineItems)
        {
            // Array slots follow getIndex(), so the stored array lines up with spine order when
            // load reads it back by position.
            pageCounts[spineItem.getIndex()] = spineItem.getPageCount();
            if (spineItem.getPageCount() >= 0) {
                progress++;
            }
        }

        this.host.getPackageLoader().setPageCounts(this.layoutKey, pageCounts);
        JSONObject navItemPages = new JSONObject();
        for(String key : this.navigationMap.keySet()) {
            JSONArray array = new JSONArray();
            for (NavigationDocument.NavigationList.NavigationPoint2 point : this.navigationMap.get(key)) {
                // End pages are stored by position, matching how load and PageInfoLoadTask restore
                // them.
                array.put(point.getEndPage());
            }
            try {
                navItemPages.put(key, array);
            } catch (JSONException e) {

            }
        }

        this.host.getPackageLoader().setNavItemPages(this.layoutKey, navItemPages);
        this.host.onPageChanged(progress, this.spineItems.size());
    }

    /**
     * Tells the host the layout changed and records the start time used by the duration log in
     * onCalculationEnd.
     */
    private void startTiming() {
        this.host.onLayoutChanged();
        this.calcStartTime = System.currentTimeMillis();
        Analytics.debug(TAG, "calculation start");
    }

    int getTotalPageCount() {
        return this.totalPageCount;
    }

    boolean isCalculating() {
        return this.calculating;
    }

    /**
     * releaseViews runs before destroyed is set because it returns early once destroyed is true.
     * After this, scans, saves and listener callbacks return at once.
     */
    void release() {
        releaseViews();

        this.host = null;
        this.destroyed = true;
    }

    /**
     * Maps a position ratio within an item to a 1-based page, clamped to 1..pageCount. Example:
     * 0.5 of 10 pages gives 5; 0.01 of 10 rounds to 0 and is raised to 1; 1.2 gives 10.
     */
    public static int toPageNumber(float f, int pageCount) {
        if (f <= 0.0f) {
            return 1;
        }
        if (f >= 1.0f) {
            return pageCount;
        }

        int page = Math.round(f * pageCount);
        if (page == 0) return 1;
        return page;
    }

    /**
     * When isOdd is true, returns the largest odd number not above a positive input, because
     * integer division runs before the float multiply; otherwise returns number unchanged.
     * Example: 6 gives 5 (6-1=5, 5/2=2, 2*2.0+1=5), and 7 gives 7 (7-1=6, 6/2=3, 3*2.0+1=7).
     */
    public static int roundToEven(int number, boolean isOdd) {
        int num = number;
        if (isOdd) {
            num--;
            num = (int) (num / 2 * 2.0f + 1);
        }
        return num;
    }

    /**
     * Progress fraction of a position: the page within the item plus the given offset, over
     * pageCount. Example: ratio 0.5, pageCount 10 and offset 2 give (5+2)/10 = 0.7.
     */
    public static float computeProgress(float positionRatio, int pageCount, int offset) {
        return (toPageNumber(positionRatio, pageCount) + offset) / (float) pageCount;
    }

    /**
     * Returns the last sorted TOC point whose play order (the absolute page set by
     * onCalculationEnd) is at most pageNumber. Returns null when the list is empty or the first
     * point starts later. Example: play orders 1, 5, 9 and page 7 give the point at 5. The early
     * break expects ascending play order.
     */
    NavigationDocument.NavigationList.NavigationPoint2 findNavigationItem(int pageNumber) {
        if (sortedNavigationItems.size() <= 0) {
            return null;
        }
        NavigationDocument.NavigationList.NavigationPoint2 result = null;
        for (NavigationDocument.NavigationList.NavigationPoint2 item : sortedNavigationItems) {
            if (item.getPlayOrder() > pageNumber) {
                break;
            }
            result = item;
        }
        return result;
    }

    /**
     * Prepares the calculator for a view state and returns true when a new layout is taken on. It
     * returns false when destroyed, when there is no document or spine, or when the layout key is
     * unchanged. Stored counts are restored first; only if some are missing does it ask the server
     * or schedule local measuring.
     */
    boolean load(EpubController.ViewState viewState, String bookId, int resolutionWidth, int resolutionHeight, Context context, String userId) {
        // These are stored before any early return, so later server tasks use them even when this
        // call returns false.
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        this.bookId = bookId;
        this.userId = userId;
        this.context = context;

        if (this.destroyed || this.host.getPackageDocument() == null || this.spineItems == null) {
            return false;
        }

        this.pageSettings.copyFrom(viewState);
        this.currentIndex = 0;

        LayoutKey newlayoutKey = new LayoutKey(this.host.getPackageDocument().getEpubDbId(), viewState, this.host.getSettings());
        if (this.layoutKey != null && this.layoutKey.equals(newlayoutKey)) {
            return false;
        }

        // Setting calculating and creating a new listener make callbacks from views of the old
        // layout return early.
        this.calculating = true;
        this.listener = new PageViewListener();
        releaseViews();
        // Cleared so startCalculation can run again for the new key.
        this.running = false;
        this.layoutKey = newlayoutKey;

        EpubLibraryDatabase database = this.host.getPackageLoader();
        if (!database.hasPage(this.layoutKey)) {
            database.insertPage(this.layoutKey);
        }

        int[] pageCounts = database.getPageCounts(this.layoutKey);
        JSONObject navItemPages = database.getNavItemPages(this.layoutKey);
        if (pageCounts != null) {
            this.needCalculation = false;
            int index = 0;
            for(int count = this.spineItems.size(); index < count; index++) {
                int pageCount = pageCounts[index];
                // A count saved while an item was mid-measurement is treated as unset, so that
                // item is measured again.
                if (pageCount == PAGE_INVALID) {
                    pageCount = PAGE_UNSET;
                }
                if (!this.needCalculation && pageCount == PAGE_UNSET) {
                    this.needCalculation = true;
                }
                this.spineItems.get(index).setPageCount(pageCount);
            }
        } else {
            this.needCalculation = true;
            int index = 0;
            for(int count = this.spineItems.size(); index < count; index++) {
                this.spineItems.get(index).setPageCount(PAGE_UNSET);
            }
        }

        Analytics.debug(TAG, "need to calculate : " + this.needCalculation);

        for(String key : this.navigationMap.keySet()) {
            if (navItemPages != null) {
                JSONArray array = navItemPages.optJSONArray(key);
                for(int i = 0, cnt = this.navigationMap.get(key).size(); i < cnt; i++) {
                    NavigationDocument.NavigationList.NavigationPoint2 point = this.navigationMap.get(key).get(i);
                    // optInt gives 0 for a position past the end of the stored array.
                    point.setEndPage(array.optInt(i));
                }
            } else {
                for(int i = 0, cnt = this.navigationMap.get(key).size(); i < cnt; i++) {
                    NavigationDocument.NavigationList.NavigationPoint2 point = this.navigationMap.get(key).get(i);
                    point.setEndPage(PAGE_UNSET);
                }
            }
        }

        if (this.needCalculation) {
            // Try the server's stored page data before calculating locally
            if (isNetworkAvailable(context)) {
                // The task's reply decides between applying server data and measuring locally.
                PageInfoLoadTask loadTask = new PageInfoLoadTask(bookId);
                loadTask.execute();
            } else {
                // Posting to the container defers the work to a later turn of the UI thread's
                // message queue.
                this.host.getContainer().post(new DeferredFlushTask(this));
            }
        } else {
            // Every count is known, so offsets are built at once; true marks the result as coming
            // from storage.
            onCalculationEnd(true);
        }

        return true;
    }

    Context context;

    /**
     * True when the connectivity service reports an active, connected network; this does not show
     * whether the server itself answers.
     */
    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Absolute page for a ratio inside a spine item: the item's offset plus its 1-based page.
     * Example: offset 12, 10 pages and ratio 0.5 give 17. Returns 0 for an index outside the
     * spine.
     */
    int computeOffset(int spineIndex, float positionRatio) {
        int spinePageCount = 0;
        if (spineIndex >= 0) {
            if (spineIndex < this.spineItems.size()) {
                PackageDocument.Spine.SpineItem2 spineItem = this.spineItems.get(spineIndex);
                spinePageCount = spineItem.getOffset() + toPageNumber(positionRatio, spineItem.getPageCount());
            }
        }
        return spinePageCount;
    }

    /**
     * Same as computeOffset but with the page already known; offset 12 and page 3 give 15.
     */
    int computeOffsetForPage(int spineIndex, int pageNumber) {
        int spinePageCount = 0;
        if (spineIndex >= 0) {
            if (spineIndex < this.spineItems.size()) {
                PackageDocument.Spine.SpineItem2 spineItem = this.spineItems.get(spineIndex);
                spinePageCount = spineItem.getOffset() + pageNumber;
            }
        }
        return spinePageCount;
    }

    /**
     * Absolute page of a navigation point. Offsets are only current after onCalculationEnd.
     */
    int getNavigationOffset(NavigationDocument.NavigationList.NavigationPoint2 point) {
        return this.spineItems.get(point.getSpineIndex()).getOffset() + point.getEndPage();
    }

    /**
     * Finds the linear spine item that holds a 1-based absolute page: the last linear item whose
     * offset is below pageNumber. The scan stops at the first negative offset or the first offset
     * at or past the page. Example: offsets 0, 10, 25 with page 10 give the item at 0, and page 11
     * gives the item at 10. Returns null when the first linear item already fails the test.
     */
    PackageDocument.Spine.SpineItem2 findSpineItemAt(int pageNumber) {
        PackageDocument.Spine.SpineItem2 result = null;
        for (PackageDocument.Spine.SpineItem2 spineItem : this.spineItems) {
            if (!spineItem.isLinear()) {
                continue;
            }
            if (spineItem.getOffset() < 0 || spineItem.getOffset() >= pageNumber) {
                return result;
            }
            result = spineItem;
        }
        return result;
    }

    /**
     * Turns the final counts into running offsets, rebuilds the sorted TOC, clears running and
     * notifies the host whether the total changed. Example: counts 3, 0, 5 give offsets 0, 3, 3
     * and a total of 8. isCheckedDB true means the counts came from storage or the server rather
     * than from measuring here.
     */
    private void onCalculationEnd(boolean isCheckedDB) {
        int previous = this.totalPageCount;
        this.totalPageCount = 0;
        for (PackageDocument.Spine.SpineItem2 spineItem : this.spineItems) {
            spineItem.setOffset(this.totalPageCount);
            this.totalPageCount += spineItem.getPageCount();
        }
        this.sortedNavigationItems.clear();
        // Only the list under the toc key feeds findNavigationItem; points not yet located, or
        // with a negative spine index, are left out.
        for(NavigationDocument.NavigationList.NavigationPoint2 point : this.navigationMap.get("toc")) {
            if (point.getEndPage() != PAGE_UNSET && point.getSpineIndex() >= 0) {
                // Play order is overwritten with the absolute page, so sorting and
                // findNavigationItem work in page numbers.
                point.setPlayOrder(getNavigationOffset(point));
                this.sortedNavigationItems.add(point);
            }
        }

        Collections.sort(this.sortedNavigationItems);
        this.running = false;
        this.host.onPagesCalculated(isCheckedDB, previous != this.totalPageCount);
        try {
            // The server had no data for this layout, so upload the locally calculated result
            if (this.serverResponse.equals("No Data.")) {
                // Cleared before uploading so one No Data reply leads to a single upload.
                this.serverResponse = "";
                // The payload is the stored counts in Arrays.toString form, two ampersands, then
                // the navigation JSON, all Base64 encoded; PageInfoLoadTask parses this same
                // layout. Example before encoding: [3, 0, 5]&&{"toc":[1,4]}.
                String serverPostString = Arrays.toString(this.host.getPackageLoader().getPageCounts(this.layoutKey))
                        + "&&"
                        + this.host.getPackageLoader().getNavItemPages(this.layoutKey).toString();
                PageInfoUploadTask uploadTask = new PageInfoUploadTask(this.bookId, Base64.encodeToString(serverPostString.getBytes(), Base64.DEFAULT));
                uploadTask.execute();
            }
        } catch (Exception ex) {
            Log.i("pagecalc", ex.toString());
        }
        Analytics.debug(TAG, "onPageCalculationEnd : " + (isCheckedDB ? "already calculated." : (System.currentTimeMillis() - this.calcStartTime) + "ms"));
    }

    /**
     * Sends the calculated layout data to the server in an XML body on a background thread.
     * onPreExecute builds the body on the UI thread before doInBackground posts it, and the reply
     * is not inspected.
     */
    public class PageInfoUploadTask extends AsyncTask<Void, Void, String> {
        final int MAX_ATTEMPTS = 3;

        String bookId = "";
        String encodedData;
        /**
         * Request XML, created on first use by appendXml.
         */
        private StringBuffer requestBody;
        HttpURLConnection connection;
        private int attempts;
        BufferedReader reader;
        /**
         * Collects reply lines across every attempt made by this task instance.
         */
        StringBuffer responseBuffer;

        public PageInfoUploadTask(String bookId, String encodedData) {
            this.bookId = bookId;
            this.encodedData = encodedData;

            this.requestBody = null;
            this.connection = null;
            this.attempts = 0;
            this.reader = null;
            this.responseBuffer = new StringBuffer();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = postRequest("https://www.bookserver.example/mobile/books/bookdata_ins.asp");
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clears the outer resolution and user id fields, and this task's own bookId, which
            // shadows the outer one.
            resolutionWidth = 0;
            resolutionHeight = 0;
            bookId = "";
            userId = "";
        }

        public void appendXml(String xmlString) {
            if (this.requestBody == null) {
                this.requestBody = new StringBuffer();
            }
            this.requestBody.append(xmlString);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // User, book, device model with SDK level, resolution and the theme triple identify
            // the layout the uploaded data belongs to.
            appendXml("<?xml version='1.0' encoding='utf-8'?>");
            appendXml("<page_info>");
            appendXml("<userid>" + userId + "</userid>");
            appendXml("<book_id>" + this.bookId + "</book_id>");
            appendXml("<device_os>android</device_os>");
            appendXml("<device_model>" + Build.MODEL + "-" + Build.VERSION.SDK_INT + "</device_model>");
            appendXml("<resolution>" + resolutionWidth + "x" + resolutionHeight + "</resolution>");
            appendXml("<book_detail>" + pageSettings.themeSettings.style + "_" + pageSettings.themeSettings.width + "_" + pageSettings.themeSettings.spacing + "</book_detail>");
            appendXml("<book_binary>" + this.encodedData + "</book_binary>");
            appendXml("</page_info>");
        }

        /**
         * Posts the body and returns the reply lines, each trimmed and joined without separators.
         * On any failure it closes the connection and reader and calls itself again, so a task
         * makes at most three attempts. After the last failure it returns whatever the buffer
         * holds.
         */
        public String postRequest(String requestURL) {
            String responseString = "";
            try {
                URL url = new URL(requestURL);

                this.connection = ((HttpURLConnection) url.openConnection());
                this.connection.setDoInput(true);
                // Output must be enabled before getOutputStream so the request can carry a body.
                this.connection.setDoOutput(true);
                this.connection.setRequestMethod("POST");
                this.connection.setRequestProperty("Content-Type", "application/xml");

                PrintWriter out =
                        new PrintWriter(new OutputStreamWriter(this.connection.getOutputStream(), "UTF-8"));
                if (this.requestBody != null) {
                    out.write(this.requestBody.toString());
                }
                // Flushing sends the body; getInputStream then waits for the reply.
                out.flush();

                this.reader =
                        new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                for (; ; ) {
                    String line = this.reader.readLine();
                    if (line == null) {
                        break;
                    }
                    this.responseBuffer.append("" + line.trim());
                }

                this.reader.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }

                try {
                    if (this.reader != null) {
                        this.reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Retry until the attempt limit is reached
                this.attempts += 1;
                if (this.attempts < 3) {
                    String str = postRequest(requestURL);
                    return str;
                }
            } finally {
                // This also runs after a nested retry call has returned.
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }

            if (this.responseBuffer != null) {
                responseString = this.responseBuffer.toString();
            }
            return responseString;
        }
    }

    /**
     * Last reply from PageInfoLoadTask that onCalculationEnd checks. It holds No Data. from a
     * server miss until onCalculationEnd or a new PageInfoLoadTask clears it.
     */
    String serverResponse = "";

    /**
     * Asks the server for stored page data for this book and layout. It then either applies that
     * data the way load applies stored data, or falls back to local measuring. A new task clears
     * serverResponse, so an older No Data reply cannot start an upload.
     */
    public class PageInfoLoadTask extends AsyncTask<Void, Void, String> {
        final int MAX_ATTEMPTS = 3;
        String bookId;
        private StringBuffer requestBody;
        HttpURLConnection connection;
        private int attempts;
        BufferedReader reader;
        StringBuffer responseBuffer;

        public PageInfoLoadTask(String bookId) {
            this.bookId = bookId;
            serverResponse = "";
            this.requestBody = null;
            this.connection = null;
            this.attempts = 0;
            this.reader = null;
            this.responseBuffer = new StringBuffer();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = postRequest("https://www.bookserver.example/mobile/books/bookdata_sel.asp");
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("No Data.")) {
                serverResponse = result;
                host.getContainer().post(new DeferredFlushTask(PageCalculator.this));
            } else {
                try {
                    // Response is Base64 of "[page counts]&&{navigation pages}"
                    String str = new String(Base64.decode(result, Base64.DEFAULT));
                    // Example: a decoded [3, 0, 5]&&{...} splits into the count list and the JSON.
                    // Brackets and spaces are removed so parseInt sees 3, 0 and 5.
                    String[] responseData = str.split("&&");
                    responseData[0] = responseData[0].replace("[", "");
                    responseData[0] = responseData[0].replace("]", "");
                    String[] pageDataArray = responseData[0].split(",");
                    int[] pageCounts = new int[pageDataArray.length];
                    for (int i = 0; i < pageDataArray.length; i++) {
                        pageDataArray[i] = pageDataArray[i].replace(" ", "");
                        // An empty reply after failed attempts decodes to an empty string and
                        // fails here with NumberFormatException, which the catch turns into local
                        // measuring.
                        pageCounts[i] = Integer.parseInt(pageDataArray[i]);
                    }

                    JSONObject jsonObject = new JSONObject(responseData[1]);
                    // Server data is written to the database before it is applied, so the next
                    // load of this layout finds it locally.
                    host.getPackageLoader().setPageCounts(layoutKey, pageCounts);
                    host.getPackageLoader().setNavItemPages(layoutKey, jsonObject);

                    needCalculation = false;
                    int index = 0;
                    for(int count = spineItems.size(); index < count; index++) {
                        int pageCount = pageCounts[index];
                        // Same sentinel handling as load uses for stored counts.
                        if (pageCount == PAGE_INVALID) {
                            pageCount = PAGE_UNSET;
                        }
                        if (!needCalculation && pageCount == PAGE_UNSET) {
                            needCalculation = true;
                        }
                        spineItems.get(index).setPageCount(pageCount);
                    }

                    Analytics.debug(TAG, "need to calculate : " + needCalculation);

                    for(String key : navigationMap.keySet()) {
                        JSONArray array = jsonObject.optJSONArray(key);
                        for(int i = 0, cnt = navigationMap.get(key).size(); i < cnt; i++) {
                            NavigationDocument.NavigationList.NavigationPoint2 point = navigationMap.get(key).get(i);
                            point.setEndPage(array.optInt(i));
                        }
                    }

                    // Counts the server left unset still need measuring here.
                    if (needCalculation) {
                        host.getContainer().post(new DeferredFlushTask(PageCalculator.this));
                    } else {
                        onCalculationEnd(true);
                    }
                } catch (JSONException | RuntimeException ex) {
                    ex.printStackTrace();
                    host.getContainer().post(new DeferredFlushTask(PageCalculator.this));
                }
            }
        }

        public void appendXml(String xmlString) {
            if (this.requestBody == null) {
                this.requestBody = new StringBuffer();
            }
            this.requestBody.append(xmlString);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            appendXml("<?xml version='1.0' encoding='utf-8'?>");
            appendXml("<page_info>");
            // Unlike the upload, the query carries no user or device model; book, resolution and
            // theme triple select the stored data.
            appendXml("<device_os>android</device_os>");
            appendXml("<book_id>" + this.bookId + "</book_id>");
            appendXml("<resolution>" + resolutionWidth + "x" + resolutionHeight + "</resolution>");
            appendXml("<book_detail>" + pageSettings.themeSettings.style + "_" + pageSettings.themeSettings.width + "_" + pageSettings.themeSettings.spacing + "</book_detail>");
            appendXml("</page_info>");
        }

        /**
         * Same posting and retry logic as the upload task's postRequest: at most three attempts
         * sharing one reply buffer.
         */
        public String postRequest(String requestURL) {
            String responseString = "";
            try {
                URL url = new URL(requestURL);

                this.connection = ((HttpURLConnection) url.openConnection());
                this.connection.setDoInput(true);
                this.connection.setDoOutput(true);
                this.connection.setRequestMethod("POST");
                this.connection.setRequestProperty("Content-Type", "application/xml");

                PrintWriter out =
                        new PrintWriter(new OutputStreamWriter(this.connection.getOutputStream(), "UTF-8"));
                if (this.requestBody != null) {
                    out.write(this.requestBody.toString());
                }
                out.flush();

                this.reader =
                        new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                for (; ; ) {
                    String line = this.reader.readLine();
                    if (line == null) {
                        break;
                    }
                    this.responseBuffer.append("" + line.trim());
                }
                this.reader.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }

                try {
                    if (this.reader != null) {
                        this.reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Retry until the attempt limit is reached
                this.attempts += 1;
                if (this.attempts < 3) {
                    String str = postRequest(requestURL);
                    return str;
                }
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }

            if (this.responseBuffer != null) {
                responseString = this.responseBuffer.toString();
            }
            return responseString;
        }
    }

    /**
     * Receives results from the PageViews of one layout. Each callback first checks that this is
     * still the current listener and that measuring is active. It then records results, saves them
     * and asks calculateNextPage for more work.
     */
    private class PageViewListener implements PageView.LoadListener, PageView.PagesListener {
        @Override
        public void onLoad(PageView pageView) {
        }

        @Override
        public void onPagesCounted(PageView pageView, int pageCount) {
            // A listener replaced by load belongs to an older layout, so its results are dropped.
            if ((PageCalculator.this.destroyed) || (this != PageCalculator.this.listener)) {
                return;
            }

            if (PageCalculator.this.calculating) {
                return;
            }

            PackageDocument.Spine.SpineItem2 spineItem = pageView.getItem();
            spineItem.setPageCount(pageCount);
            boolean paged = true;

            // For each navigation list, collects the fragment ids of this item's points. A point
            // without one starts at the top of the item, so its end page is set to 1 right away.
            JSONObject jsonObject = new JSONObject();
            for(String key : PageCalculator.this.pageNavigationMap.keySet()) {
                JSONArray array = new JSONArray();
                for(int i = 0, cnt = PageCalculator.this.pageNavigationMap.get(key).get(spineItem.getIndex()).size(); i < cnt; i++) {
                    NavigationDocument.NavigationList.NavigationPoint2 point = PageCalculator.this.pageNavigationMap.get(key).get(spineItem.getIndex()).get(i);
                    try {
                        array.put(i, point.getFragmentId());
                    } catch (JSONException e) {

                    }
                    // array.isNull is true for a null fragment id, which makes str null.
                    String str = array.isNull(i) ? null : array.optString(i);
                    if (str == null) {
                        point.setEndPage(1);
                    } else {
                        // A fragment id has to be located in the rendered item, so the page
                        // numbers are not known yet.
                        paged = false;
                    }
                }
                try {
                    jsonObject.put(key, array);
                } catch (JSONException e) {

                }
            }

            if (!paged) {
                // The view keeps its item and receives the fragment ids per list; the item is not
                // released here.
                pageView.handleResult(jsonObject);
            } else {
                Analytics.info(PageCalculator.TAG, "[" + spineItem.getIndex() + "] reflowable : pageCount = " + pageCount);
                // No lookups are needed, so save, free the view and start the next item.
                PageCalculator.this.saveResults();
                pageView.clearItem();
                PageCalculator.this.calculateNextPage();
            }
        }

        @Override
        public void onPagesCalculated(PageView pageView, JSONObject navigationTexts) {
            if ((PageCalculator.this.destroyed) || (this != PageCalculator.this.listener)) {
                return;
            }
            if (PageCalculator.this.calculating) {
                return;
            }

            PackageDocument.Spine.SpineItem2 spineItem = pageView.getItem();
            for(String key : PageCalculator.this.pageNavigationMap.keySet()) {
                int cnt = PageCalculator.this.pageNavigationMap.get(key).get(spineItem.getIndex()).size();
                for(int i = 0; i < cnt; i++) {
                    NavigationDocument.NavigationList.NavigationPoint2 point = PageCalculator.this.pageNavigationMap.get(key).get(spineItem.getIndex()).get(i);
                    try {
                        // A missing key or position leaves that point's end page as it was.
                        point.setEndPage(navigationTexts.getJSONObject("pages").getJSONArray(key).getInt(i));
                    } catch (JSONException e) {

                    }
                }
            }

            Analytics.info(PageCalculator.TAG, "[" + spineItem.getIndex() + "] reflowable : pageCount = " + spineItem.getPageCount());
            PageCalculator.this.saveResults();
            pageView.clearItem();
            PageCalculator.this.calculateNextPage();
        }
    }

    /**
     * Text key naming one layout of one book. It is built from the book's database id, page
     * height, page index, spread settings, border theme, padding, and the paddings of the full,
     * left and right frame drawables. Two keys are equal when their strings match.
     */
    class LayoutKey {
        private long id;
        private String key;

        public LayoutKey(long id, EpubController.ViewState viewSettings, EpubSettings settings) {
            this.id = id;
            Rect fullPadding = new Rect();
            Drawable frame = viewSettings.layoutSettings.getFrameDrawable(EpubSettings.FrameType.FULL);
            // A missing frame leaves an all-zero padding rect, so the key keeps the same shape.
            if (frame != null) frame.getPadding(fullPadding);
            Rect leftPadding = new Rect();
            Drawable leftFrame = viewSettings.layoutSettings.getFrameDrawable(EpubSettings.FrameType.LEFT);
            if (leftFrame != null) leftFrame.getPadding(leftPadding);
            Rect rightPadding = new Rect();
            Drawable rightFrame = viewSettings.layoutSettings.getFrameDrawable(EpubSettings.FrameType.RIGHT);
            if (rightFrame != null) rightFrame.getPadding(rightPadding);

            // Field order and separators are part of every key, so changing the format stops new
            // keys from matching keys built before.
            key = new StringBuilder()
                    .append(1).append("|")
                    .append(id).append("|")
                    .append(viewSettings.pageHeight).append(",")
                    .append(viewSettings.pageIndex).append("|")
                    .append(settings.spread.getValue()).append(",")
                    .append(settings.defaultSpread.getValue()).append("|")
                    .append(formatTriple(viewSettings.themeSettings)).append("|")
                    .append(formatInsets(settings.padding)).append("|")
                    .append(formatRect(fullPadding))
                    .append(formatRect(leftPadding))
                    .append(formatRect(rightPadding))
                    .toString();
        }

        public long getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests only on the key text; id is already part of it.
            return (o != null) && ((o instanceof LayoutKey)) && (toString() != null) && (toString().equals(((LayoutKey) o).toString()));
        }

        @Override
        public String toString() {
            return key;
        }

        /**
         * Border style, width and spacing, joined by commas.
         */
        private String formatTriple(EpubSettings.BorderStyle style) {
            return new StringBuilder().append(style.style).append(",").append(style.width).append(",").append(style.spacing).toString();
        }

        /**
         * Example: a rect with left 4, top 2, right 4 and bottom 6 gives [4,2,4,6]. The three
         * rects are appended without separators between them.
         */
        private String formatRect(Rect rect) {
            return "[" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "]";
        }

        /**
         * Order is outer, bottom, inner, top, and stored keys depend on it.
         */
        private String formatInsets(EpubSettings.Padding insets) {
            return new StringBuilder().append(insets.getOuter()).append(",").append(insets.getBottom()).append(",").append(insets.getInner()).append(",").append(insets.getTop()).toString();
        }
    }
}
