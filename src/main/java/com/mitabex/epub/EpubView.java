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

/**
 * A reading surface. Events reach the host through ViewListener.
 */
public interface EpubView
{
    interface ViewListener
    {
        public void onCleared();
        public void onAttached(EpubView view);
        public void onDetached(EpubView view);
        public void onLoaded(EpubView view);
        public void onDrawn(EpubView view);
        public void onPageChanged(EpubView view, int ev);
        public void onTitleChanged(EpubView view, String title);
        public void onProgress(EpubView view, int percentage);
        public void onSpreadChanged(EpubView view, int spread, int count);
        public void onSelectionChanged(EpubView view);
        public void onAnnotationClicked(EpubView view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection);
        public void onAnnotationLongPressed(EpubView view, EpubAnnotation annotation, Rect location, EpubSettings.ViewDirection viewDirection);
        /**
         * LinkClickAction passes the binding item's URL here, with src, type and optional params
         * as query parameters.
         */
        public void onBindingClicked(EpubView view, String json);
        public void onPageLoadStarted(EpubView view);
        public void onPagesLoaded(EpubView view, int loaded, int total, List<SearchHit> Docs);
        public void onPagesRendered(EpubView view, int loaded, int total, List<SearchHit> Docs);
        public boolean onLinkIntercepted(EpubView view, String url);
        public void onMediaStarted(EpubView view);
        public void onMediaPaused(EpubView view);
        public void onMediaReady(EpubView view);
        public void onMediaEnded(EpubView view);
        public void onScrollRequested(EpubView view, int pos);
        public void onPageScrollDone(EpubView view, int pos, boolean ok);
        public void onScrolled(EpubView view, float x, float y);
        public void onLayoutChanged(EpubView view, int columnCount, int scrollWidth, int spreadCount, RenditionLayout renditionLayout);
        public void onPageSelected(EpubView view, int index);
        public void onZoomChanged(EpubView view);
        public boolean onMediaEvent(EpubView view, PackageDocument.Spine.SpineItem si, NavigationTarget target);
        public boolean onFling(EpubView view, MotionEvent e1, MotionEvent e2, float v1, float v2);
        /**
         * Returning true consumes the tap, and LinkClickAction then skips its default left/right
         * page turn.
         */
        public boolean onTap(EpubView view, int x, int y, int width, int height);
        public void onRefreshed(EpubView view);
        public void onResumed(EpubView view);
        public void onReset(EpubView view);
        public void onError(EpubView view, EpubException ex);
        public void onClosed(EpubView view);      

        /**
         * LinkClickAction always passes force as true, with relative hrefs already joined to the
         * current spine item's path.
         */
        public void onHrefClicked(EpubView view, String href, boolean force);
        /**
         * note is either the inline noteref value or the serialized XML of the fragment loaded
         * from baseUrl. bounds is the tapped link's rectangle.
         */
        public void onNoteClicked(EpubView view, String note, String baseUrl, Rect bounds);
    }

    public boolean attach(FrameLayout primaryContainer, FrameLayout secondaryContainer, ViewListener listener, String activeClassName, Display display, String baseUrl);
    public int getSpinePosition();
    public void navigateTo(String cfi);
    public boolean canGoBack();


    public void reset();
    public void refresh();
    public void destroy();


    public int getProgress();
    public int getPage();
    public boolean isMediaPlaying();
    public void pauseMedia();
    public void resumeMedia();
    public void restoreState();
    public boolean isScrollable();
    public boolean scrollBy(int dx, float dy);
    public void clearSelection();
    public void setTitle(String title);


    public void stopMedia();
    public void setTheme(EpubSettings.Theme Theme);
    public void setAutoPlay(boolean isAutoContinue);
    public void highlightText(String snippet);
    public PageProgressionDirection getProgressionDirection();

    public EpubBook getContent();

    public NavigationDocument.NavigationList.NavigationPoint getNavItem(int position);
    public int getSpineCount();

    public int getPageCount();

    public boolean goToAnchor(String anchor);

    public boolean goToPage(int page);

    public boolean goToCfi(EpubCFI cfi, boolean smoothScroll);


    public int findPageAt(int x, float y);
    public float getZoom();

    public int getColumnCount();

    public RenditionLayout getRenditionLayout();

    public boolean applySettings(EpubSettings.BorderStyle frameStyle, EpubSettings.Theme theme, String baseUrl, Display display, String cachePath);
    public boolean isLoading();
    public void prepare();

}
