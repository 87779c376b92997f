/*
 * Shows a PDF in a PDFView, opened either from a plain file path carried by a VIEW or MAIN intent
 * or from a DRM-protected copy read through DRMManager as a stream. onCreate sets the global
 * viewer options before inflating the layout, loads the book and its bookmarks from the prefs
 * database, wires the views in initViews, and then opens the document. Viewer callbacks are posted
 * back onto the view as small runnable and listener classes that receive this activity. Every
 * pause writes the reading position into the BookInfo fields and the database, and also reports it
 * to the server when online and skipSave is false. Menus are hidden by empty messages sent to the
 * handler 3000 ms later, each tagged with a freshly incremented hideMessageId.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.talsara.drm.xsync.DRMFile;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.adapter.PdfSearchAdapter;
import com.mileno.B2BLib.ebook0027.adapter.TocAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.DRMUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.RequestHandler;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.d.PageSliderFragment;
import com.mileno.B2BLib.ebook0027.dialog.BrightnessDialog;
import com.mileno.B2BLib.ebook0027.dialog.SearchDialog;
import com.mileno.B2BLib.ebook0027.dialog.SubmenuDialog;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.IndentedLine;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.BitmapScaler;
import com.mileno.B2BLib.ebook0027.utils.TimestampFormatter;
import com.mileno.B2BLib.ebook0027.utils.DRMManager;
import com.mileno.B2BLib.ebook0027.viewer.ExpandLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.view.pdf.GlobalConfigurationService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PDFViewEvent;
import udk.android.reader.view.pdf.PDFViewListener;

/**
 * Encrypted PDF Viewer (DRM)
 */
