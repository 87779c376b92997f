package com.mitabex.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.EpubCFI;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationTarget;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.SearchHit;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.PageSpread;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionSpread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EPUB 컨트롤러. EpubView 인터페이스의 구현체.
 * 페이지 계산, 미디어 오버레이, 좌우 페이지 전환 등을 제어한다.
 */
@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored"})
class EpubController implements EpubView, ReaderView.Listener, PageCalculator.Marker, SearchLoader.SearchListener, PageSnapshotLoader.SnapshotListener
{
    // Platform context used for resources, the placeholder WebView and MediaPlayer data sources;
    // destroy sets it to null, so nothing may use it after destroy.
    private Context context;
    // Library database that supplied the book; every navigation and overlay state change saves the
    // reading position through it, keyed by the book and package database ids.
    EpubLibraryDatabase packageLoader;
    private FrameLayout container;
    private FrameLayout sideContainer;
    // Off-screen page view that receives the next spread. When it finishes loading, onViewSwapped
    // exchanges it with currentView, so the two references keep trading places.
    private ReaderView nextView;
    // Preview view created by applySettings. While it is non-null, goPrevious, goNext, scrollBy,
    // canGoBack, goToPage, goToCfi and goToAnchor refuse to navigate.
    private ReaderView thumbnailView;
    // Older preview kept while a replacement loads; onViewSwapped or setAutoPlay removes and
    // destroys it.
    private ReaderView previousThumbnailView;
    // Global page number of the current spread, recomputed by notifyPageUpdate and returned by
    // getPage.
    private int currentPage;
    // Page number reported as the left page; getColumnCount returns it. In notifyPageUpdate it is
    // either a global page number or an unconverted frame index of zero or below.
    private int leftPage;
    // Page number reported as the right page; getRightColumnCount returns it, computed the same
    // way as leftPage.
    private int rightPage;
    // Persistent reading position. It is restored in the constructor, updated before each
    // navigation and after each view swap, and canGoBack navigates back to it.
    NavigationTarget pageState = new NavigationTarget();
    // Set by onLayoutChanged so that the next onPagesCalculated rebuilds the spreads and jumps to
    // the saved position again; cleared only when that jump is taken.
    private boolean jumpPending = false;
    // Display width, height, key and directory handed to pagination.load on open and on every view
    // swap; applySettings overwrites all four with the preview's values.
    int viewWidth = 0;
    int viewHeight = 0;
    String viewKey = "";
    String viewDirectory = "";
    // Set first in destroy; the posted PageUpdateAction and PreparseTask callbacks check it
    // because they can run after the controller was destroyed.
    private boolean destroyed;
    ReaderView currentView;
    // 1x1 placeholder WebView added to the container in open; the first call to onViewSwapped
    // removes and destroys it.
    private WebView webView;
    private boolean thumbnailShowing;
    private boolean thumbnailInitialized;
    private boolean opened;
    // Gates the timed-text listener and the clip-end polling messages, both used only on API 17
    // and above.
    static final boolean isAtLeastApi17 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    // Base view state shared by all navigation. Callers copy it with the ViewState copy
    // constructor before setting progress, cfi or fragment, so per-request values do not leak back
    // into it.
    private ViewState viewState = new ViewState();
    private EpubBook epubBook;
    private PackageDocument packageDocument;
    Map<String, PackageDocument.Manifest.ManifestItem2> itemsById;
    private List<PackageDocument.Spine.SpineItem2> spineItems;
    // Spreads in reading order. Each entry's index is set to the list size before it is committed,
    // so index always equals its position in the list, which getSpreadBefore and getSpreadAfter
    // rely on.
    private List<ReaderView.HitResult> spreads;
    private PageCalculator pagination;
    private SearchLoader animator;
    EpubView.ViewListener listener;
    EpubContentServer provider;
    private PageSnapshotLoader thumbnailManager;
    private MediaOverlayHandler mediaHandler;
    // Media overlay state: player, current par and fragment, left and right overlay items, and the
    // errorCount generation counter compared by MediaOverlayHandler.
    MediaOverlayPlayer mediaOverlayState;
    // Last spread requested by goNext or goPrevious, or by navigateToSpread in SHOW_THUMBNAIL
    // mode. While the thumbnail shows, page turns step from its index instead of the current
    // spread, and layout changes use it to decide whether spreads must be rebuilt.
    private ReaderView.HitResult thumbnailTarget;
    private EpubSettings settings;


    /**
     * 컨트롤러 생성. 패키지 도큐먼트를 읽고 자원 경로를 풀어 둔다.
     *
     * @throws EpubException.EpubParseException    not parsed epub
     * @throws EpubException.EpubProviderException invalid provider
     * @throws EpubException.EpubSettingException  invalid setting value
     */
    public EpubController(Context context, String packageFilePath, EpubProvider provider, EpubSettings settings) throws EpubException.EpubParseException, EpubException.EpubProviderException, EpubException.EpubSettingException
    {
        this.context = context;
        // The provider must be the content server type, because setPublication, isLocalUrl and
        // stripBaseUrl are called through EpubContentServer; any other implementation is rejected
        // before any state is built.
        if (!(provider instanceof EpubContentServer))
        {
            throw new EpubException.EpubProviderException("invalid provider instance.");
        }

        this.provider = (EpubContentServer) provider;
        // getLibrary is cast to EpubLibraryDatabase; a library of another type fails here with a
        // ClassCastException rather than a provider exception.
        this.packageLoader = (EpubLibraryDatabase) provider.getLibrary();
        this.epubBook = packageLoader.getEpub(packageFilePath);
        // A null book from the library means the package could not be parsed, and construction
        // stops with a parse exception.
        if (this.epubBook == null)
        {
            throw new EpubException.EpubParseException("epub not parsed.");
        }

        this.packageDocument = this.epubBook.getPackageDocument();
        this.itemsById = this.packageDocument.getManifest().getItems();
        this.spineItems = this.packageDocument.getSpine().getItems();
        this.provider.setPublication(this.epubBook);

        // A null settings object is replaced by defaults, which normalizeSettings then checks like
        // any caller-supplied settings.
        if (settings == null)
        {
            settings = new EpubSettings();
        }

        this.settings = settings;
        // Must run before any setting is read below: it rejects DEFAULT direction and AUTO spreads
        // and fills or clamps the other values, and it may throw a setting exception.
        normalizeSettings(settings);

        this.mediaOverlayState = new MediaOverlayPlayer(provider, this);
        // The skippability data from the library is handed to the overlay player before any
        // overlay document is loaded.
        this.mediaOverlayState.epubTypes = this.packageLoader.getSkippability();

        // Restores the last saved reading position for this package so that canGoBack can return
        // to it after open.
        this.pageState.restore(this.packageLoader.getReadingState(this.packageDocument.getDbId()));

        // The configuration orientation is stored in pageWidth, which calculateSpreads later
        // passes to each spine item's updateSpread.
        this.viewState.pageWidth = context.getResources().getConfiguration().orientation;
        // The border style is cloned so that later changes to settings.border do not alter the
        // view state; updateSettings compares new borders against this copy.
        this.viewState.themeSettings = (EpubSettings.BorderStyle) settings.border.clone();
        this.viewState.layoutSettings = settings.theme;
        // With annotations enabled, the first value of each listed meta entry is copied into the
        // settings, active-class into activeClassName and playback-active-class into startHref.
        if (settings.enableAnnotations && this.packageDocument.getMetadata().getMetaEntries().get("media:active-class").size() > 0)
        {
            settings.activeClassName = this.packageDocument.getMetadata().getMetaEntries().get("media:active-class").get(0).getValue();
        }
        if (settings.enableAnnotations && this.packageDocument.getMetadata().getMetaEntries().get("media:playback-active-class").size() > 0)
        {
            settings.startHref = this.packageDocument.getMetadata().getMetaEntries().get("media:playback-active-class").get(0).getValue();
        }

        // Every manifest item gets its resolved URL. Items that name a media overlay are also
        // indexed by path in itemsByHref, whose size decides below whether overlays are enabled.
        for (String key : this.itemsById.keySet())
        {
            PackageDocument.Manifest.ManifestItem2 item = this.itemsById.get(key);
            item.setResolvedUrl(provider.resolvePath(item.getHref()));
            if (!TextUtils2.isEmpty(item.getMediaOverlay()))
            {
                this.mediaOverlayState.itemsByHref.put(item.getPath(), item);
            }
        }

        // Navigation points with a non-empty href get resolved URLs as well; a book without a
        // navigation document skips this step.
        NavigationDocument navDocument = this.packageDocument.getNavigationDocument();
        if (navDocument != null)
        {
            for (String groupKey : navDocument.getNavLists().keySet())
            {
                NavigationDocument.NavigationList list = navDocument.getNavLists().get(groupKey);
                for (NavigationDocument.NavigationList.NavigationPoint2 point : list.getEntries())
                {
                    if (!TextUtils2.isEmpty(point.getHref()))
                    {
                        point.setResolvedUrl(provider.resolvePath(point.getHref()));
                    }
                }
            }
        }

        // Overlays are enabled only when autoPlayMedia is set and at least one manifest item has
        // an overlay. Otherwise ready stays false and mediaHandler stays null, and every overlay
        // method returns at its ready check.
        if (settings.autoPlayMedia && this.mediaOverlayState.itemsByHref.size() > 0)
        {
            this.mediaOverlayState.ready = true;
            this.mediaHandler = new MediaOverlayHandler(this);
        }
    }

    /**
     * 열려있지 않으면 에러를 알리고 true 를 돌려준다.
     */
    private boolean checkOpened()
    {
        // The result is inverted: true means the book is not open, so callers write "if
        // (checkOpened()) return". Each failed check also sends an error to the listener.
        if (!opened) notifyError(new EpubException("epub is not opened."));
        return !opened;
    }

    /**
     * 현재 페이지 번호를 계산하고 레이아웃 변경 상태를 알린다.
     */
    private void notifyPageUpdate()
    {
        // Without a current spread, nothing is reported.
        ReaderView.HitResult hit = this.currentView.getCurrentSpread();
        if (hit == null) return;

        // While pagination is not calculating, page numbers are unknown, so the listener gets -1
        // for all three numbers but still receives the layout.
        if (!this.pagination.isCalculating())
        {
            if (this.listener != null)
            {
                this.listener.onLayoutChanged(this, -1, -1, -1, hit.getLayout());
            }
            return;
        }

        // Reflowable spread holding two items: the current page is the first item's offset at
        // progress 1.0. The page on the leading side equals it, and the other side gets the last
        // item's offset at progress 0.0, so in LTR leftPage is currentPage and rightPage is the
        // last item's start.
        if (hit.isReflowable() && hit.hasBoth())
        {
            this.currentPage = this.pagination.computeOffset(hit.getFirstItem().getIndex(), 1.0f);
            this.leftPage = this.viewState.isLeftToRight() ? this.currentPage : this.pagination.computeOffset(hit.getLastItem().getIndex(), 0.0f);
            this.rightPage = this.viewState.isRightToLeft() ? this.currentPage : this.pagination.computeOffset(hit.getLastItem().getIndex(), 0.0f);
        }
        else
        {
            // Otherwise the primary item's offset is taken at the view's progress, or at 1.0 for
            // pre-paginated content. The top and bottom frame indices become global page numbers
            // only when positive; zero or below is reported as is.
            this.currentPage = this.pagination.computeOffset(hit.getPrimaryItem().getIndex(), (hit.isPrePaginated()) ? 1.0f : this.currentView.getReaderState().progress);
            this.leftPage = this.currentView.getTopFrameIndex();
            if (this.leftPage > 0) this.leftPage = this.pagination.computeOffsetForPage(this.currentView.getSecondaryPage().getIndex(), this.leftPage);
            this.rightPage = this.currentView.getBottomFrameIndex();
            if (this.rightPage > 0) this.rightPage = this.pagination.computeOffsetForPage(this.currentView.getPrimaryPage().getIndex(), this.rightPage);
        }

        if (this.listener != null)
        {
            this.listener.onLayoutChanged(this, this.currentPage, this.leftPage, this.rightPage, hit.getLayout());
        }
    }

    /**
     * 미디어 오버레이를 멈춘다
     */
    private void pauseMediaOverlay()
    {
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // stoppable is what isMediaPlaying and toggleMediaOverlay read, so clearing it marks
        // playback as stopped.
        this.mediaOverlayState.stoppable = false;
        // Raising errorCount invalidates any pending MediaOverlayHandler message, since the
        // handler drops messages whose stored count differs.
        this.mediaOverlayState.errorCount++;
        this.pageState.mediaPlaying = false;
        // The stopped state is persisted with the reading position so that it survives a restart.
        this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);

