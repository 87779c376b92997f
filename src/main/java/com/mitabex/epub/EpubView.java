/*
 * Defines the reader surface that the factory's createView returns and the listener it reports to.
 * A host calls open with its containers, listener and display, moves through the book with the
 * goTo and go methods, can change look later through applySettings and setTheme, and releases it
 * with destroy. Events flow back through ViewListener, whose callbacks the library's small
 * runnables and tasks call with the view itself.
 */
package com.mitabex.epub;

import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.EpubCFI;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationTarget;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.SearchHit;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionLayout;

import java.util.List;

public interface EpubView
{
    /**
     * Host side of the view; every callback receives the view that raised it as its first
     * argument.
     */
    interface ViewListener
    {
        public void onCleared();
        public void onAttached(EpubView view);
        public void onDetached(EpubView view);
        public void onLoaded(EpubView view);
        public void onDrawn(EpubView view);
        public void onPageChanged(EpubView view, int ev);
        /** A piece of text from the page for reading aloud. */
        public void onTextSelected(EpubView view, String text);
        /** A snapshot of the fixed-layout pages was finished up to this spine index. */
        public void onPageMeasured(EpubView view, int index);
        public void onSpreadChanged(EpubView view, int spread, int count);
        public void onSelectionChanged(EpubView view);
        /**
         * Called by AnnotationClickAction with the annotation, its on-screen rectangle and the
         * direction captured when the click was handled.
         */
        public void onAnnotationClicked(EpubView view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection);
        public void onAnnotationLongPressed(EpubView view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection);
        /**
         * LinkClickAction passes a URL made of the handler item's resolved URL with src, type and
         * optional extra params as query parts, e.g. base?src=media/a.mp4&type=video/mp4.
         */
        public void onBindingClicked(EpubView view, String json);
        public void onPageLoadStarted(EpubView view);
        public void onPagesLoaded(EpubView view, int loaded, int total, List<SearchHit> Docs);
        public void onPagesRendered(EpubView view, int loaded, int total, List<SearchHit> Docs);
        public boolean onLinkIntercepted(EpubView view, String url);
        public void onMediaStarted(EpubView view);
        public void onMediaPaused(EpubView view);
        /**
         * Sent from MediaPreparedListener once the player is prepared, after subtitles are set up
         * and any pending seek is resumed.
         */
        public void onMediaReady(EpubView view);
        public void onMediaEnded(EpubView view);
        public void onScrollRequested(EpubView view, int pos);
        /** Page numbering finished: the total page count and whether it changed. */
        public void onPageCountChanged(EpubView view, int totalPages, boolean changed);
        /** A move could not be made (0 no such page, 1 no previous spread, 2 no next spread). */
        public void onNavigationFailed(EpubView view, int reason);
        public void onScrolled(EpubView view, float x, float y);
        public void onLayoutChanged(EpubView view, int columnCount, int scrollWidth, int spreadCount, RenditionLayout renditionLayout);
        public void onPageSelected(EpubView view, int index);
        public void onZoomChanged(EpubView view);
        public boolean onMediaEvent(EpubView view, PackageDocument.Spine.SpineItem2 si, NavigationTarget target);
        public boolean onFling(EpubView view, MotionEvent e1, MotionEvent e2, float v1, float v2);
        /**
         * Returning true stops LinkClickAction from paging; false lets a tap in the left half of
         * the view go left and any other tap go right.
         */
        public boolean onTap(EpubView view, int x, int y, int width, int height);
        public void onRefreshed(EpubView view);
        public void onResumed(EpubView view);
        public void onReset(EpubView view);
        public void onError(EpubView view, EpubException ex);
        /**
         * StateNotifier delivers this when it runs.
         */
        public void onClosed(EpubView view);      

        /**
         * LinkClickAction calls it with force true and the link resolved against the current
         * item's path unless the link already has a scheme.
         */
        public void onHrefClicked(EpubView view, String href, boolean force);
        /**
         * note is either the noteref attribute text or, from FragmentLoadTask, the serialised XML
         * of the element the link points at; baseUrl is the link URL and bounds the link's
         * rectangle.
         */
        public void onNoteClicked(EpubView view, String note, String baseUrl, Rect bounds);
    }

    public boolean open(FrameLayout primaryContainer, FrameLayout secondaryContainer, ViewListener listener, String activeClassName, Display display, String baseUrl);
    public int getTotalPageCount();
    public void navigateTo(String cfi);
    public boolean canGoBack();


    public void resetView();
    public void refresh();
    public void destroy();


    public float getProgress();
    public int getPage();
    public boolean isMediaPlaying();
    public void pauseMedia();
    public void resumeView();
    public void restoreState();
    public boolean canScroll();
    /** Closes a video shown full screen (canScroll() is then true). */
    public void closeFullscreen();
    public boolean scrollBy(int dx, float dy);
    public void clearSelection();
    public void injectScript(String script);


    public void suspendView();
    public void setTheme(EpubSettings.Theme Theme);
    public void setAutoPlay(boolean isAutoContinue);
    public void highlightText(String snippet);
    public PageProgressionDirection getProgressionDirection();

    public EpubBook getContent();

    public NavigationDocument.NavigationList.NavigationPoint2 getNavPoint(int position);
    public int getRightColumnCount();

    public int getSpineIndex();

    /**
     * Receives either a path joined onto the current item's directory or a URL that already has a
     * scheme, as LinkClickAction passes it.
     */
    public boolean goToAnchor(String anchor);

    public boolean goToPage(int page);

    public boolean goToCfi(EpubCFI cfi, boolean smoothScroll);


    public int findPageAt(int x, float y);
    public int getSecondPageIndex();

    public int getColumnCount();

    public RenditionLayout getRenditionLayout();

    public boolean applySettings(EpubSettings.BorderStyle frameStyle, EpubSettings.Theme theme, String baseUrl, Display display, String cachePath);
    public boolean goNext();
    public void toggleMediaOverlay();

}