public class PdfViewerActivity extends BaseActivity
        implements PDFViewListener,
        PageSliderFragment.PageSliderCallback,
        SearchDialog.SearchListener,
        SubmenuDialog.SubmenuListener,
        BrightnessDialog.BrightnessListener {

    ExpandLayout topMenu;
    private ExpandLayout bottomMenu;
    private Button helpCloseButton;
    private Button infoCloseButton;
    ImageView bookmarkIcon;
    private ImageButton searchButton;
    private ToggleButton styleToggle;

    private ToggleButton lockScreenToggle;
    private ToggleButton subMenuToggle;

    ToggleButton bookmarkToggle;

    private ImageView coverImage;
    private ImageButton backButton;
    FrameLayout coverLayout;
    FrameLayout helpLayout;
    FrameLayout infoLayout;
    private ProgressBar progressBar;
    private LinearLayout pageSliderLayout;

    PDFView pdfView;
    private TextSearchService searchService;
    ArrayList<BookProgress> bookmarks;

    PageSliderFragment pageSlider;
    ArrayList<TocAdapter.TocListItem> outlines;
    ArrayList<PdfSearchAdapter.PdfSearchItem> searchResults;
    private boolean suppressPageEvents = false;
    private long lastTapTime = -1;

    private String lastSearchText = null;
    private GlobalConfigurationService viewerConfig;

    private boolean isSearching = false;
    private boolean isSavingProgress = false;


    /*
     * DRM
     * */
    private DRMManager drmManager;
    /**
     * Opened DRM file for the current book; it stays null when the document came from a plain path
     * or openFile returned null.
     */
    private DRMFile drmFile;
    private InputStream drmStream;
    /**
     * Stream wrapped around drmFile and handed to the PDFView; onDestroy closes it before the DRM
     * manager is released.
     */
    private DRMUtil.DrmFileInputStream drmInput;

    BookInfo book;

    boolean keepOrientation = false;
    /**
     * Set true by hideMenus and onSubmenuDismissed, and false by showMenus.
     */
    boolean controlsHidden = false;

    /**
     * When true, onPause skips the server report and onBookmarksCleared skips its network branch.
     */
    boolean skipSave = false;
    private Handler handler;
    /**
     * Counter used as the message code of each delayed hide message; every scheduling site
     * increments it first, so each new message carries a higher code than the ones before it.
     */
    int hideMessageId = 0;
    /**
     * Page shown before the last jump by slider, table of contents, bookmark or search result; -1
     * means no jump yet, and onUndo only moves when it is above -1.
     */
    int previousPage = -1;
    private String searchQuery = "";

    /**
     * With the info overlay open, back only closes the overlay and the activity stays.
     */
    @Override
    public void onBackPressed() {

        if (infoLayout.getVisibility() == View.VISIBLE) {
            infoLayout.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(final Bundle bundle) {

        super.onCreate(bundle);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stays true until the back key clears it, so onDestroy locks the orientation only when
        // the user left with back.
        keepOrientation = true;

        // The viewer options and LibConfiguration flags below are all set before setContentView
        // inflates the PDFView.
        ActivityNavigator.restoreOrientation(this);

        LibConfiguration.USE_MEDIA_CONTROL_TOOLBAR = true;
        LibConfiguration.USE_MEDIA_CONTROL_TOOLBAR_WITH_OPTION = false;
        LibConfiguration.USE_MEDIA_CONTROL_TOOLBAR_WITH_TEXT_HIGHLIGHT = true;
        LibConfiguration.USE_DEFAULT_LINK_ACTION = false;

        // PDFView
        viewerConfig = GlobalConfigurationService.getInstance();
        viewerConfig.setUseDefaultTextFunctionCopy(false);
        viewerConfig.setEbookMode(false);
        viewerConfig.setSmartNavigation(true);
        viewerConfig.setDefaultBackgroundColor24(0x000000);
        viewerConfig.setFittingMode(dataComponent.isSettingUsePdfFit() ? 1 : 3);
        viewerConfig.enableAdvancedMultimediaHandle(true);
        viewerConfig.setLinkHighlight(false);
        viewerConfig.setUseDefaultLinkAction(false);
        viewerConfig.setContinuousScrollMode(1);

        setContentView(R.layout.activity_pdf_viewer);

        // The helper is static, so it outlives this instance; a later instance reuses it and only
        // rebinds its callback to itself.
        if (sharedHelper == null) {
            sharedHelper = new RequestHandler(app, this);
        } else {
            sharedHelper.setCallback(this);
        }

        prefs.openDatabase();
        // A missing BOOK_ID extra becomes -1; when no book matches, book stays null and bookmarks
        // is left null too.
        book = prefs.getBookById(getIntent().getLongExtra("BOOK_ID", -1));
        if (book != null) {
            bookmarks = prefs.getBookmarks(book.getBookId());
        }
        logBookInfo(book);

        prefs.close();

        // initViews must run after the book is loaded, because it decodes the cover, and before
        // the handler and PDF listener are set, because those need pdfView.
        initViews(bundle);

        handler = new PdfMessageHandler(this);

        // The listener is attached before opening, so onOpenCompleted and the first onPageChanged
        // reach this activity.
        pdfView.setPDFViewListener(this);

        final Intent intent = getIntent();
        // Only VIEW and MAIN intents open the path in their data URI, at page 1; any other action
        // goes through openDrmBook, which relies on the book loaded above.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) || Intent.ACTION_MAIN.equals(intent.getAction())) {
            final String path = intent.getData().getPath();
            pdfView.openPDF(path, 1);
        } else {
            openDrmBook();
        }
    }

    @Override
    protected void onDestroy() {
        pdfView.mediaStop();

        // Resources are released on every destroy; the reading streams close before the DRM
        // manager is released, and the PDF closes last.
        if (keepOrientation == false) {
            AppUtils.lockCurrentOrientation(this);
        }

        // Each stream is set to null after closing, so a repeated pass skips it; a failing close
        // is only logged and cleanup continues.
        if (drmInput != null) {
            try {
                drmInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            drmInput = null;
        }

        if (drmStream != null) {
            try {
                drmStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            drmStream = null;
        }

        if (drmManager != null) {
            try {
                // drmManager is cleared only when release returns normally; if release throws, the
                // field keeps the instance.
                drmManager.release();
                drmManager = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pdfView != null && pdfView.isOpened()) {
            try {
                pdfView.closePDF();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is removed and the field dropped only when a document was open;
            // otherwise pdfView keeps its listener.
            pdfView.setPDFViewListener(null);
            pdfView = null;
        }

        super.onDestroy();
    }

    /**
     * Only the back key is handled here, and the method returns false for every key except back
     * with the info overlay open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                    return true;
                }
                // Back clears keepOrientation before finishing so that onDestroy locks the
                // orientation.
                keepOrientation = false;
                // The back case has no break or return after finish, so control reaches the return
                // false below.
                finish();
        }
        return false;
    }

    @Override
    public void onColumnFitActivated(PDFViewEvent pdfViewEvent) {
    }

    @Override
    public void onColumnFitDeactivated(PDFViewEvent pdfViewEvent) {
    }

    @Override
    public void onDoubleTapUp(PDFViewEvent pdfViewEvent) {

    }

    @Override
    public void onLinkTapped(final PDFViewEvent pdfViewEvent) {
        // Posting runs the link handling on the view's message queue after this callback has
        // returned.
        pdfView.post(new PdfLinkRunnable(this, pdfViewEvent));
    }

    @Override
    public void onLongPress(PDFViewEvent pdfViewEvent) {

    }

    @Override
    public void onOpenCompleted(PDFViewEvent pdfViewEvent) {

        // Restoring the page is deferred until the open has completed and the view has processed
        // the post.
        pdfView.post(new PdfPageRestorer(this));
    }

    @Override
    public void onPageChanged(PDFViewEvent pdfViewEvent) {

        pdfView.post(new PdfViewerUpdateTask(this));
    }

    /**
     * 활성화되어 있던 Activity 가 중지될 때 실행
     */
    @Override
    protected void onPause() {
        // mediaPaused guards against pausing twice, and onResume resumes media only when this flag
        // shows that onPause paused it.
        super.onPause();

        if (mediaPaused == false) {
            mediaPaused = true;
            AppUtils.pauseMedia(pdfView);
        }

        // Progress is saved locally on every pause, even when the server report below is skipped.
        saveProgress();

        if (skipSave == false && AppUtils.isNetworkConnected(this)) {
            EbookApiClient client = new EbookApiClient(this);
            client.setReadingBookInfo(book);
        }
    }

    /**
     * Shared between onPause and onResume so each pause is matched by at most one resume.
     */
    boolean mediaPaused = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {

        if (mediaPaused) {
            mediaPaused = false;
            AppUtils.resumeMedia(pdfView);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        super.onResume();
    }

    @Override
    public void onSavedAs(PDFViewEvent pdfViewEvent) {

    }

    @Override
    public void onSingleTapUp(PDFViewEvent pdfViewEvent) {

        // Tap handling is posted like the other viewer callbacks rather than run inside the
        // listener call.
        pdfView.post(new PdfTapActionTask(this, pdfViewEvent));
    }

    @Override
    public void onViewUpdated(PDFViewEvent pdfViewEvent) {

    }

    @Override
    public void onZoomChanged(PDFViewEvent pdfViewEvent) {

    }

    /**
     * 진행사항 저장 함수
     */
    final void saveProgress() {

        // Book fields are reused as progress slots: layoutMode holds the page count, margin the
        // fraction read, price and priceText the current page, rating the previous page.
        if (book == null) {
            return;
        }

        try {
            book.setOpened(true);
            book.setRecentReadTime(TimestampFormatter.formatNow());
            // A page count of 0 makes the float division below yield NaN or Infinity rather than
            // throw.
            book.setLayoutMode(pdfView.getPageCount());
            // Example: page 50 of 200 gives 50 / 200 = 0.25.
            book.setMargin((float) pdfView.getPage() / pdfView.getPageCount());
            book.setPrice((float) pdfView.getPage());
            book.setPriceText(String.valueOf(pdfView.getPage()));
            // previousPage is stored as is, so -1 is saved when no jump happened.
            book.setRating((float) previousPage);

            // Any exception here is caught and logged, so a failed database write leaves only the
            // in-memory book updated.
            prefs.openDatabase();
            prefs.updateBookTimes(book);
            prefs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the copy at book.getLanguage() with the stored device key and user id; nothing is
     * opened if the file is missing or its license fails to install.
     */
    private void openDrmBook() {
        try {
            // A missing storage permission is only logged; opening continues regardless.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("setPdfBook", "permission error");
            }

            drmManager = DRMManager.getInstance(this);
            drmManager.setDeviceKey(book.getContentUrl());
            drmManager.setUserId(book.getThumbnailPath());

            // A publisher matching this literal code, ignoring case, starts the server with
            // startServerWithDomain; every other publisher uses startServer.
            if (book.getPublisher().equalsIgnoreCase("Y2BK")) {
                drmManager.startServerWithDomain();
            } else {
                drmManager.startServer();
            }

            // drm 파일
            Log.e("fileTest", "exits : " + (new File(book.getLanguage()).exists()));

            // A null result ends the method with no document opened and drmInput left null.
            drmFile = drmManager.openFile(book.getLanguage());

            if (drmFile == null) {
                return;
            }

            // The licence check decides: a file that is not DRM-protected reads as usable
            // (LICENSE_IS_NOT_DRM_FILE), a protected one needs an installed licence.
            if (drmManager.installFileLicense(drmFile, book)) {
                drmInput = new DRMUtil.DrmFileInputStream(drmFile);
                // The start page is the stored page count multiplied by the stored fraction read.
                pdfView.openPDF(drmInput, (int) (book.getLayoutMode() * book.getMargin()));
            }
        } catch (Exception e) {
            // Both Exception and Error are caught, so a DRM or open failure leaves the viewer
            // empty instead of ending the activity.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets controlsHidden and schedules a new hide message 3000 ms later with a freshly
     * incremented code.
     */
    final void hideMenus() {
        topMenu.expand(false);
        bottomMenu.expand(false);
        controlsHidden = true;
        hideMessageId++;
        handler.sendEmptyMessageDelayed(hideMessageId, 3000);
    }

    /*
     * 북마크 업데이트 (아이콘 유무 및 checked states)
     */
    final void updateBookmarkButton() {
        final boolean marked;
        if (book == null) {
            return;
        }

        // The page is marked when at least one stored bookmark has the current page number.
        marked = getBookmarksOnCurrentPage().size() > 0;
        bookmarkToggle.setSelected(marked);
        bookmarkIcon.setVisibility(marked ? View.VISIBLE : View.GONE); // bookmark icon
    }

    /**
     * From Android M on, brightness can be changed only with the WRITE_SETTINGS grant; without it
     * the style toggle is unchecked and the system settings screen for this package opens. Before
     * M the dialog opens directly. In both cases a dialog is shown only if none with the same tag
     * exists.
     */
    final void checkWriteSettingsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                if (findDialog(BrightnessDialog.TAG) == null) {
                    BrightnessDialog dialog = BrightnessDialog.defaultTag();
                    dialog.setListener(this);
                    showDialog2(dialog);
                }
            } else {
                styleToggle.setChecked(false);

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + self().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            if (findDialog(BrightnessDialog.TAG) == null) {
                BrightnessDialog dialog = BrightnessDialog.defaultTag();
                dialog.setListener(this);
                showDialog2(dialog);
            }
        }
    }

    /**
     * Linear scan of bookmarks against the current page; it returns an empty list when none match
     * and needs bookmarks to be non-null, which holds only when a book was loaded.
     */
    final List<BookProgress> getBookmarksOnCurrentPage() {
        List<BookProgress> result = new ArrayList<BookProgress>();
        for (BookProgress progress : bookmarks) {
            if (progress.getPageNumber() == pdfView.getPage()) {
                result.add(progress);
            }
        }

        return result;
    }

    final void showMenus() {
        topMenu.collapse(true);
        bottomMenu.collapse(true);
        controlsHidden = false;
    }

    /**
     * The slider is filled with the current page count and page each time it is shown, so it
     * tracks the open document.
     */
    final void showPageSlider() {
        pageSliderLayout.setVisibility(View.VISIBLE);

        pageSlider = getViewModelWith(PageSliderFragment.TAG, new PageSliderBinder(this));
        pageSlider.setEnabled(true);
        pageSlider.setTotalPages(pdfView.getPageCount());
        pageSlider.setCurrentPage(pdfView.getPage());
    }

    /**
     * 독서 목차 XML 데이터 파싱
     */
    final void parseOutline() {
        PDFView pdfView = this.pdfView;
        String outline = pdfView.getOutline();

        outlines = new ArrayList<>();
        if (outline != null) {
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(outline));

                SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                XMLReader xr = sp.getXMLReader();
                OutlineHandler ol = new OutlineHandler();
                xr.setContentHandler(ol);
                xr.parse(is);

                // Each parsed line becomes a TOC item holding its indented text and target page.
                for (IndentedLine line : ol.getOutlines()) {
                    TocAdapter.TocListItem toc = new TocAdapter.TocListItem();
                    toc.setText(line.getIndentedText());
                    toc.setPage(line.getNumber());

                    outlines.add(toc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void goToNextPage() {
        pdfView.nextPage();
    }

    /**
     * Remove multiple bookmarks on a single page.
     */
    final void removeBookmarksOnCurrentPage() {

        // Keeps exactly one bookmark per page. Example: three bookmarks on the current page lead
        // to two deletes, one by each title, and the last one stays in both the database and
        // bookmarks.
        if (book == null) {
            return;
        }

        List<BookProgress> marks = getBookmarksOnCurrentPage();
        if (marks == null) {
            return;
        }

        while (marks.size() > 1) {
            BookProgress mark = marks.get(0);

            prefs.openDatabase();
            prefs.deleteBookmark(mark.getTitle());
            prefs.close();

            bookmarks.remove(mark);
            marks.remove(0);
        }
    }

    /**
     * SAX handler that turns nested outline elements into a flat list in document order, each line
     * carrying its nesting depth.
     */
    private class OutlineHandler extends DefaultHandler {

        private ArrayList<IndentedLine> outlines = new ArrayList<IndentedLine>();
        /**
         * Incremented on every start tag and decremented on every end tag, so it equals the
         * element's nesting level. Example: under one wrapping root, top-level outline entries get
         * depth 2 and their children 3.
         */
        private int depth = 0;

        public OutlineHandler() {
        }

        public ArrayList<IndentedLine> getOutlines() {
            return this.outlines;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            depth--;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {

            this.depth++; // after end element - 1
            if (qName.equals("outline")) {
                IndentedLine line = new IndentedLine();
                // A missing or non-numeric page attribute makes parseInt throw, which aborts the
                // whole parse and leaves parseOutline with an empty list.
                line.setNumber(Integer.parseInt(attributes.getValue("page")));
                line.setText(attributes.getValue("title"));
                // Only open="1" marks the entry as expanded; any other value or a missing
                // attribute leaves it collapsed.
                line.setExpanded("1".equals(attributes.getValue("open")));
                line.setDepth(depth);
                this.outlines.add(line);
            }
        }
    }

    @Override
    public void onDismissed() {
        // Keeps the style toggle in step with the brightness dialog closing.
        styleToggle.setChecked(false);
    }

    @Override
    public void onBookmarksCleared() {

        if (skipSave == false && AppUtils.isNetworkConnected(this)) {
            for (BookProgress progress : bookmarks) {
                prefs.openDatabase();
            }
        }

        // All bookmarks of the book are deleted from the database and from memory, and the icon
        // and toggle are reset to match; book and bookmarks must be non-null.
        prefs.openDatabase();
        prefs.deleteBookmarksByBook(book.getBookId());
        prefs.close();
        bookmarks.clear();

        bookmarkIcon.setVisibility(View.GONE); // 북마크 아이콘
        bookmarkToggle.setSelected(false); // 북마크 토글 상태
    }

    @Override
    public void onUndo() {
        // previousPage is not reset after the jump, so undoing again returns to the same page.
        if (previousPage > -1) {
            pdfView.page(previousPage);
        }

        hideMessageId++;
        handler.sendEmptyMessageDelayed(hideMessageId, 3000);
    }

    private void seekSlider(float toPage) {
        PageSliderFragment slider = pageSlider;
    }

    /**
     * Unchecks the submenu toggle, and only when the top menu reports expanded does it mark
     * controls hidden and schedule a hide message.
     */
    @Override
    public void onSubmenuDismissed() {
        subMenuToggle.setChecked(false);

        if (topMenu.isExpanded() == false) {
            return;
        }

        controlsHidden = true;

        hideMessageId++;
        handler.sendEmptyMessageDelayed(hideMessageId, 3000);
    }

    /**
     * Any slider movement pushes the auto-hide back by scheduling a new message.
     */
    @Override
    public void onSliderChange(float cr) {
        if (pageSlider != null) {
            seekSlider(cr);
        }

        hideMessageId++;
        handler.sendEmptyMessageDelayed(hideMessageId, 3000);
    }

    private void initViews(Bundle savedInstanceState) {

        progressBar = (ProgressBar) findView(R.id.v_progress);
        progressBar.setVisibility(View.GONE);

        coverLayout = (FrameLayout) findView(R.id.layout_cover);
        coverImage = (ImageView) findView(R.id.imageview_cover);
        if (book != null)
            coverImage.setImageBitmap(BitmapScaler.decodeScaled(book.getCoverFile().getAbsolutePath(), -1, -1));

        helpLayout = (FrameLayout) findView(R.id.layout_help);
        helpLayout.setVisibility(View.GONE);
        helpCloseButton = (Button) findView(R.id.button_help_close);
        helpCloseButton.setOnClickListener(new PdfHideControlsListener(this));

        infoLayout = (FrameLayout) findView(R.id.layout_info);
        infoLayout.setVisibility(View.GONE);
        infoCloseButton = (Button) findView(R.id.button_info_close);
        infoCloseButton.setOnClickListener(new PdfHideButtonListener(this));

        pdfView = (PDFView) findView(R.id.pdfview);
        if (pdfView.isDoublePageCoverExists()) {
            pdfView.setDoublePageCoverExists(true);
        } else {
            pdfView.setDoublePageCoverExists(false);
        }

        if (pdfView.isDoublePageViewing()) {
            pdfView.setDoublePageViewing(true);
        } else {
            pdfView.setDoublePageViewing(false);
        }

        topMenu = (ExpandLayout) findView(R.id.expand_topmenu);
        bottomMenu = (ExpandLayout) findView(R.id.expand_bottommenu);

        backButton = (ImageButton) findView(R.id.button_topmenu_back);
        backButton.setOnClickListener(new PdfExitClickListener(this));

        pageSliderLayout = (LinearLayout) findView(R.id.layout_bottombar_pageSlider);


        subMenuToggle = (ToggleButton) findView(R.id.toggle_topmenu_sub);
        subMenuToggle.setOnClickListener(new PageNoteClickListener(this));


        lockScreenToggle = (ToggleButton) findView(R.id.toggle_lock_screen);
        lockScreenToggle.setOnCheckedChangeListener(new PdfToggleCheckListener(this));
        // The listener is attached before the stored setting is applied, so a change of state here
        // already reaches PdfToggleCheckListener.
        lockScreenToggle.setChecked(dataComponent.isSettingUseLockViewer());
        lockScreenToggle.setEnabled(true);

        styleToggle = (ToggleButton) findView(R.id.toggle_topmenu_style);
        styleToggle.setOnClickListener(new PdfMenuClickListener(this));

        bookmarkIcon = (ImageView) findView(R.id.image_bookmark);
        bookmarkToggle = (ToggleButton) findView(R.id.toggle_topmenu_bookmark);
        bookmarkToggle.setOnClickListener(new PdfBookmarkToggleListener(this));

        pdfView.setOnPreLinkTappedListener(new PreLinkTapListener(this));

        searchButton = (ImageButton) findView(R.id.button_topmenu_search);
        searchButton.setOnClickListener(new SearchClickListener(this));

        searchResults = new ArrayList<>();
        searchService = pdfView.getTextSearchService();
        // searchResults is created before the listener is registered, so search callbacks always
        // find a list to fill.
        searchService.addListener(new TextSearchCallback(this));
    }

    /**
     * Jumps to given page number.
     *
     * @param pageNumber the target page number to move to
     */
    @Override
    public void onSliderStop(float pageNumber) {

        // 페이지 번호가 1 미만이거나 현재 페이지와 같을 때
        if (pageNumber < 1.0f || pdfView.getPage() == pageNumber) {
            return;
        }

        previousPage = pdfView.getPage();
        pdfView.page((int) pageNumber);

        hideMessageId++;
        handler.sendEmptyMessageDelayed(hideMessageId, 3000);
    }

    @Override
    public void onResultSelected(TocAdapter.TocListItem toc) {

        // Remembers the page before jumping so onUndo can return to it.
        previousPage = pdfView.getPage();
        pdfView.page(toc.getPage());
    }

    @Override
    public void onBookmarkSelected(BookProgress bookProgress) {

        previousPage = pdfView.getPage();
        pdfView.page(bookProgress.getPageNumber());
    }

    @Override
    public void onBrightnessSet(int brightness) {
        dataComponent.setSettingDisplayBright(brightness);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Math.max(brightness / 255.0f, 0.1f);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onResultSelected(PdfSearchAdapter.PdfSearchItem item) {
        previousPage = pdfView.getPage();
        pdfView.page(item.getPage());
    }

    @Override
    public void onKeywordSubmitted(String text) {

        // search loading?
        if (searchService.isSearchingNow()) {
            return;
        }

        if (!StringUtil.isEmpty(text)) {
            // Old results are cleared before the new search starts, so the list only holds hits
            // for the current keyword.
            searchResults.clear();
            searchService.startSearch(text, false, false, 0);
        } else {
            Toast.makeText(this, "키워드를 길게 입력해 주세요.", Toast.LENGTH_SHORT).show();
        }

        AppUtils.hideKeyboard(this);
    }

    /**
     * Records the book's title, creation time and due date as crash-report custom keys; a null
     * book records nothing.
     */
    private void logBookInfo(BookInfo b) {
        if (b == null) {
            return;
        }

        crashlytics.setCustomKey("title", b.getTitle());
        crashlytics.setCustomKey("createdTime", b.getCreatedTime());
        crashlytics.setCustomKey("dueTime", b.getDueDate());
    }

    /**
     * Static, so the request helper is shared by all instances of this activity and survives
     * recreation.
     */
    private static RequestHandler sharedHelper;
}