        // The player is paused only when a par is selected and the player is actually playing.
        if (this.mediaOverlayState.currentPar != null && this.mediaOverlayState.player.isPlaying())
        {
            this.mediaOverlayState.player.pause();
        }
        this.currentView.playMedia();
        if (this.listener != null)
        {
            this.listener.onRefreshed(this);
        }
    }

    /**
     * 미디어 오버레이 시작. 재생할 fragment 가 없으면 다음 미디어 오버레이가 있는 스파인으로 이동한다.
     */
    final void playMediaOverlay()
    {
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // Marks playback as running and invalidates older polling messages before starting a new
        // clip.
        this.mediaOverlayState.stoppable = true;
        this.mediaOverlayState.errorCount++;
        this.pageState.mediaPlaying = true;
        this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);

        // With no fragment selected there is nothing to play on this spread. The loop scans
        // forward from the spine item after the current primary item for the first one whose
        // manifest item has a media overlay and navigates there; the view swap then calls
        // setupMediaOverlay for it. Example: primary index 3 of 5 items with no overlay on item 4:
        // the next check sees 4 + 1 >= 5 and playback is paused.
        if (this.mediaOverlayState.currentFragment == null)
        {
            int index = this.currentView.getCurrentSpread().getPrimaryItem().getIndex();
            PackageDocument.Spine.SpineItem2 item;
            while (true)
            {
                item = null;
                if (index + 1 >= this.spineItems.size())
                {
                    pauseMediaOverlay();
                    return;
                }
                item = this.spineItems.get(index + 1);
                if (item == null) return;
                if (item.getManifestItem().getMediaOverlay() != null) break;
                ++index;
            }
            goToAnchor(item.getManifestItem().getResolvedUrl());
            return;
        }

        // The player starts only when the current par has an audio child; a text-only par is still
        // highlighted below.
        if (this.mediaOverlayState.currentPar != null && this.mediaOverlayState.currentPar.getElementsByTagName("audio").getLength() > 0)
        {
            this.mediaOverlayState.player.start();
            // On API 17 and above, a clip-end check is posted with the current errorCount, delayed
            // by lastPosition minus seekPosition. Example: clipBegin parsed as 1500 and clipEnd as
            // 4000 gives a delay of 2500, after which the handler polls every 10 until the player
            // position reaches clipEnd.
            if (EpubController.isAtLeastApi17)
            {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = this.mediaOverlayState.errorCount;

                this.mediaHandler.sendMessageDelayed(msg, this.mediaOverlayState.lastPosition - this.mediaOverlayState.seekPosition);
            }
        }

        // The fragment is highlighted in the overlay item on the side chosen by onLeft.
        this.currentView.playMediaOverlay((this.mediaOverlayState.onLeft) ? this.mediaOverlayState.leftMediaItem : this.mediaOverlayState.rightMediaItem, this.mediaOverlayState.currentFragment);
        // Saves the fragment and its spine index as the reading position so that reopening resumes
        // at this par.
        updateMediaState();
        if (this.listener != null)
        {
            this.listener.onDrawn(this);
        }
    }

    /**
     * 스파인 항목들을 한페이지 또는 두페이지 스프레드로 배치하고 결과를 스파인에 반영한다.
     */
    private void calculateSpreads()
    {
        // A spine direction other than DEFAULT wins; otherwise the settings direction is used,
        // which normalizeSettings guarantees is not DEFAULT.
        this.viewState.progressionDirection = (this.packageDocument.getSpine().getPageProgressionDirection() == PageProgressionDirection.DEFAULT) ?
                this.settings.progressionDirection : this.packageDocument.getSpine().getPageProgressionDirection();
        // Spreads are rebuilt from scratch, and every linear item receives a new spread index
        // through commitSpread.
        this.spreads = new ArrayList<>();
        ReaderView.HitResult currentSpread = null;

        // 첫 번째 선형 항목이 고정 레이아웃이면 시작 방향의 반대쪽에 배치한다.
        for (int i = 0, n = this.spineItems.size(); i < n; i++)
        {
            // Only the first linear item is examined; the loop breaks after it whether or not its
            // spread was changed. The change is written into the spine item, so later runs see
            // LEFT or RIGHT instead of AUTO.
            PackageDocument.Spine.SpineItem2 first = this.spineItems.get(i);
            if (!first.isLinear()) continue;
            if (first.isPrePaginated() && first.getPageSpread() == PageSpread.AUTO && !this.settings.debugMode)
            {
                first.setPageSpread(this.viewState.isLeftToRight() ? PageSpread.RIGHT : PageSpread.LEFT);
            }
            break;
        }

        for (int i = 0, n = this.spineItems.size(); i < n; i++)
        {
            PackageDocument.Spine.SpineItem2 spine = this.spineItems.get(i);
            spine.getManifestItem();
            // updateSpread runs for every item, non-linear ones included, before they are skipped:
            // pre-paginated items use defaultSpread, all others use the spread setting.
            spine.updateSpread(this.viewState.pageWidth, (spine.isPrePaginated()) ? this.settings.defaultSpread : this.settings.spread);
            if (!spine.isLinear()) continue;

            // A new spread is started lazily, and its index is the current list size so that it
            // matches its position once committed.
            if (currentSpread == null)
            {
                currentSpread = new ReaderView.HitResult();
                currentSpread.index = this.spreads.size();
            }

            // 스프레드가 허용되지 않으면 지정된 쪽에 단독으로 배치함.
            boolean leftTrigger = false, rightTrigger = false, trigger = false, forceNewPage = false;
            if (!spine.isSpreadEnabled())
            {
                // An explicit LEFT or RIGHT gets a spread of its own on that side; without one,
                // the item takes the left slot in RTL and the right slot otherwise.
                if (spine.getPageSpread() == PageSpread.LEFT)
                {
                    leftTrigger = true;
                    forceNewPage = trigger = true;
                }
                else if (spine.getPageSpread() == PageSpread.RIGHT)
                {
                    rightTrigger = forceNewPage = trigger = true;
                }
                else
                {
                    if (this.viewState.isRightToLeft())
                    {
                        leftTrigger = true;
                    }
                    else
                    {
                        rightTrigger = true;
                    }
                    forceNewPage = trigger = true;
                }
            }

            // 리플로우 항목은 페이지 계산 결과에 따라 시작/끝 페이지를 이웃 스프레드에 배치함.
            if (!trigger && spine.isReflowable())
            {
                if (spine.matchesDirection(this.viewState.progressionDirection))
                {
                    // Page-level splitting is possible only after open with pagination running.
                    // During the first calculateSpreads in open, opened is still false, so each
                    // reflowable item takes the branch below and gets a spread of its own.
                    if (this.opened && this.pagination != null && this.pagination.isCalculating())
                    {
                        if (!this.viewState.isRightToLeft())
                        {
                            if (currentSpread.left == null)
                            {
                                // LTR with an empty left slot. An even offset starts the item in
                                // the left slot and closes the spread only if it has more than one
                                // page. An odd offset puts the previous spine item in the left
                                // slot and this item on the right. Example: offset 3 and 5 pages
                                // gives the spread [previous | item], then forceNewPage commits it
                                // and the item also opens the next spread on the left, which
                                // closes at once because 5 > 2.
                                if (spine.getOffset() % 2 == 0)
                                {
                                    leftTrigger = true;
                                    trigger = (spine.getPageCount() > 1);
                                }
                                else
                                {
                                    currentSpread.left = this.spineItems.get(i - 1);
                                    leftTrigger = forceNewPage = (spine.getPageCount() > 1);
                                    rightTrigger = !leftTrigger;
                                    if (leftTrigger) currentSpread.right = spine;
                                    trigger = (spine.getPageCount() > 2);
                                }
                            }
                            else
                            {
                                // The left slot is already taken: a multi-page item fills the
                                // right slot, forces the commit and continues on the left of a
                                // fresh spread, while a one-page item simply takes the right slot.
                                leftTrigger = forceNewPage = (spine.getPageCount() > 1);
                                rightTrigger = !leftTrigger;
                                if (leftTrigger) currentSpread.right = spine;
                                trigger = (spine.getPageCount() > 2);
                            }
                        }
                        else
                        {
                            // RTL mirror of the case above, with the roles of the left and right
                            // slots swapped.
                            if (currentSpread.right == null)
                            {
                                if (spine.getOffset() % 2 == 0)
                                {
                                    rightTrigger = true;
                                    trigger = (spine.getPageCount() > 1);
                                }
                                else
                                {
                                    currentSpread.right = this.spineItems.get(i - 1);
                                    leftTrigger = (spine.getPageCount() <= 1);
                                    rightTrigger = forceNewPage = !leftTrigger;
                                    if (rightTrigger) currentSpread.left = spine;
                                    trigger = (spine.getPageCount() > 2);
                                }
                            }
                            else
                            {
                                leftTrigger = (spine.getPageCount() <= 1);
                                rightTrigger = forceNewPage = !leftTrigger;
                                if (rightTrigger) currentSpread.left = spine;
                                trigger = (spine.getPageCount() > 2);
                            }
                        }
                    }
                    else
                    {
                        // Without page offsets, the item takes a spread of its own, on the left in
                        // RTL and on the right otherwise.
                        forceNewPage = true;
                        trigger = true;
                        if (this.viewState.isRightToLeft())
                        {
                            leftTrigger = true;
                        }
                        else
                        {
                            rightTrigger = true;
                        }
                    }
                }
                else
                {
                    // An item whose direction does not match the reading direction fills both
                    // slots of a fresh spread and closes it.
                    forceNewPage = leftTrigger = rightTrigger = trigger = true;
                }
            }

            // 고정 레이아웃 항목은 빈 슬롯에 배정하고, 슬롯이 차 있으면 새 스프레드를 시작함.
            boolean placeLeft;
            if (!trigger && !spine.isReflowable())
            {
                // Pre-paginated items honour an explicit side. AUTO takes the first free slot in
                // reading order: left first in LTR, right first in RTL.
                switch (spine.getPageSpread())
                {
                    case LEFT:
                        leftTrigger = true;
                        break;
                    case RIGHT:
                        rightTrigger = true;
                        break;
                    default:
                        if (!viewState.isRightToLeft())
                        {
                            leftTrigger = (currentSpread.left == null);
                            rightTrigger = !leftTrigger;
                        }
                        else
                        {
                            rightTrigger = (currentSpread.right == null);
                            leftTrigger = !rightTrigger;
                        }
                        break;
                }

                // If the chosen slot is already taken, the current spread is committed and the
                // item starts a new one.
                if ((leftTrigger && currentSpread.left != null) || (rightTrigger && currentSpread.right != null))
                {
                    forceNewPage = true;
                }

                placeLeft = leftTrigger;
                // The slot is free. If the other slot is empty the item stays; if it is filled and
                // the item would come before it in reading order, a new spread is forced. Example:
                // LTR with right = A, then an item marked LEFT: forceNewPage = leftTrigger = true,
                // so [ - | A ] is committed and the item opens the next spread on the left.
                if (!forceNewPage)
                {
                    if ((leftTrigger ? currentSpread.right : currentSpread.left) == null)
                    {
                        forceNewPage = false;
                    }
                    else
                    {
                        forceNewPage = this.viewState.isRightToLeft() ? rightTrigger : leftTrigger;
                    }
                }
            }
            else
            {
                placeLeft = leftTrigger;
            }

            // An empty spread is never committed, so a forced break on a fresh spread just reuses
            // it.
            if (forceNewPage && !currentSpread.isEmpty())
            {
                commitSpread(currentSpread);
                currentSpread = new ReaderView.HitResult();
                currentSpread.index = this.spreads.size();
            }

            // Only empty slots are filled: the left slot follows placeLeft, which always equals
            // leftTrigger, and the right slot follows rightTrigger.
            if (currentSpread.left == null)
            {
                currentSpread.left = placeLeft ? spine : null;
            }
            if (currentSpread.right == null)
            {
                currentSpread.right = rightTrigger ? spine : null;
            }

            // 스프레드 페이지를 닫는 경우.
            if (trigger || currentSpread.hasBoth())
            {
                commitSpread(currentSpread);
                currentSpread = null;
            }
        }

        // A trailing spread with only one slot filled is committed so that the last item still has
        // a spread index.
        if (currentSpread != null) commitSpread(currentSpread);
    }

    /**
     * 미디어 오버레이의 현재 위치를 읽기 상태로 저장한다.
     */
    private void updateMediaState()
    {
        // reset clears the previous position before only the fragment and the spine index of the
        // active overlay item are stored, so any earlier progress or cfi is dropped from the saved
        // state.
        this.pageState.reset();
        this.pageState.fragment = this.mediaOverlayState.currentFragment;
        this.pageState.spineIndex = ((this.mediaOverlayState.onLeft) ? this.mediaOverlayState.leftMediaItem : this.mediaOverlayState.rightMediaItem).getIndex();
        this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);
    }

    /**
     * 현재 스프레드의 좌/우 페이지에 대한 미디어 오버레이 항목을 설정하고 로딩을 시작한다.
     */
    private void setupMediaOverlay()
    {
        Analytics.log("mediaOverlay", "setupMediaOverlay");
        // Runs after every view swap, but does nothing unless the book is open and overlays are
        // enabled.
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;
        if (this.mediaOverlayState.player != null && this.mediaOverlayState.player.isPlaying())
        {
            this.mediaOverlayState.player.pause();
        }

        // Invalidates any clip-end poll from the previous spread before playback is rebuilt.
        this.mediaOverlayState.errorCount++;
        // targetPar is non-null only when updateMediaOverlayOffset navigated to reach an
        // off-screen fragment, so playback resumes from that par after the swap; otherwise
        // currentPar becomes null and is chosen again later.
        this.mediaOverlayState.currentPar = this.mediaOverlayState.targetPar;
        this.currentView.playMedia();
        this.mediaOverlayState.reset();

        // Each side of the new spread is used only when its spine item names a media overlay;
        // leftItem and rightItem are the overlay manifest items looked up by that id.
        if (currentView.getCurrentSpread().left != null && !TextUtils2.isEmpty(currentView.getCurrentSpread().left.getManifestItem().getMediaOverlay()))
        {
            this.mediaOverlayState.hasLeft = true;
            this.mediaOverlayState.leftMediaItem = currentView.getCurrentSpread().left;
            this.mediaOverlayState.leftItem = itemsById.get(this.mediaOverlayState.leftMediaItem.getManifestItem().getMediaOverlay());
        }
        if (currentView.getCurrentSpread().right != null && !TextUtils2.isEmpty(currentView.getCurrentSpread().right.getManifestItem().getMediaOverlay()))
        {
            this.mediaOverlayState.hasRight = true;
            this.mediaOverlayState.rightMediaItem = currentView.getCurrentSpread().right;
            this.mediaOverlayState.rightItem = itemsById.get(this.mediaOverlayState.rightMediaItem.getManifestItem().getMediaOverlay());
        }

        // A spread with no overlay on either side stops playback and clears the overlay state.
        if (!this.mediaOverlayState.hasLeft && !this.mediaOverlayState.hasRight)
        {
            this.mediaOverlayState.currentFragment = null;
            pauseMediaOverlay();
            this.mediaOverlayState.reset();
            return;
        }

        // Each side passes its resolved overlay URL, or null when that side has none, to
        // SaveStateTask, which runs asynchronously.
        String left = null, right = null;
        if (this.mediaOverlayState.leftItem != null) left = this.mediaOverlayState.leftItem.getResolvedUrl();
        if (this.mediaOverlayState.rightItem != null) right = this.mediaOverlayState.rightItem.getResolvedUrl();
        new SaveStateTask(this, left, right).executeTask(false, new Void[0]);
    }

    /**
     * 현재 par 요소의 audio 에서 재생할 자원과 clip 구간을 지정하고 플레이어를 준비한다.
     */
    final void setupMediaOverlayOffset()
    {
        Analytics.log("mediaOverlay", "setupMediaOverlayCurrentOffset");
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // A new clip setup invalidates any pending clip-end poll.
        this.mediaOverlayState.errorCount++;
        // Without a par, one is chosen by findParToPlay in the last search direction stored in
        // searching.
        if (this.mediaOverlayState.currentPar == null)
        {
            mediaOverlayState.currentPar = mediaOverlayState.findParToPlay(null, mediaOverlayState.searching, false, true);
        }
        NodeList audios = mediaOverlayState.currentPar.getElementsByTagName("audio");
        if (audios.getLength() > 0)
        {
            Element audio = (Element) audios.item(0);
            // The audio src is resolved against the path of the overlay item on the active side,
            // normalized, then mapped through the provider, so the same file always yields the
            // same string.
            String src = provider.resolvePath(TextUtils2.normalizePath(TextUtils2.resolvePath((this.mediaOverlayState.onLeft ? mediaOverlayState.leftItem : mediaOverlayState.rightItem).getPath(), TextUtils2.getAttribute(audio, "src"))));
            // A source equal to the previous one clears ended so that the existing player is
            // reused; a new source sets ended, which forces a new player.
            if (src.equals(mediaOverlayState.currentSource) && this.mediaOverlayState.currentSource != null)
            {
                this.mediaOverlayState.ended = false;
            }
            else
            {
                this.mediaOverlayState.currentSource = src;
                this.mediaOverlayState.ended = true;
            }
            // paused is also set when the subtitle item differs from the active overlay item, and
            // setupMediaPlayer rebuilds the player whenever paused or ended is set.
            if (this.mediaOverlayState.ended || this.mediaOverlayState.subtitleItem != ((this.mediaOverlayState.onLeft) ? mediaOverlayState.leftItem : mediaOverlayState.rightItem))
            {
                this.mediaOverlayState.paused = true;
            }
            else
            {
                this.mediaOverlayState.paused = false;
            }
            // A missing or unparsable clipBegin (parsed as -1) starts playback at 0; clipEnd is
            // stored as parsed, with no default.
            this.mediaOverlayState.seekPosition = TextUtils2.parseClockValue(TextUtils2.getAttribute(audio, "clipBegin"));
            if (this.mediaOverlayState.seekPosition == -1) this.mediaOverlayState.seekPosition = 0;
            this.mediaOverlayState.lastPosition = TextUtils2.parseClockValue(TextUtils2.getAttribute(audio, "clipEnd"));
        }

        // Reached even for a par without audio, in which case the source and clip fields from the
        // previous par are left unchanged.
        setupMediaPlayer();
    }

    /**
     * 자원이 바뀐 경우 새 플레이어를 준비하고, 같은 자원이면 기존 플레이어로 구간 이동한다.
     */
    @SuppressLint("NewApi")
    private void setupMediaPlayer()
    {
        Analytics.log("mediaOverlay", "setupMediaPlayer");
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // A new player is built when the source changed, the subtitle item changed, or no player
        // exists yet; the old one is released first.
        if (this.mediaOverlayState.ended || this.mediaOverlayState.paused || this.mediaOverlayState.player == null)
        {
            this.mediaOverlayState.releasePlayer();
            this.mediaOverlayState.player = new MediaPlayer();
            this.mediaOverlayState.player.reset();
            this.mediaOverlayState.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try
            {
                // A failed data source clears the source. Preparation is skipped when there is no
                // source.
                this.mediaOverlayState.player.setDataSource(context, Uri.parse(this.mediaOverlayState.currentSource));
            }
            catch (Exception ignored)
            {
                this.mediaOverlayState.currentSource = null;
            }
            // The prepared, seek, buffering and timed-text listeners are built with this
            // controller and receive the new player's callbacks.
            this.mediaOverlayState.player.setOnPreparedListener(new MediaPreparedListener(this));
            this.mediaOverlayState.player.setOnSeekCompleteListener(new MediaSeekListener(this));
            this.mediaOverlayState.player.setOnBufferingUpdateListener(new MediaBufferingListener(this));
            if (EpubController.isAtLeastApi17)
            {
                this.mediaOverlayState.player.setOnTimedTextListener(new MediaTimedTextListener(this));
            }
            // prepareAsync is called only when a data source was set; after a failed setDataSource
            // the player is left unprepared.
            if (mediaOverlayState.currentSource != null)
            {
                this.mediaOverlayState.player.prepareAsync();
            }
        }
        else
        {
            // Same source: the running player is paused and moved to the new clip by resumeSeek,
            // and the listener is told directly that media is ready, since no preparation takes
            // place.
            if (this.mediaOverlayState.player.isPlaying())
            {
                this.mediaOverlayState.player.pause();
            }
            if (isAtLeastApi17 && this.mediaOverlayState.paused)
            {
                this.mediaOverlayState.setupSubtitles();
            }
            this.mediaOverlayState.resumeSeek();
            if (this.listener != null)
            {
                this.listener.onMediaReady(this);
            }
        }
    }

    /**
     * 패키지 로더 객체 제공.
     */
    EpubLibraryDatabase getPackageLoader()
    {
        return this.packageLoader;
    }

    /**
     * 컨테이너 뷰 객체 제공.
     */
    FrameLayout getContainer()
    {
        return this.container;
    }

    /**
     * 패키지 도큐먼트 객체 제공.
     */
    PackageDocument getPackageDocument()
    {
        return this.packageDocument;
    }

    /**
     * 페이지 뷰 상태 객체 제공.
     */
    ViewState getViewState()
    {
        return this.viewState;
    }

    /**
     * API 설정 객체 제공.
     */
    EpubSettings getSettings()
    {
        return this.settings;
    }

    /**
     * 현재 보이고 있는 페이지 뷰 제공.
     */
    ReaderView getCurrentView()
    {
        return this.currentView;
    }

    /**
     * 현재 페이지 상태 객체 제공.
     */
    public NavigationTarget getPageState()
    {
        return this.pageState;
    }

    /**
     * Side Container 객체 제공.
     */
    FrameLayout getSideContainer()
    {
        return this.sideContainer;
    }

    public boolean isCurrentViewBusy()
    {
        // Reports whether the current page view has a tap scroll in progress.
        return this.currentView.hasTapScroll();
    }

    /**
     * 페이지 계산 여부 확인.
     */
    public boolean isPaginationEnabled()
    {
        // False before open and after destroy, when pagination is null.
        return this.pagination != null && this.pagination.isCalculating();
    }

    /**
     * 썸네일 표시 상태 확인.
     */
    boolean isThumbnailShowing()
    {
        return thumbnailShowing;
    }

    /**
     * 레이아웃 변경 알림. 이동 대상 스프레드가 리플로우이면 스프레드를 다시 계산하고 저장된 위치로 이동한다.
     */
    public void onLayoutChanged()
    {
        if (!opened) return;

        // Only a reflowable target in the reading direction depends on page offsets. jumpPending
        // makes the next onPagesCalculated rebuild the spreads and jump again, since the offsets
        // may still change.
        if (thumbnailTarget != null && thumbnailTarget.isReflowable() && thumbnailTarget.getPrimaryItem().matchesDirection(viewState.progressionDirection))
        {
            jumpPending = true;
            calculateSpreads();
            canGoBack();
        }

        // The listener receives onMediaEnded on every layout change of an open book, whether or
        // not the spreads were rebuilt.
        if (listener != null) listener.onMediaEnded(this);
    }

    /**
     * 웹페이지 로드 완료
     */
    public void onPageLoaded()
    {
        if (!opened) return;

        if (listener != null) listener.onLoaded(this);
    }

    public void onContentReady()
    {
        if (!opened) return;

        if (listener != null)
        {
            listener.onMediaStarted(this);
        }
    }

    public void onPageRendered()
    {
        if (listener != null)
        {
            listener.onReset(this);
        }
    }

    /**
     * epub 컨트롤러를 완료한다.
     */
    @Override
    public void destroy()
    {
        // destroyed is set first so that posted actions and background callbacks that run later
        // see it.
        this.destroyed = true;
        this.context = null;

        // Helpers and views are destroyed before the container is emptied, and each field is set
        // to null so that a second destroy call skips it.
        if (this.pagination != null)
        {
            this.pagination.release();
            this.pagination = null;
        }

        if (this.animator != null)
        {
            this.animator.destroy();
            this.animator = null;
        }

        if (this.thumbnailManager != null)
        {
            this.thumbnailManager.destroy();
            this.thumbnailManager = null;
        }

        if (this.currentView != null)
        {
            this.currentView.destroy();
            this.currentView = null;
        }

        if (this.nextView != null)
        {
            this.nextView.destroy();
            this.nextView = null;
        }

        if (this.thumbnailView != null)
        {
            this.thumbnailView.destroy();
            this.thumbnailView = null;
        }

        if (this.previousThumbnailView != null)
        {
            this.previousThumbnailView.destroy();
            this.previousThumbnailView = null;
        }

        if (this.mediaOverlayState != null)
        {
            this.mediaOverlayState.dispose();
            this.mediaOverlayState = null;
        }

        // Releases whatever PageWebView holds under this controller's hashCode.
        PageWebView.releaseOwner(hashCode());

        this.sideContainer = null;

        this.settings = null;
        this.listener = null;
        // Clearing opened makes the posted actions and the overlay handler ignore any message that
        // arrives afterwards.
        this.opened = false;
        this.thumbnailInitialized = false;

        this.packageLoader = null;

        if (this.container != null)
        {
            this.container.removeAllViews();
            this.container = null;
        }

        if (this.webView != null)
        {
            this.webView.destroy();
            this.webView = null;
        }

        this.epubBook = null;
        this.packageDocument = null;
        this.itemsById = null;
        this.spineItems = null;
        this.spreads = null;

        System.gc();
    }

    /**
     * 현재 페이지 번호 확인. 열려있지 않으면 0.
     */
    @Override
    public int getPage()
    {
        // Returns 0 instead of the page number when the book is not open; the same pattern gives
        // LTR, 0 or -1 in the getters below.
        return (checkOpened()) ? 0 : this.currentPage;
    }

    /**
     * 문서 컨텐츠를 가져온다.
     */
    @Override
    public EpubBook getContent()
    {
        return this.epubBook;
    }

    /**
     * 진행 방향을 가져온다.
     */
    @Override
    public PageProgressionDirection getProgressionDirection()
    {
        // LTR is returned before open; afterwards, the direction chosen in calculateSpreads.
        return (checkOpened()) ? PageProgressionDirection.LTR : this.viewState.progressionDirection;
    }

    @Override
    public void refresh()
    {
        if (this.currentView == null) return;

        // Forwards to stopMedia on the current page view; does nothing before open.
        this.currentView.stopMedia();
    }

    @Override
    public int getColumnCount()
    {
        // Returns leftPage as computed by notifyPageUpdate, which is -1 while pagination is not
        // calculating.
        return (checkOpened()) ? 0 : this.leftPage;
    }

    /**
     * 본문 내 미디어 (오디오 및 비디오) 일시 중지.
     */
    @Override
    public void pauseMedia()
    {
        if (checkOpened()) return;

        // Disables the web views of both page views; the preview view is not affected.
        if (this.nextView != null) this.nextView.setWebViewsEnabled(false);
        if (this.currentView != null) this.currentView.setWebViewsEnabled(false);
    }

    /**
     * 현재 레이아웃 타입을 가져온다.
     */
    @Override
    public RenditionLayout getRenditionLayout()
    {
        if (checkOpened()) return RenditionLayout.REFLOWABLE;
        ReaderView.HitResult hit = this.currentView.getCurrentSpread();
        // With no current spread the layout is reported as reflowable.
        return (hit == null) ? RenditionLayout.REFLOWABLE : hit.getLayout();
    }

    /**
     * 텍스트 선택 초기화.
     */
    @Override
    public void clearSelection()
    {
        if (checkOpened()) return;

        this.currentView.clearSelection();
    }

    @Override
    public void restoreState()
    {
        // Pauses the web views of both page views; views that do not exist yet are skipped.
        if (this.currentView != null) this.currentView.pauseWebViews();
        if (this.nextView != null) this.nextView.pauseWebViews();
    }

    /**
     * 전체 페이지 수. 열려있지 않으면 0.
     */
    @Override
    public int getTotalPageCount()
    {
        // pagination is created in open before opened can become true, so it is non-null here.
        return (checkOpened()) ? 0 : this.pagination.getTotalPageCount();
    }

    /**
     * 왼쪽으로 이동. 진행 방향에 따라서 이전/다음 동작이 달라진다.
     */
    public boolean goLeft()
    {
        if (checkOpened()) return false;
        // In RTL the left side is the next page, so goNext is used; LTR and every other direction
        // use goPrevious.
        switch (this.viewState.progressionDirection)
        {
            case RTL:
                return goNext();
            default:
                return goPrevious();
        }
    }

    /**
     * 이전 페이지로 이동.
     */
    public boolean goPrevious()
    {
        if (checkOpened()) return false;
        // A preview blocks page turns until setAutoPlay or a view swap removes it.
        if (this.thumbnailView != null) return false;

        // A page turn before the current view has loaded returns false without notifying the
        // listener.
        if (this.currentView.isLoaded())
        {
            ReaderView.HitResult previous, current;

            current = this.currentView.getCurrentSpread();
            // While the thumbnail shows, the step is taken from thumbnailTarget rather than from
            // the spread on screen, so repeated taps keep moving past a target that has not been
            // shown yet.
            previous = getSpreadBefore((isThumbnailShowing()) ? thumbnailTarget.index : current.index);
            Analytics.log("THUMBNAIL_DISPLAY", "MANAGER_TO_PREV : isThumbnailShowing : " + isThumbnailShowing());
            ViewState viewState = new ViewState(this.viewState);
            // For reflowable spreads holding two items, the target progress lands near the end:
            // more than two pages gives (n - 2) / n, for example 10 pages gives 0.8. A one-page
            // first item before a single-item spread of m > 1 pages gives (m - 1) / m, for example
            // m = 4 gives 0.75. Everything else gives 1.0.
            if (current.isReflowable())
            {
                PackageDocument.Spine.SpineItem2 page = current.getFirstItem();
                if (page != null)
                {
                    if (page.getPageCount() > 2)
                    {
                        viewState.progress = (float) (page.getPageCount() - 2) / page.getPageCount();
                    }
                    else
                    {
                        if (page.getPageCount() == 1 && previous != null && !previous.hasBoth() && previous.getPrimaryItem().getPageCount() > 1)
                        {
                            viewState.progress = (float) (previous.getPrimaryItem().getPageCount() - 1) / previous.getPrimaryItem().getPageCount();
                        }
                        else
                        {
                            viewState.progress = 1.0f;
                        }
                    }
                }
                else
                {
                    // For a single-item reflowable spread, if the view still has an earlier page
                    // in the same item, the step stays in this spread: computeProgress moves back
                    // by the view's getCurrentPage value and the target becomes the current
                    // spread.
                    viewState.progress = this.currentView.getReaderState().progress;
                    if (hasPreviousSpread(this.currentView))
                    {
                        viewState.progress = PageCalculator.computeProgress(viewState.progress, this.currentView.getPageCount(), this.currentView.getCurrentPage() * -1);
                        previous = current;
                    }
                    else
                    {
                        if (previous != null && !previous.hasBoth() && previous.getPrimaryItem().getPageCount() > 1 && this.currentView.getCurrentPage() > 1)
                        {
                            viewState.progress = (float) (previous.getPrimaryItem().getPageCount() - 1) / previous.getPrimaryItem().getPageCount();
                        }
                        else
                        {
                            viewState.progress = 1.0f;
                        }
                    }
                }
            }
            // Reason 1 means there is nothing before the first spread; reason 2 is used by goNext
            // and 0 means the target could not be resolved.
            if (previous == null)
            {
                notifyNavigationFailed(1);
                return false;
            }

            viewState.spineIndex = previous.getPrimaryItem().getIndex();
            thumbnailTarget = previous;
            Analytics.log("THUMBNAIL_DISPLAY", "target : " + previous.index);
            // The position is saved before the listener is asked, so it is persisted even when
            // onMediaEvent then cancels the page turn.
            this.pageState.update(viewState);
            this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);

            if (this.listener != null && this.listener.onMediaEvent(this, previous.getPrimaryItem(), viewState)) return false;

            // A page turn inside the same reflowable spread reloads the current view in place; any
            // other target loads into nextView and appears only after onViewSwapped.
            if (current.getLayout() == RenditionLayout.REFLOWABLE && previous == current)
            {
                showSpread(this.currentView, previous, viewState, false);
            }
            else
            {
                showSpread(this.nextView, previous, viewState, false);
            }

            return true;
        }

        return false;
    }

    /**
     * 오른쪽으로 이동. 진행 방향에 따라서 이전/다음 동작이 달라진다.
     */
    public boolean goRight()
    {
        if (checkOpened()) return false;
        switch (this.viewState.progressionDirection)
        {
            case RTL:
                return goPrevious();
            default:
                return goNext();
        }
    }

    /**
     * 썸네일 모드 종료 이벤트.
     */
    void notifyThumbnailClosed()
    {
        if (this.listener != null)
        {
            // Sends onAttached to the listener when thumbnail mode ends.
            this.listener.onAttached(this);
        }
    }

    /**
     * 플랫폼 컨텍스트 접근자.
     */
    Context getContext2()
    {
        return this.context;
    }

    /**
     * 주어진 스프레드 인덱스의 이전 스프레드를 제공.
     */
    private ReaderView.HitResult getSpreadBefore(int index)
    {
        // Index 0 or below has no previous spread.
        if (index < 1) return null;
        return this.spreads.get(index - 1);
    }

    /**
     * 주어진 스파인의 진행률 위치로 이동.
     */
    @Override
    public boolean scrollBy(int index, float magnitude)
    {
        if (checkOpened()) return false;
        if (thumbnailView != null) return false;

        // findSpreadAt clamps the index and falls back to the nearest linear item, so only an
        // empty spine or a spine with no linear item fails here.
        PackageDocument.Spine.SpineItem2 linear = findSpreadAt(index);
        if (linear == null)
        {
            notifyNavigationFailed(0);
            return false;
        }

        ViewState viewState = new ViewState(this.viewState);
        // The magnitude is used unchanged as progress within the chosen item.
        viewState.progress = magnitude;
        return navigateToSpread(linear, viewState);
    }

    /**
     * 미리보기 뷰에서 스크립트를 실행한다.
     */
    @Override
    public void highlightText(String annotNotation)
    {
        if (checkOpened()) return;
        if (annotNotation == null) return;

        // The script runs only in the preview view; without a preview the call does nothing.
        if (this.thumbnailView != null)
        {
            this.thumbnailView.evaluateScript(annotNotation);
        }
    }

    /**
     * 저장된 페이지 상태로 이동.
     */
    @Override
    public boolean canGoBack()
    {
        if (checkOpened()) return false;
        if (this.thumbnailView != null) return false;

        // Navigates to the saved pageState; its spineIndex goes through findSpreadAt, so a stale
        // index still lands on the nearest linear item.
        PackageDocument.Spine.SpineItem2 linear = findSpreadAt(this.pageState.spineIndex);
        if (linear == null)
        {
            notifyNavigationFailed(0);
            return false;
        }

        ViewState viewState = new ViewState(this.viewState);
        // Copying pageState into the view state carries its saved progress, fragment or cfi into
        // this navigation.
        viewState.update(this.pageState);
        return navigateToSpread(linear, viewState);
    }

    /**
     * 외부 링크를 리스너에 전달한다.
     */
    public void openExternalLink(String href)
    {
        // Passes the href with the flag set to true, the same way goToAnchor reports non-local
        // links.
        listener.onHrefClicked(this, href, true);
    }

    @Override
    public int getRightColumnCount()
    {
        return (checkOpened()) ? 0 : this.rightPage;
    }

    @Override
    public void resumeView()
    {
        if (this.currentView == null) return;

        // Forwards to resumeView on the current page view; does nothing before open.
        this.currentView.resumeView();
    }

    /**
     * 다음 페이지로 이동.
     */
    @Override
    public boolean goNext()
    {
        if (checkOpened()) return false;
        if (this.thumbnailView != null) return false;

        if (this.currentView.isLoaded())
        {
            ReaderView.HitResult next, current;

            current = this.currentView.getCurrentSpread();
            next = getSpreadAfter((isThumbnailShowing()) ? thumbnailTarget.index : current.index);
            Analytics.log("THUMBNAIL_DISPLAY", "MANAGER_TO_NEXT : isThumbnailShowing : " + isThumbnailShowing());
            ViewState viewState = new ViewState(this.viewState);
            // For reflowable spreads holding two items, the next spread starts at 2 / n of the
            // last item, for example 10 pages gives 0.2, or at 0 for a one-page item.
            if (current.isReflowable())
            {
                PackageDocument.Spine.SpineItem2 page = current.getLastItem();
                if (page != null)
                {
                    if (page.getPageCount() > 1)
                    {
                        viewState.progress = 2.0f / page.getPageCount();
                    }
                    else
                    {
                        viewState.progress = 0.0f;
                    }
                }
                else
                {
                    // For a single-item reflowable spread with pages left in the same item,
                    // computeProgress moves forward by the view's getCurrentPage value and the
                    // current spread stays the target; otherwise the next spread opens at its
                    // start.
                    viewState.progress = this.currentView.getReaderState().progress;
                    if (hasNextSpread(this.currentView))
                    {
                        viewState.progress = PageCalculator.computeProgress(viewState.progress, this.currentView.getPageCount(), this.currentView.getCurrentPage());
                        next = current;
                    }
                    else
                    {
                        viewState.progress = 0.0f;
                    }
                }
            }
            // Reason 2 means there is nothing after the last spread.
            if (next == null)
            {
                notifyNavigationFailed(2);
                return false;
            }

            viewState.spineIndex = next.getPrimaryItem().getIndex();
            thumbnailTarget = next;
            Analytics.log("THUMBNAIL_DISPLAY", "target : " + next.index);
            // As in goPrevious, the position is saved before the listener can cancel the page turn
            // through onMediaEvent.
            this.pageState.update(viewState);
            this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);

            if (this.listener != null && this.listener.onMediaEvent(this, next.getPrimaryItem(), viewState)) return false;

            if (current.getLayout() == RenditionLayout.REFLOWABLE && next == current)
            {
                showSpread(this.currentView, next, viewState, false);
            }
            else
            {
                showSpread(this.nextView, next, viewState, false);
            }

            return true;
        }

        return false;
    }

    /**
     * 현재 스파인 내 진행률. 고정 레이아웃이면 1.
     */
    @Override
    public float getProgress()
    {
        if (checkOpened()) return 0.0f;
        ReaderView.HitResult hit = this.currentView.getCurrentSpread();
        if (hit == null) return 0.0f;
        // Pre-paginated spreads always report progress 1.0, since they are not split into pages.
        if (hit.getLayout() == RenditionLayout.PRE_PAGINATED) return 1.0f;
        return this.currentView.getReaderState().progress;
    }

    /**
     * 미디어 오버레이 재생 여부.
     */
    @Override
    public boolean isMediaPlaying()
    {
        if (checkOpened()) return false;
        // stoppable is true while playback was started by playMediaOverlay and not yet stopped.
        return this.mediaOverlayState.stoppable;
    }

    @Override
    public void resetView()
    {
        if (checkOpened()) return;

        if (this.currentView != null)
        {
            // Forwards to resumeMedia on the current page view.
            this.currentView.resumeMedia();
        }
    }

    @Override
    public boolean canScroll()
    {
        if (checkOpened()) return false;
        // True only when a current view exists and reports fullscreen.
        return this.currentView != null && this.currentView.isFullscreen();
    }

    @Override
    public void closeFullscreen()
    {
        // Forwards to scheduleRefresh on the current page view.
        if (this.currentView != null) this.currentView.scheduleRefresh();
    }

    @Override
    public void suspendView()
    {
        if (this.currentView == null) return;

        // Forwards to pauseMedia on the current page view.
        this.currentView.pauseMedia();
    }

    /**
     * 이동 실패를 알린다.
     */
    private void notifyNavigationFailed(int reason)
    {
        // Failures are not reported before open, and the listener is optional.
        if (!opened) return;

        if (this.listener != null)
        {
            this.listener.onNavigationFailed(this, reason);
        }
    }

    /**
     * 뷰를 구성하고 문서를 연다. 이전 버전으로 분석된 문서는 백그라운드에서 다시 분석한다.
     */
    @Override
    public boolean open(FrameLayout container, FrameLayout sideContainer, EpubView.ViewListener listener, String key, Display display, String directory)
    {
        // A null container is reported to the listener and leaves the controller unopened.
        if (container == null)
        {
            notifyError(new EpubException("epubView is null"));
            return false;
        }

        this.container = container;
        this.sideContainer = sideContainer;
        if (sideContainer != null)
        {
            // The side container starts hidden; nothing in this controller shows it again.
            sideContainer.setVisibility(View.INVISIBLE);
        }
        this.listener = listener;

        // Both page views are created and added here; from now on they only trade roles in
        // onViewSwapped.
        this.currentView = new ReaderView(this);
        container.addView(this.currentView);
        this.nextView = new ReaderView(this);
        container.addView(this.nextView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // On KitKat and above, a blank hardware-layer WebView of 1x1 pixels is added; the
            // first view swap removes it.
            this.webView = new WebView(this.context);
            this.webView.loadUrl("about:blank");
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Analytics.log("LAYTER_TYPE_CHANGED", "PreventDeadlock : LAYER_TYPE_HARDWARE");
            container.addView(this.webView, new FrameLayout.LayoutParams(1, 1));
        }
        else
        {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The display size becomes the view size used for pagination until applySettings replaces
        // it.
        Point size = new Point();
        display.getSize(size);

        this.viewKey = key;
        this.viewWidth = size.x;
        this.viewHeight = size.y;
        this.viewDirectory = directory;

        // Pagination is loaded before calculateSpreads. Because opened is still false here, this
        // first layout gives every reflowable item a spread of its own; onPagesCalculated rebuilds
        // it once page offsets exist.
        this.pagination = new PageCalculator(this);
        this.viewState.pageHeight = this.settings.viewportWidth;
        this.viewState.pageIndex = this.settings.viewportHeight;
        this.pagination.load(this.viewState, key, size.x, size.y, this.context, directory);
        calculateSpreads();
        // The search loader and the snapshot loader are created only after the first layout
        // exists.
        this.animator = new SearchLoader(this);
        this.thumbnailManager = new PageSnapshotLoader(this);

        // Books stored with a database version below 6 are opened only after PreparseTask
        // finishes, so until then calls guarded by checkOpened report that the book is not open.
        if (this.epubBook.getDbVersion() < 6)
        {
            new PreparseTask(this).executeTask(false, new Void[0]);
        }
        else
        {
            this.opened = true;
            if (listener != null)
            {
                listener.onPageLoadStarted(this);
            }
        }
        return true;
    }

    /**
     * 주어진 스프레드 인덱스의 다음 스프레드를 제공.
     */
    private ReaderView.HitResult getSpreadAfter(int index)
    {
        // The last spread and any later index have no next spread.
        if (index >= this.spreads.size() - 1) return null;
        return this.spreads.get(index + 1);
    }

    /**
     * 스파인의 스냅샷 파일 경로. 없으면 null.
     */
    public String getThumbnailPath(int index)
    {
        if (checkOpened()) return null;

        // A path is returned only when the spine item's page state is 1 and the snapshot file
        // exists on disk; otherwise null.
        if (this.spineItems.get(index).getPageState() == 1 && new File(this.thumbnailManager.snapshotPath(index)).exists())
        {
            return this.thumbnailManager.snapshotPath(index);
        }
        return null;
    }

    /**
     * 같은 스파인 안에서 이전 페이지가 남아있는지 확인.
     */
    private boolean hasPreviousSpread(ReaderView view)
    {
        boolean result = false;
        // Pre-paginated spreads never have an earlier page inside the same spine item.
        if (view.isLoaded() && view.getCurrentSpread().getLayout() != RenditionLayout.PRE_PAGINATED)
        {
            if (this.pagination.isCalculating())
            {
                // page is the view's one-based page number minus one. When getCurrentPage is above
                // 1, more than one earlier page is required; otherwise one is enough. Example: on
                // page 2, page is 1, so the answer is true when getCurrentPage is 1 and false when
                // it is 2.
                int page = PageCalculator.toPageNumber(view.getReaderState().progress, view.getPageCount()) - 1;
                if (view.getCurrentPage() > 1)
                {
                    return page > 1;
                }
                return page >= 1;
            }
            // Without pagination the one-page rule is used whatever getCurrentPage returns.
            if (PageCalculator.toPageNumber(view.getReaderState().progress, view.getPageCount()) - 1 >= 1)
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 주어진 인덱스 이하의 가장 가까운 선형 스파인, 없으면 이후의 첫 선형 스파인을 제공.
     */
    private PackageDocument.Spine.SpineItem2 findSpreadAt(int index)
    {
        // An empty spine has no spread to show.
        if (this.spineItems.size() == 0) return null;

        // Out-of-range indexes are clamped, so -5 becomes 0 and an index past the end becomes the
        // last item.
        if (index < 0)
        {
            index = 0;
        }
        else if (index >= this.spineItems.size())
        {
            index = this.spineItems.size() - 1;
        }

        // The closest linear item at or before the index wins. Example: [non-linear, linear,
        // non-linear] with index 2 returns item 1.
        for (int i = index; i >= 0; i--)
        {
            PackageDocument.Spine.SpineItem2 spine = this.spineItems.get(i);
            if (spine.isLinear()) return spine;
        }

        // Reached only when every item up to the index is non-linear; the search then moves
        // forward to the first linear item after it, or returns null when there is none.
        PackageDocument.Spine.SpineItem2 spine;
        do
        {
            index++;
            if (index >= this.spineItems.size()) return null;
            spine = this.spineItems.get(index);
        }
        while (!spine.isLinear());
        return spine;
    }

    /**
     * 링크 선택으로 인한 이동. epubcfi 와 fragment 를 처리하고, 외부 링크는 리스너에 전달한다.
     */
    @Override
    public boolean goToAnchor(String href)
    {
        if (checkOpened()) return false;

        // A preview or an empty href makes the call return false without any listener callback.
        if (this.thumbnailView == null && !TextUtils2.isEmpty(href))
        {
            String path;
            // A bare "#epubcfi(" anchor is prefixed with the package path so that the CFI branch
            // below recognizes it; any other bare fragment is resolved against the current primary
            // item's path.
            if (href.startsWith("#"))
            {
                if (href.startsWith("#epubcfi("))
                {
                    path = this.packageDocument.getFullPath() + href;
                }
                else if (this.currentView.getCurrentSpread() != null)
                {
                    path = this.currentView.getCurrentSpread().getPrimaryItem().getManifestItem().getPath() + href;
                }
                else
                {
                    path = null;
                }
            }
            else
            {
                // Non-local links are handed to the listener with the flag set to true and never
                // navigated.
                if (!this.provider.isLocalUrl(href))
                {
                    if (this.listener != null)
                    {
                        this.listener.onHrefClicked(this, href, true);
                    }
                    return false;
                }
                path = this.provider.stripBaseUrl(href);
                try
                {
                    // Percent-escapes are decoded, and a "+" stays itself. If decoding fails, the path stays encoded.
                    path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
                }
                catch (Exception ignored)
                {
                }
            }

            if (TextUtils2.isEmpty(path)) return false;

            EpubCFI cfi;
            // Only paths that contain the package path are treated as CFIs. The text after the
            // last "#epubcfi(", minus the "#", is parsed; a parse failure falls through to
            // ordinary spine matching, and a missing marker returns false.
            if (path.contains(this.packageDocument.getFullPath()))
            {
                int lastIndexOf = path.lastIndexOf("#epubcfi(");
                if (lastIndexOf < 0) return false;
                try
                {
                    cfi = new EpubCFI(path.substring(lastIndexOf + 1));
                }
                catch (EpubCFI.EpubCFIException e)
                {
                    cfi = null;
                }
            }
            else
            {
                cfi = null;
            }

            if (cfi != null)
            {
                // A CFI that matches no spine item maps through findSpreadNear to index 0, that is
                // the first linear item.
                PackageDocument.Spine.SpineItem2 linear = findSpreadNear(findSpineByCfi(cfi));
                if (linear == null) return false;

                ViewState viewState = new ViewState(this.viewState);
                viewState.cfi = cfi;
                viewState.highlightCfi = true;
                return navigateToSpread(linear, viewState);
            }

            // The first spine item in spine order whose manifest path occurs in the path wins, so
            // this is a substring match, not an exact one.
            for (PackageDocument.Spine.SpineItem2 spine : this.spineItems)
            {
                if (path.contains(spine.getManifestItem().getPath()))
                {
                    // Non-linear targets are reported with the flag set to false and not
                    // navigated.
                    if (!spine.isLinear())
                    {
                        if (this.listener != null)
                        {
                            this.listener.onHrefClicked(this, href, false);
                        }
                        return false;
                    }

                    ViewState viewState = new ViewState(this.viewState);
                    int lastIndexOf = path.lastIndexOf("#");
                    // The fragment is the text after the last "#", but only when that "#" is not
                    // the first character.
                    viewState.fragment = lastIndexOf > 0 ? path.substring(lastIndexOf + 1) : null;
                    return navigateToSpread(spine, viewState);
                }
            }

            // A local path that matches no spine item is still handed to the listener.
            if (this.listener != null)
            {
                this.listener.onHrefClicked(this, href, this.provider.isLocalUrl(href));
            }
        }

        return false;
    }

    /**
     * 미디어 오버레이 재생/정지 전환.
     */
    @Override
    public void toggleMediaOverlay()
    {
        if (checkOpened()) return;
        if (!this.mediaOverlayState.ready) return;

        // Switches between pausing and playing according to stoppable; with overlays disabled,
        // nothing happens.
        if (this.mediaOverlayState.stoppable)
        {
            pauseMediaOverlay();
        }
        else
        {
            playMediaOverlay();
        }
    }

    public void onRelayoutRequested(ReaderView view)
    {
        if (!opened) return;

        // The page update is posted to the view's queue, so it runs after the current layout pass
        // and is skipped if the controller is destroyed or closed meanwhile.
        view.post(new PageUpdateAction(this));
    }

    public void onTextSelectionChanged(int[] camera, final int activeIndex)
    {
        if (!opened) return;

        if (this.listener != null)
        {
            // Only activeIndex is forwarded, as onScrollRequested; the camera array is not used.
            this.listener.onScrollRequested(this, activeIndex);
        }
    }

    /**
     * 같은 스파인 안에서 다음 페이지가 남아있는지 확인.
     */
    private boolean hasNextSpread(ReaderView view)
    {
        boolean result = false;
        // Pre-paginated spreads never have a later page inside the same spine item.
        if (view.isLoaded() && view.getCurrentSpread().getLayout() != RenditionLayout.PRE_PAGINATED)
        {
            if (this.pagination.isCalculating())
            {
                // page is the current one-based page plus the view's getCurrentPage value; a later
                // page exists while it stays below the page count when getCurrentPage is above 1,
                // or at most equals it otherwise. Example: 10 pages, page 8 and getCurrentPage 2
                // give 10, which is not below 10, so the answer is false.
                int page = PageCalculator.toPageNumber(view.getReaderState().progress, view.getPageCount()) + view.getCurrentPage();
                if (view.getCurrentPage() > 1)
                {
                    return page < view.getPageCount();
                }
                return page <= view.getPageCount();
            }
            if (PageCalculator.toPageNumber(view.getReaderState().progress, view.getPageCount()) + view.getCurrentPage() <= view.getPageCount())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 현재 뷰에서 선택된 텍스트를 리스너에 전달한다.
     */
    public void onTextSelected(ReaderView view, PackageDocument.Spine.SpineItem2 linear, JSONObject message)
    {
        // Selections from the preview or from the off-screen view are ignored; only the current
        // view reports to the listener.
        if (opened && view == this.currentView)
        {
            String selectedText = message.optString("selectedText");
            if (this.listener != null)
            {
                this.listener.onTextSelected(this, selectedText);
            }
        }
    }

    @Override
    public void injectScript(String script)
    {
        if (this.currentView == null) return;

        // The script is passed to startTts on the current page view.
        this.currentView.startTts(script);
    }

    /**
     * 전체 페이지 번호로 이동.
     */
    @Override
    public boolean goToPage(int page)
    {
        if (checkOpened()) return false;
        if (this.thumbnailView != null) return false;

        // The spine item holding the global page is found by pagination, then moved to the nearest
        // linear item.
        PackageDocument.Spine.SpineItem2 linear = findSpreadNear(this.pagination.findSpineItemAt(page));
        if (linear == null)
        {
            notifyNavigationFailed(0);
            return false;
        }

        ViewState viewState = new ViewState(this.viewState);
        // Progress within the item is the page's distance from the item's start offset. Example:
        // offset 20, 10 pages, page 23 gives 0.3.
        viewState.progress = (float) (page - linear.getOffset()) / linear.getPageCount();
        return navigateToSpread(linear, viewState);
    }

    /**
     * 현재 스프레드의 두 번째 페이지 스파인 인덱스. 없으면 -1.
     */
    @Override
    public int getSecondPageIndex()
    {
        if (checkOpened()) return -1;

        ReaderView.HitResult hit = this.currentView.getCurrentSpread();
        // Reports the item in the right slot regardless of direction, or -1 for a spread without
        // one.
        if (hit != null && hit.right != null)
        {
            return hit.right.getIndex();
        }
        return -1;
    }

    /**
     * CFI 위치로 이동.
     */
    @Override
    public boolean goToCfi(EpubCFI tCfi, boolean continues)
    {
        if (checkOpened()) return false;
        if (this.thumbnailView != null) return false;
        if (tCfi == null) return false;

        // A CFI that matches no spine item falls back to the first linear item.
        PackageDocument.Spine.SpineItem2 linear = findSpreadNear(findSpineByCfi(tCfi));
        if (linear == null)
        {
            notifyNavigationFailed(0);
            return false;
        }

        ViewState viewState = new ViewState(this.viewState);
        viewState.cfi = tCfi;
        // The target is highlighted only when continues is set.
        if (continues)
        {
            viewState.highlightCfi = (viewState.cfi != null);
        }

        return navigateToSpread(linear, viewState);
    }

    /**
     * 주어진 페이지의 목차 항목.
     */
    @Override
    public NavigationDocument.NavigationList.NavigationPoint2 getNavPoint(int page)
    {
        if (checkOpened()) return null;

        // Looks up the navigation entry for the page through pagination.
        return this.pagination.findNavigationItem(page);
    }

    /**
     * 썸네일 상태 설정.
     */
    void setThumbnailShowing(boolean showing)
    {
        this.thumbnailShowing = showing;
    }

    public void onAnnotationLongPressed(ReaderView view, EpubAnnotation annotation, final Rect viewport, final EpubSettings.ViewDirection div)
    {
        if (!opened) return;

        final ReaderView target = view;
        final EpubAnnotation annot = annotation;
        // The long press is handled later through a posted AnnotationLongPressAction.
        target.post(new AnnotationLongPressAction(this, annot, viewport, div));
    }

    /**
     * 본문 미디어 상태 변경. 정지되면 미디어 오버레이도 멈추고, 끝나면 다음 구간을 재생한다.
     */
    public void onMediaStateChanged(ReaderView view, PackageDocument.Spine.SpineItem2 linear, JSONObject action)
    {
        if (!opened) return;

        // "play" needs no action; "pause" stops the overlay, and "ended" moves to the next par and
        // starts it; any other state is ignored.
        if (!"play".equals(action.optString("state")))
        {
            if ("pause".equals(action.optString("state")))
            {
                pauseMediaOverlay();
            }
            else if ("ended".equals(action.optString("state")))
            {
                updateMediaOverlayOffset(true, false);
                playMediaOverlay();
            }
        }
    }

    /**
     * 주어진 스파인 항목을 포함하는 스프레드로 이동한다.
     */
    private boolean navigateToSpread(PackageDocument.Spine.SpineItem2 linear, ViewState viewState)
    {
        if (linear == null)
        {
            notifyNavigationFailed(0);
            return false;
        }

        // The target is saved as the reading position before the listener may cancel it through
        // onMediaEvent.
        viewState.spineIndex = linear.getIndex();
        this.pageState.update(viewState);
        this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);

        if (this.listener != null && this.listener.onMediaEvent(this, linear, viewState)) return false;

        if (this.spreads != null && this.spreads.size() > 0)
        {
            // The item's recorded spread index is the default target; commitSpread leaves a split
            // reflowable item with the index of the last spread that held it.
            ReaderView.HitResult spread = this.spreads.get(linear.getSpreadIndex());
            if (linear.isReflowable() && linear.matchesDirection(this.viewState.progressionDirection))
            {
                // The requested page inside the item is truncated. Example: 10 pages at progress
                // 0.35 gives page 3.
                int page = (int) (((float) linear.getPageCount()) * viewState.progress);
                List<ReaderView.HitResult> matches = new ArrayList<>();
                // Up to three spreads containing the item are collected in reading order, since a
                // split reflowable item can appear in more than one.
                for (ReaderView.HitResult result : this.spreads)
                {
                    if (result.left != null && result.left == linear)
                    {
                        matches.add(result);
                    }
                    else if (result.right != null && result.right == linear)
                    {
                        matches.add(result);
                    }
                    if (matches.size() >= 3)
                    {
                        break;
                    }
                }
                // An item listed in no spread returns false without notifying the listener.
                if (matches.size() <= 0) return false;
                float progress = 0;
                for (ReaderView.HitResult result : matches)
                {
                    spread = result;
                    // A spread holding two items is chosen with progress 1 only when page is 1 and
                    // the item is its last item; otherwise the loop moves on, and the last spread
                    // examined stays the target.
                    if (result.hasBoth())
                    {
                        if (page == 1 && result.getLastItem() == linear)
                        {
                            progress = 1;
                            break;
                        }
                    }
                    else
                    {
                        // In a two-page view, when start page plus page is even, progress steps
                        // back one page so the view begins on an aligned page. Example: start page
                        // 2, 10 pages, page 4 gives 6, so progress becomes 0.3. An odd sum (or a
                        // single-page view) keeps the requested progress.
                        progress = (linear.isSpreadEnabled() && (linear.getOffset() + page) % 2 == 0) ? ((float) (page - 1) / linear.getPageCount()) : viewState.progress;
                        // Only a request for the item's final page keeps searching, so that a
                        // later spread holding that page can be chosen.
                        if (page != linear.getPageCount())
                        {
                            break;
                        }
                    }
                }

                viewState.progress = progress;
            }

            // In SHOW_THUMBNAIL mode the chosen spread becomes the target that later page turns
            // step from.
            if (this.settings.loadingMode == EpubSettings.LoadingMode.SHOW_THUMBNAIL)
            {
                thumbnailTarget = spread;
            }
            // Navigation always loads into nextView with reload set; the spread appears when
            // onViewSwapped runs.
            showSpread(nextView, spread, viewState, true);
            return true;
        }

        return false;
    }

    public void onAnnotationsLoaded(int groupCnt, final int childCnt, List<SearchHit> sender)
    {
        if (!opened) return;

        if (this.listener != null)
        {
            // Forwards the group and child counts and the hits as onPagesRendered.
            this.listener.onPagesRendered(this, groupCnt, childCnt, sender);
        }
    }

    public void updateHighlight(int[] nameIds, int activeIndex)
    {
        if (!opened) return;

        // The spine item's page count is taken from the array at the same index, then the listener
        // receives onPageSelected for that index.
        this.spineItems.get(activeIndex).setPageCount(nameIds[activeIndex]);
        if (this.listener != null)
        {
            this.listener.onPageSelected(this, activeIndex);
        }
    }

    public void onViewReset(ReaderView view)
    {
        if (this.listener != null)
        {
            // Sends onCleared to the listener.
            this.listener.onCleared();
        }
    }

    /**
     * 현재 par 의 다음(또는 이전) par 를 찾아 재생 위치를 옮긴다.
     * 현재 스파인에 없으면 미디어 오버레이가 있는 이웃 스파인으로 이동한다.
     */
    void updateMediaOverlayOffset(boolean direction, boolean exact)
    {
        Analytics.log("mediaOverlay", "updateMediaOverlayCurrentOffset");
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // With no par selected there is nothing to move from, so playback stops.
        if (this.mediaOverlayState.currentPar == null)
        {
            pauseMediaOverlay();
            return;
        }

        // The clip is paused while the next par is found; the player must already exist, which a
        // selected par implies after setupMediaOverlayOffset.
        this.mediaOverlayState.player.pause();
        this.currentView.playMedia();

        // direction true searches forward and false backward; searching keeps the last direction
        // for setupMediaOverlayOffset.
        Element match = this.mediaOverlayState.findParToPlay(this.mediaOverlayState.currentPar, direction, exact, false);
        this.mediaOverlayState.searching = direction;

        if (match == null)
        {
            // No par is left in the current overlay document, so neighbouring spine items are
            // scanned in the search direction for one with an overlay. Going back from index 0
            // stops silently; going forward past the last item reports onResumed and stops
            // playback.
            int index = ((this.mediaOverlayState.onLeft) ? this.mediaOverlayState.leftMediaItem : this.mediaOverlayState.rightMediaItem).getIndex();
            PackageDocument.Spine.SpineItem2 linear = null;
            boolean match2 = false;
            while (!match2)
            {
                if (!direction && index == 0)
                {
                    return;
                }
                if (direction && index + 1 >= this.spineItems.size())
                {
                    if (this.listener != null) this.listener.onResumed(this);
                    pauseMediaOverlay();
                    return;
                }

                linear = this.spineItems.get((direction) ? index + 1 : index - 1);
                if (linear.getManifestItem().getMediaOverlay() == null)
                {
                    if (direction)
                    {
                        ++index;
                    }
                    else
                    {
                        --index;
                    }
                }
                else
                {
                    match2 = true;
                }
            }

            if (linear == null) return;
            // In a pre-paginated spread, the found item may already be on the other side of the
            // same spread; the side is switched and playback starts from a par chosen with no
            // starting point, without navigating.
            if (getRenditionLayout() == RenditionLayout.PRE_PAGINATED)
            {
                boolean changePage = false;
                if (this.mediaOverlayState.leftMediaItem == linear)
                {
                    this.mediaOverlayState.onLeft = true;
                    changePage = true;
                }
                else if (this.mediaOverlayState.rightMediaItem == linear)
                {
                    this.mediaOverlayState.onLeft = false;
                    changePage = true;
                }

                if (changePage)
                {
                    this.mediaOverlayState.currentFragment = null;
                    this.mediaOverlayState.currentPar = this.mediaOverlayState.findParToPlay(null, direction, false, false);
                    if (this.mediaOverlayState.player.isPlaying())
                    {
                        this.mediaOverlayState.player.pause();
                    }

                    setupMediaOverlayOffset();
                    return;
                }
            }

            // Otherwise the view navigates to that item. Going backward, its last fragment id is
            // appended so that playback can resume at its end.
            String href = linear.getManifestItem().getPath();
            if (!direction)
            {
                int lengeth = linear.getManifestItem().getFragments().length;
                href += "#" + linear.getManifestItem().getFragments()[lengeth - 1];
            }

            // Bumping errorCount before navigating drops the pending clip-end poll.
            this.mediaOverlayState.errorCount++;
            goToAnchor(provider.resolvePath(TextUtils2.normalizePath(href)));
            return;
        }

        this.mediaOverlayState.targetPar = match;
        this.mediaOverlayState.currentPar = match;
        this.mediaOverlayState.currentFragment = match.getAttribute("namo_mo_fragment");
        // A par whose item id matches the media item on the active side belongs to the spine item
        // already shown, so playback continues here without loading a new spine item.
        if (match.getAttribute("namo_mo_item").equals(((this.mediaOverlayState.onLeft) ? this.mediaOverlayState.leftMediaItem : this.mediaOverlayState.rightMediaItem).getManifestItem().getId()))
        {
            Map<String, JSONObject> fragments = this.mediaOverlayState.fragments;
            String key;

            // 리플로우 문서에서 fragment 가 현재 화면 밖이면 해당 위치로 이동한다.
            fragment:
            if (getRenditionLayout() == RenditionLayout.REFLOWABLE)
            {
                for (String s : fragments.keySet())
                {
                    key = s;
                    if (key.equals(this.mediaOverlayState.currentFragment))
                    {
                        this.mediaOverlayState.errorCount++;
                        // Forward: a fragment page at or beyond progress * pageCount +
                        // getCurrentPage is off screen and is navigated to. Backward: a page at or
                        // below progress * pageCount - 1. Example: 20 pages, progress 0.25 and
                        // getCurrentPage 2 give thresholds of 7 forward and 4 backward.
                        if (direction && (fragments.get(key)).optInt("page") >= currentView.getReaderState().progress * currentView.getPageCount() + currentView.getCurrentPage())
                        {
                            goToAnchor(provider.resolvePath(TextUtils2.normalizePath(match.getAttribute("namo_mo_href") + "#" + this.mediaOverlayState.currentFragment)));
                            return;
                        }
                        if (!direction && (fragments.get(key)).optInt("page") <= currentView.getReaderState().progress * currentView.getPageCount() - 1.0f)
                        {
                            goToAnchor(provider.resolvePath(TextUtils2.normalizePath(match.getAttribute("namo_mo_href") + "#" + this.mediaOverlayState.currentFragment)));
                            return;
                        }
                        break fragment;
                    }
                }
            }

            this.mediaOverlayState.errorCount++;
            if (this.mediaOverlayState.player.isPlaying())
            {
                this.mediaOverlayState.player.pause();
            }
            // The clip is set up again from the matched par; targetPar is cleared first because no
            // navigation is pending.
            if (this.mediaOverlayState.fragments != null && this.mediaOverlayState.currentPar != null)
            {
                this.mediaOverlayState.targetPar = null;
                setupMediaOverlayOffset();
            }
            return;
        }

        // The par belongs to another spine item: targetPar is cleared and the view navigates to
        // the par's href and fragment, and the swap then selects a par again.
        this.mediaOverlayState.targetPar = null;
        this.mediaOverlayState.errorCount++;
        goToAnchor(provider.resolvePath(TextUtils2.normalizePath(match.getAttribute("namo_mo_href") + "#" + match.getAttribute("namo_mo_fragment"))));
    }

    /**
     * 스파인 인덱스와 진행률에 해당하는 전체 페이지 번호.
     */
    @Override
    public int findPageAt(int index, float magnitude)
    {
        // Converts a spine index and progress into a global page number through pagination.
        return (checkOpened()) ? 0 : pagination.computeOffset(index, magnitude);
    }

    /**
     * 진행 방향상 앞쪽에 놓인 현재 페이지의 스파인 인덱스.
     */
    @Override
    public int getSpineIndex()
    {
        if (checkOpened()) return 0;

        ReaderView.HitResult hit = this.currentView.getCurrentSpread();
        if (hit == null) return 0;
        // In RTL the right slot is read first and the left slot otherwise, each falling back to
        // the other slot when empty.
        PackageDocument.Spine.SpineItem2 secondary = viewState.progressionDirection == PageProgressionDirection.RTL ? (hit.right == null ? hit.left : hit.right) : (hit.left == null ? hit.right : hit.left);

        return secondary.getIndex();
    }

    @Override
    public void setTheme(EpubSettings.Theme theme)
    {
        // The theme only changes the base view state; nothing is redrawn until the next spread is
        // shown.
        this.viewState.layoutSettings = theme;
    }

    /**
     * 스타일 또는 테마가 바뀐 경우 현재 스프레드를 다시 그린다.
     */
    public boolean updateSettings(EpubSettings.BorderStyle border, EpubSettings.Theme theme)
    {
        if (checkOpened()) return false;
        if (!this.currentView.isLoaded()) return false;

        // Borders are compared by equals against the cloned copy, themes by id, so a different
        // theme object with the same id counts as unchanged.
        boolean changedBorder = (border != null && !border.equals(this.viewState.themeSettings));
        boolean changedTheme = (theme != null && theme.getId() != this.viewState.layoutSettings.getId());

        if (!changedBorder && !changedTheme) return false;
        if (changedBorder) this.viewState.themeSettings = (EpubSettings.BorderStyle) border.clone();
        if (changedTheme) this.viewState.layoutSettings = theme;

        ViewState viewState = new ViewState(this.viewState);
        viewState.update(this.currentView.getReaderState());
        // A theme-only change redraws the current view in place. A border change loads the spread
        // into nextView, and the method returns true only in that case.
        showSpread(changedBorder ? nextView : currentView, this.currentView.getCurrentSpread(), viewState, true);
        return changedBorder;
    }

    /**
     * 주어진 설정으로 현재 스프레드를 미리보기 뷰에 그린다.
     */
    @Override
    public boolean applySettings(EpubSettings.BorderStyle border, EpubSettings.Theme theme, String name, Display fragment, String frag)
    {
        if (checkOpened()) return false;
        if (border == null || theme == null) return false;
        if (!this.currentView.isLoaded()) return false;

        if (thumbnailView != null && thumbnailView.isLoaded())
        {
            // A loaded preview already showing the same border and theme id is left as is, and
            // false is returned.
            if (border.equals(this.thumbnailView.getReaderState().themeSettings) && theme.getId() == this.thumbnailView.getReaderState().layoutSettings.getId())
                return false;
        }
        else
        {
            // A preview that has not finished loading is kept as previousThumbnailView until the
            // new one loads; the new preview is inserted at index 0 of the container.
            if (thumbnailView != null) previousThumbnailView = thumbnailView;
            thumbnailView = new ReaderView(this);
            thumbnailView.setUserGestureRequired(false);
            container.addView(thumbnailView, 0);
        }

        Point size = new Point();
        fragment.getSize(size);

        // The preview's display and strings replace the stored view size, key and directory, which
        // the next pagination.load after a swap uses.
        viewKey = name;
        viewWidth = size.x;
        viewHeight = size.y;
        viewDirectory = frag;

        ViewState viewState = new ViewState(this.viewState);
        viewState.themeSettings = (EpubSettings.BorderStyle) border.clone();
        viewState.layoutSettings = theme;
        // The preview copies the current reader position so that it shows the same place with the
        // new settings.
        viewState.update(this.currentView.getReaderState());
        if (listener != null) listener.onMediaPaused(this);
        thumbnailView.showSpread(this.currentView.getCurrentSpread(), viewState, true, true);
        return true;
    }

    /**
     * 미리보기 뷰를 정리한다. 적용을 요청하면 미리보기 설정을 현재 뷰에 반영한다.
     */
    @Override
    public void setAutoPlay(boolean requiresUser)
    {
        if (checkOpened()) return;

        // The older preview is always discarded here.
        if (previousThumbnailView != null)
        {
            container.removeView(previousThumbnailView);
            previousThumbnailView.destroy();
            previousThumbnailView = null;
        }

        // The preview is kept only when requiresUser is set and updateSettings reports a border
        // change; it is then removed when nextView swaps in. In every other case it is removed
        // now.
        if (thumbnailView != null && (!requiresUser || !updateSettings(thumbnailView.getReaderState().themeSettings, thumbnailView.getReaderState().layoutSettings)))
        {
            container.removeView(thumbnailView);
            thumbnailView.destroy();
            thumbnailView = null;
        }
    }

    /**
     * 주어진 문자열로 본문 검색을 시작한다.
     */
    @Override
    public void navigateTo(String href)
    {
        if (checkOpened()) return;
        ViewState viewState = new ViewState(this.viewState);
        // The text is stored as the keyword of a copied view state and handed to the search
        // loader.
        viewState.keyword = href;
        this.animator.start(viewState);
    }

    /**
     * 페이지 뷰 로딩 완료. 다음 뷰가 준비되면 현재 뷰와 교체한다.
     */
    public void onViewSwapped(ReaderView view)
    {
        if (!opened) return;

        // The placeholder WebView created in open is removed on the first swap of any view.
        if (this.webView != null)
        {
            this.container.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }

        // A loaded preview does not replace the page views; it only drops the older preview,
        // clears touch state and notifies onDetached.
        if (view == this.thumbnailView)
        {
            if (this.previousThumbnailView != null)
            {
                this.container.removeView(this.previousThumbnailView);
                this.previousThumbnailView.destroy();
                this.previousThumbnailView = null;
            }

            this.thumbnailView.clearTouchState(true);
            this.container.postInvalidate();
            if (this.listener != null)
            {
                this.listener.onDetached(this);
            }
            return;
        }

        if (view == this.nextView)
        {
            // The loaded view's width and height are stored in pageHeight and pageIndex, which
            // pagination.load reads through viewState.
            this.viewState.pageHeight = this.nextView.getWidth();
            this.viewState.pageIndex = this.nextView.getHeight();
            if (this.thumbnailView != null)
            {
                this.container.removeView(this.thumbnailView);
                this.thumbnailView.destroy();
                this.thumbnailView = null;
            }

            // Before the swap, the outgoing view's content is cleared when the new spread is
            // pre-paginated.
            if (view.getCurrentSpread().getLayout() == RenditionLayout.PRE_PAGINATED)
            {
                this.currentView.clearContent();
            }

            this.nextView.clearTouchState(false);
            this.container.postInvalidate();

            // Swap page views.
            ReaderView swap = this.currentView;
            this.currentView = this.nextView;
            this.nextView = swap;
            // Pagination is reloaded with the swapped view state and the stored view size, key and
            // directory.
            this.pagination.load(viewState, viewKey, viewWidth, viewHeight, context, viewDirectory);

            // Snapshot generation starts once per open, on the first swap, and only when thumbnail
            // mode is ON.
            if (!this.thumbnailInitialized)
            {
                this.thumbnailInitialized = true;
                if (settings.thumbnailMode == EpubSettings.ThumbnailMode.ON)
                {
                    this.thumbnailManager.start(this.viewState);
                }
            }

            // The overlay is rebuilt for the new spread before the reading position is saved.
            setupMediaOverlay();

            // Update last position.
            this.pageState.update(this.currentView.getReaderState());
            this.packageLoader.saveReadingState(this.epubBook.getDbId(), this.packageDocument.getDbId(), this.pageState);
        }

        if (view == this.nextView || view == this.currentView)
        {
            // Page numbers are reported after swaps of nextView and after reloads of the current
            // view.
            notifyPageUpdate();
        }
    }

    /**
     * 100dp 이상 가로로 밀면 좌/우 페이지로 이동한다.
     */
    public boolean onSwipe(ReaderView view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Before open, swipes are consumed without navigating; a listener returning true from
        // onFling also consumes them.
        if (!opened) return true;
        if (this.listener != null && this.listener.onFling(this, e1, e2, velocityX, velocityY))
            return true;

        // The threshold is 100dp in pixels. Example: at density 2.0 it is 200 pixels; a swipe of
        // 250 pixels to the right calls goLeft, and -250 calls goRight.
        int scrollCheckRange = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.context.getResources().getDisplayMetrics()));
        Analytics.log("tracer", scrollCheckRange + "");
        float distX = e2.getX() - e1.getX();
        if (distX >= scrollCheckRange)
        {
            goLeft();
            return true;
        }

        if (distX <= -scrollCheckRange)
        {
            goRight();
            return true;
        }

        // Shorter swipes are not consumed.
        return false;
    }

    public void onSelectionRequested(ReaderView sender, final Rect viewport, final int top, final int left, PackageDocument.Spine.SpineItem2 linear, final String tag, Map<String, String> attributes)
    {
        if (!opened) return;

        final ReaderView target = sender;
        // The link click is handled later through a posted LinkClickAction.
        target.post(new LinkClickAction(this, attributes, tag, linear, viewport, top, left));
    }

    /**
     * 이미지 선택을 리스너에 전달한다. 상대 경로는 풀어서 전달.
     */
    public boolean handleImageLink(ReaderView view, int x, int y, PackageDocument.Spine.SpineItem2 linear, String name, Map<String, String> attribute)
    {
        if (!opened) return false;

        String src = null;
        // Only img elements are reported, and only when a listener exists. A src without "://" is
        // resolved against the spine item's manifest path; a missing src is passed as null.
        if (this.listener != null && "img".equalsIgnoreCase(name))
        {
            src = attribute.get("src");
            if (!TextUtils2.isEmpty(src) && !src.contains("://"))
            {
                src = provider.resolvePath(TextUtils2.normalizePath(TextUtils2.resolvePath(linear.getManifestItem().getPath(), src)));
            }

            return this.listener.onLinkIntercepted(this, src);
        }

        return false;
    }

    public void onAnnotationShown(ReaderView view, EpubAnnotation annotation, final Rect viewport, final EpubSettings.ViewDirection div)
    {
        if (!opened) return;

        final ReaderView target = view;
        final EpubAnnotation annot = annotation;
        // The annotation click is handled later through a posted AnnotationClickAction.
        target.post(new AnnotationClickAction(this, annot, viewport, div));
    }

    /**
     * 본문에서 선택된 fragment 부터 미디어 오버레이를 재생한다.
     */
    public boolean onMediaFragment(ReaderView view, PackageDocument.Spine.SpineItem2 linear, String fragmentId)
    {
        if (!opened) return false;
        // Touching a fragment starts playback only when the library enables touch-to-play.
        if (!this.packageLoader.isTouchToPlay()) return false;

        // The side is chosen by whether the touched item is the one in the left slot of the
        // current spread.
        if (this.currentView.getCurrentSpread().left == linear)
        {
            this.mediaOverlayState.onLeft = true;
        }
        else
        {
            this.mediaOverlayState.onLeft = false;
        }

        syncMediaOverlay(linear, fragmentId);
        // If playback was stopped it starts now; the listener can receive onDrawn from
        // playMediaOverlay and again here.
        if (!this.mediaOverlayState.stoppable)
        {
            playMediaOverlay();
            if (listener != null)
            {
                listener.onDrawn(this);
            }
        }

        return true;
    }

    /**
     * javascript 에서 요청한 함수 호출 처리.
     */
    public void onScriptCall(ReaderView view, PackageDocument.Spine.SpineItem2 linear, JSONObject message)
    {
        if (!opened) return;
        // Only changePage, changeToPrevPage and changeToNextPage are handled; other names and a
        // missing functionName are ignored.
        if (message.isNull("functionName")) return;

        String functionName = message.optString("functionName", "");
        if ("changePage".equals(functionName))
        {
            goToPage(message.optInt("page"));
        }
        else if ("changeToPrevPage".equals(functionName))
        {
            goPrevious();
        }
        else if ("changeToNextPage".equals(functionName))
        {
            goNext();
        }
    }

    /**
     * 현재 페이지 뷰의 스크롤을 알린다.
     */
    public void onScrolled(ReaderView view, float xOffset, float yOffset)
    {
        if (!opened) return;

        // Only scrolls of the current view are forwarded.
        if (view == currentView && this.listener != null)
        {
            this.listener.onScrolled(this, xOffset, yOffset);
        }
    }

    public void onAnnotationsChanged(int groupCnt, final int childCnt, List<SearchHit> sender)
    {
        if (!opened) return;

        if (this.listener != null)
        {
            // Forwards the group and child counts and the hits as onPagesLoaded.
            this.listener.onPagesLoaded(this, groupCnt, childCnt, sender);
        }
    }

    public void onPageChanged(int leftIndex, int rightIndex)
    {
        if (!opened) return;

        if (this.listener != null)
        {
            // Forwards the left and right indexes as onSpreadChanged.
            this.listener.onSpreadChanged(this, leftIndex, rightIndex);
        }
    }

    /**
     * 페이지 계산 완료. 필요하면 스프레드를 다시 계산하고 저장된 위치로 이동한다.
     */
    public void onPagesCalculated(boolean changed, boolean relayout)
    {
        if (!opened) return;

        // A relayout or a pending jump rebuilds the spreads with page offsets and returns to the
        // saved position, but only when the target is reflowable in the reading direction;
        // jumpPending stays set otherwise.
        if (relayout || jumpPending)
        {
            if (thumbnailTarget != null && thumbnailTarget.isReflowable() && thumbnailTarget.getPrimaryItem().matchesDirection(viewState.progressionDirection))
            {
                jumpPending = false;
                calculateSpreads();
                canGoBack();
            }
        }

        // Page numbers and the total count are reported after every calculation.
        notifyPageUpdate();
        if (this.listener != null)
        {
            this.listener.onPageCountChanged(this, getTotalPageCount(), changed);
        }
    }

    public void onPageMeasured(int[] pageCounts, int index)
    {
        if (!opened) return;

        if (this.listener != null)
        {
            // Only the index is forwarded; the page count array is not used.
            this.listener.onPageMeasured(this, index);
        }
    }

    /**
     * 에러를 리스너에 전달한다.
     */
    private void notifyError(EpubException e)
    {
        // Errors are dropped when no listener is attached, which is always the case before open.
        if (this.listener != null)
        {
            this.listener.onError(this, e);
        }
    }

    /**
     * 설정값 검사 및 보정.
     */
    private void normalizeSettings(EpubSettings settings) throws EpubException.EpubSettingException
    {
        // DEFAULT direction and AUTO spreads are rejected, since calculateSpreads needs a concrete
        // fallback direction and spread.
        if (settings.progressionDirection == PageProgressionDirection.DEFAULT)
        {
            throw new EpubException.EpubSettingException("PageProgressionDirection.DEFAULT is not allowed");
        }
        RenditionSpread auto = RenditionSpread.AUTO;
        if (settings.spread == auto)
        {
            throw new EpubException.EpubSettingException("RenditionSpread.AUTO is not allowed");
        }
        if (settings.defaultSpread == auto)
        {
            throw new EpubException.EpubSettingException("RenditionSpread.AUTO is not allowed");
        }
        if (settings.layoutOptions == null)
        {
            settings.layoutOptions = new EpubSettings.LayoutOptions();
        }
        if (settings.border == null)
        {
            settings.border = new EpubSettings.BorderStyle();
        }
        if (settings.theme == null)
        {
            settings.theme = new EpubSettings.DefaultTheme();
        }
        // Counts below 1 become 1. Insets are clamped, left to 0..2048 and right to 0..1536, so a
        // left inset of 3000 becomes 2048. pageCacheSize is capped at 10 with no lower bound, and
        // zoomLimit is at least 1.0.
        if (settings.columnCount <= 0)
        {
            settings.columnCount = 1;
        }
        if (settings.rowCount <= 0)
        {
            settings.rowCount = 1;
        }
        if (settings.leftInset <= 0)
        {
            settings.leftInset = 0;
        }
        if (settings.rightInset <= 0)
        {
            settings.rightInset = 0;
        }
        if (settings.leftInset > 2048)
        {
            settings.leftInset = 2048;
        }
        if (settings.rightInset > 1536)
        {
            settings.rightInset = 1536;
        }
        if (settings.pageCacheSize > 10)
        {
            settings.pageCacheSize = 10;
        }
        if (settings.zoomLimit < 1.0f)
        {
            settings.zoomLimit = 1.0f;
        }
    }

    /**
     * 스프레드를 목록에 추가하고 스파인에 스프레드 인덱스를 기록한다.
     */
    private void commitSpread(ReaderView.HitResult spread)
    {
        // Both slot items record this spread's index; an item placed in several spreads ends up
        // with the last one's index.
        if (spread.left != null)
        {
            spread.left.setSpreadIndex(spread.index);
        }
        if (spread.right != null)
        {
            spread.right.setSpreadIndex(spread.index);
        }
        this.spreads.add(spread);
    }

    private PackageDocument.Spine.SpineItem2 findSpreadNear(PackageDocument.Spine.SpineItem2 spine)
    {
        // A null spine item maps to index 0, which findSpreadAt turns into the first linear item.
        return findSpreadAt(spine == null ? 0 : spine.getIndex());
    }

    /**
     * CFI 가 가리키는 스파인 항목. 첫 간접 참조 단계의 id 지정이 다르면 해당 id 의 스파인을 찾는다.
     */
    private PackageDocument.Spine.SpineItem2 findSpineByCfi(EpubCFI cfi)
    {
        if (cfi == null) return null;

        // The first spine item whose CFI matches is the default result.
        for (PackageDocument.Spine.SpineItem2 spine : this.spineItems)
        {
            if (cfi.matchesLocation(spine.getCfi()))
            {
                PackageDocument.Spine.SpineItem2 result = spine;
                // Only the first indirect step of the base path is examined. If it carries an id
                // assertion that differs from the item's idref, the item with that idref replaces
                // it; if none has it, the default result stays.
                for (EpubCFI.CfiStep step : cfi.getBasePath().getSteps())
                {
                    if (!step.isIndirect()) continue;

                    if (step.getAssertion() != null && !step.getAssertion().equals(spine.getIdref()))
                    {
                        for (PackageDocument.Spine.SpineItem2 other : this.spineItems)
                        {
                            if (step.getAssertion().equals(other.getIdref()))
                            {
                                result = other;
                                break;
                            }
                        }
                    }
                    break;
                }
                return result;
            }
        }
        return null;
    }

    /**
     * 주어진 뷰에 스프레드를 로딩한다.
     */
    private void showSpread(ReaderView view, ReaderView.HitResult spread, ViewState viewState, boolean reload)
    {
        // Unless the mode is SHOW_CURRENT, touch state is cleared and the container redrawn before
        // a pre-paginated spread loads into nextView.
        if (this.settings.loadingMode != EpubSettings.LoadingMode.SHOW_CURRENT && view == this.nextView && spread.getLayout() == RenditionLayout.PRE_PAGINATED)
        {
            this.nextView.clearTouchState(true);
            this.container.postInvalidate();
        }
        view.showSpread(spread, viewState, reload);
    }

    private void syncMediaOverlay(PackageDocument.Spine.SpineItem2 linear, String fragmentId)
    {
        // Seeking needs an open book, enabled overlays and a non-empty fragment id.
        if (opened && this.mediaOverlayState.ready && !TextUtils2.isEmpty(fragmentId))
        {
            seekMediaOverlay(linear.getManifestItem().getId(), fragmentId);
        }
    }

    /**
     * 항목 id 와 fragment 가 일치하는 par 로 재생 위치를 옮긴다.
     */
    private void seekMediaOverlay(String itemId, String fragmentId)
    {
        if (!opened) return;
        if (!this.mediaOverlayState.ready) return;

        // Searches the par elements of the overlay document on the active side for one whose item
        // and fragment attributes both match.
        NodeList pars = (this.mediaOverlayState.onLeft ? this.mediaOverlayState.leftDocument : this.mediaOverlayState.rightDocument).getElementsByTagName("par");
        int length = pars.getLength();
        for (int i = 0; i < length; i++)
        {
            Element par = (Element) pars.item(i);
            if (itemId.equals(par.getAttribute("namo_mo_item")) && fragmentId.equals(par.getAttribute("namo_mo_fragment")))
            {
                this.mediaOverlayState.currentFragment = fragmentId;
                this.mediaOverlayState.currentPar = par;
                break;
            }
        }

        // Even without a match, the clip is set up again from the previous par after invalidating
        // pending polls.
        this.mediaOverlayState.errorCount++;
        if (this.mediaOverlayState.player.isPlaying())
        {
            this.mediaOverlayState.player.pause();
        }
        setupMediaOverlayOffset();
    }

    /**
     * 뷰 상태. 페이지 상태에 표시 설정과 진행 방향을 더한다.
     */
    static class ViewState extends NavigationTarget
    {
        /**
         * Border style and theme used to render this state.
         */
        EpubSettings.BorderStyle themeSettings;
        EpubSettings.Theme layoutSettings;
        PageProgressionDirection progressionDirection;
        /**
         * pageWidth holds the configuration orientation from the constructor; pageHeight and
         * pageIndex hold the sizes stored by open and onViewSwapped.
         */
        int pageWidth;
        int pageHeight;
        int pageIndex;

        /**
         * 빈 객체 생성.
         */
        public ViewState() {}

        /**
         * 복사 생성자.
         */
        public ViewState(ViewState state) { copyFrom(state); }

        /**
         * 현재 상태 복사.
         */
        public void copyFrom(ViewState state)
        {
            // The inherited position fields are copied through NavigationTarget.update. The border
            // and theme objects are shared, not cloned.
            super.update(state);
            this.themeSettings = state.themeSettings;
            this.layoutSettings = state.layoutSettings;
            this.progressionDirection = state.progressionDirection;
            this.pageWidth = state.pageWidth;
            this.pageHeight = state.pageHeight;
            this.pageIndex = state.pageIndex;
        }

        boolean isLeftToRight()
        {
            return this.progressionDirection == PageProgressionDirection.LTR;
        }

        boolean isRightToLeft()
        {
            return this.progressionDirection == PageProgressionDirection.RTL;
        }
    }

    /**
     * Reports the page numbers again after a view asked for a relayout.
     */
    private static class PageUpdateAction implements Runnable
    {
        final EpubController controller;

        PageUpdateAction(EpubController controller)
        {
            this.controller = controller;
        }

        @Override
        public void run()
        {
            // The posted update is dropped if the controller was destroyed or closed before it
            // ran.
            if (!controller.destroyed && controller.opened)
            {
                controller.notifyPageUpdate();
            }
        }
    }

    /**
     * 이전 버전으로 분석된 문서의 페이지 정보를 백그라운드에서 다시 만든 뒤 문서를 연다.
     */
    private static class PreparseTask extends AsyncTaskCompat<Void, Void, Void>
    {
        EpubController epub;

        PreparseTask(EpubController epub)
        {
            this.epub = epub;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Void doInBackground(Void... params)
        {
            // Work is skipped if the controller was destroyed before the task ran or lost its book
            // or library.
            if (this.epub.destroyed) return null;
            EpubBook book = this.epub.epubBook;
            EpubLibraryDatabase loader = this.epub.packageLoader;
            if (book == null || loader == null) return null;

            // Books below version 5 get their image sizes loaded and saved for each package
            // document, and every page count reset to PAGE_UNSET so that pagination measures
            // again. The version is then raised to 5 and saved.
            if (book.getDbVersion() < 5)
            {
                for (PackageDocument pkg_file : book.getPackageDocuments())
                {
                    List<PackageDocument.Spine.SpineItem2> spines = pkg_file.getSpine().getItems();
                    ImageSizeLoader dimens = new ImageSizeLoader(this.epub.provider, spines);
                    dimens.loadSizes();
                    dimens.saveSizes();

                    for (PackageDocument.Spine.SpineItem2 spine : spines)
                    {
                        spine.setPageCount(PageCalculator.PAGE_UNSET);
                    }
                }

                book.setDbVersion(5);
                loader.updateEpubVersion(book);
            }

            // A book at version 5 still runs this task on each open, skipping the block above and
            // only going through the callbacks.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            if (this.epub.destroyed) return;
            // The listener receives onZoomChanged before the background work starts.
            if (this.epub.listener != null) this.epub.listener.onZoomChanged(this.epub);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (this.epub.destroyed) return;
            // After the work, the listener receives onSelectionChanged; then the book is marked
            // opened and onPageLoadStarted follows, as in the direct path of open.
            if (this.epub.listener != null) this.epub.listener.onSelectionChanged(this.epub);
            this.epub.opened = true;
            if (this.epub.listener != null) this.epub.listener.onPageLoadStarted(this.epub);
        }
    }

    /**
     * clip 끝 시각까지 재생 위치를 확인하고, 도달하면 다음 구간으로 넘어간다.
     */
    private static class MediaOverlayHandler extends Handler
    {
        /**
         * A weak reference keeps delayed polling messages from holding the controller alive.
         */
        private WeakReference<EpubController> controllerRef;

        MediaOverlayHandler(EpubController controller)
        {
            this.controllerRef = new WeakReference<EpubController>(controller);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final EpubController epub = this.controllerRef.get();

            if (epub == null) return;
            // Messages arriving after destroy or before open are ignored.
            if (!epub.opened) return;

            switch (msg.what)
            {
                case 2:
                {
                    // A message carries the errorCount from when it was posted; any later overlay
                    // change raises the count, so stale polls end here.
                    if (epub.mediaOverlayState.errorCount != (Integer) msg.obj) break;
                    // Once the player reaches clipEnd the next par is played; otherwise the check
                    // repeats after 10, keeping the same count.
                    if (epub.mediaOverlayState.player.getCurrentPosition() >= epub.mediaOverlayState.lastPosition)
                    {
                        epub.updateMediaOverlayOffset(true, false);
                    }
                    else
                    {
                        Message msg2 = new Message();
                        msg2.what = 2;
                        msg2.obj = epub.mediaOverlayState.errorCount;

                        sendMessageDelayed(msg2, 10);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
