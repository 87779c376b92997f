package com.mileno.B2BLib.ebook0027.readium;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talsara.drm.xsync.DRMFile;
import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.readium.frame.BookmarkActivity;
import com.mileno.B2BLib.ebook0027.readium.frame.Bookmark_Layer_FrameLayout;
import com.mileno.B2BLib.ebook0027.readium.frame.Menu_Layer_FrameLayout;
import com.mileno.B2BLib.ebook0027.readium.frame.SettingsDialog;
import com.mileno.B2BLib.ebook0027.readium.frame.Toc_Layer_FrameLayout;
import com.mileno.B2BLib.ebook0027.readium.frame.TtsSettingDialog;
import com.mileno.B2BLib.ebook0027.readium.frame.TtsSpeedDialog;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkEntry;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkLocation;
import com.mileno.B2BLib.ebook0027.readium.model.BookmarkStore;
import com.mileno.B2BLib.ebook0027.readium.model.ChapterInfo;
import com.mileno.B2BLib.ebook0027.readium.model.PageInfo;
import com.mileno.B2BLib.ebook0027.readium.model.PaginationInfo;
import com.mileno.B2BLib.ebook0027.readium.model.ReaderBridge;
import com.mileno.B2BLib.ebook0027.readium.model.ViewerSettings;
import com.mileno.B2BLib.ebook0027.readium.util.ContainerCache;
import com.mileno.B2BLib.ebook0027.readium.util.DensityUtil;
import com.mileno.B2BLib.ebook0027.readium.util.DisplayInfo;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParamFactory;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParamUtil;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParamUtil.PageInfoUtil;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewer_Main_CloseActivity_UIException;
import com.mileno.B2BLib.ebook0027.readium.util.LocalHttpServer;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;
import com.mileno.B2BLib.ebook0027.readium.util.SerializationUtil;
import com.mileno.B2BLib.ebook0027.utils.DRMManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

/**
 * The activity also acts as the listener for SettingsDialog, TtsSettingDialog and TtsSpeedDialog,
 * so several overridden methods below are dialog callbacks whose names do not match what they
 * change; each one's body is described where it is declared.
 */
public class EpubWebViewActivity extends FragmentActivity implements SettingsDialog.SettingsListener, TtsSettingDialog.TtsSettingListener, TtsSpeedDialog.SpeedChangeListener {
    private final boolean useDefaultLayout = false;
    /**
     * One listener instance is handed to both LocalHttpServer objects, so the visible and the
     * hidden server filter resources through the same object.
     */
    protected final LocalHttpServer.LocalServerListener localServerListener = new ReadiumResourceFilter(this);
    public static Package contentPackage;
    public static Package contentPackageCopy;
    /**
     * Drives the visible webView: paging, themes, bookmarks, media overlay and TTS segments.
     */
    protected ReaderBridge readerController;
    /**
     * Drives the hidden view; it receives applySettings so the hidden layout matches the visible
     * one when pages are counted.
     */
    protected ReaderBridge readerController2;
    /**
     * Shared settings, last-read position and per-spine page counts; reloadViewerParam serializes
     * it to preferences, the database and the intent.
     */
    public static IprEpubViewerParam viewerParam;
    protected ViewerSettings viewerSettings;
    /**
     * Pagination reports collected by the hidden view during a counting pass; when the last spine
     * item is reached their page counts are summed into the broadcast total.
     */
    public static List<PaginationInfo> pageInfoList = new ArrayList<>();

    /**
     * Index of the TTS segment being spoken; it is also passed as the utterance id and is reset to
     * 0 once the last segment of a page is passed.
     */
    static int ttsSegmentIndex = 0;
    boolean hasMediaOverlay;
    boolean isMediaPlaying;
    ArrayList<ChapterInfo> fontFaces;
    private int backgroundColor;
    private static Container bookContainer, bookContainerCopy;
    protected WebView webView;
    protected WebView hiddenWebView;
    protected WebView imageWebView;
    GestureDetectorCompat gestureDetector;
    GestureDetectorCompat secondGestureDetector;
    private LocalHttpServer localServer;
    private LocalHttpServer localServer2;
    /**
     * First page of the most recent pagination report from the visible view; updatePageInfoView
     * and saveReadingProgress derive the book-wide page number from it.
     */
    static PageInfo currentPage;
    private static String readerUrl;
    private static String localBaseUrl;
    private static String localBaseUrl2;
    private static String readerUrl2;
    protected BookmarkLocation openPageRequest;
    protected BookmarkLocation openPageRequest2;
    /**
     * True once every spine item has a stored page count for the current bookKey; until then the
     * indicator shows a loading text.
     */
    protected static boolean pageCountComplete = false;
    private PageInfoUtil pageInfoUtil;
    private FrameLayout rootFrame;
    private BookInfo ebookData;
    private String bookPath;
    private FirebaseCrashlytics crashReporter;
    private DbController bookDatabase;
    /**
     * Key from PageInfoUtil.getSettingsKey(viewerParam); page counts are stored under it, and
     * applySettingsChange recomputes it so counts from another layout are not reused.
     */
    protected String bookKey;

    private SensorManager sensorManager;
    private Sensor lightSensor;
    private AudioAttributes audioAttributes;
    private AudioFocusRequest audioFocusRequest;

    int pageCursor = 0;
    boolean ltrMode = true;
    public Menu_Layer_FrameLayout menuLayer = null;
    public Toc_Layer_FrameLayout tocLayer = null;
    public Bookmark_Layer_FrameLayout bookmarkLayer = null;
    public DisplayInfo screenHelper = null;

    /**
     * Request code compared against in onActivityResult.
     */
    private int requestCode = 10;

    private PageCountReceiver pageCountReceiver = new PageCountReceiver();
    private int totalPageCount = 0;


    /**
     * Spine item the hidden view is counting next; once counting is complete it is left at the
     * last index.
     */
    private int spineIndex = 0;

    SettingsDialog settingsDialog = null;


    /**
     * Updated by PageCountReceiver from Wi-Fi state broadcasts.
     */
    boolean wifiConnected = false;
    /**
     * Set by both setViewModeFlag and setVolumeKeyPaging.
     */
    boolean autoReadMode = false;
    /**
     * Number of TTS segments on the current page, as reported by returnTTSInfo.
     */
    int ttsSegmentCount = 0;
    /**
     * Set when TTS reaches the end of a page, or finds no segments on it, so the reading can move
     * to the next page.
     */
    boolean goNextAfterTts = false;
    /**
     * System UI flags computed once in onCreate and reapplied by applyImmersiveMode.
     */
    private int uiFlags;
    boolean ttsActive = false;
    /**
     * Current TTS speech rate, moved in steps of 0.2 by the speed buttons.
     */
    private float speechRate = 1.0f;
    private TtsSettingDialog contentDialog = null;
    private TtsSpeedDialog ttsSpeedDialog = null;
    /**
     * Checked by startTts before any TTS UI is shown.
     */
    public boolean ttsAvailable = true;
    /**
     * Set in onCreate when the package's page progression direction is rtl; it reverses the seek
     * bar position.
     */
    public boolean rtlMode = false;
    int ttsMode = 0;// 0 : stop, 1:playing, 2:pause
    /**
     * Orientation choice made through setScrollMode; stopTtsAndReset restores orientation from it
     * after TTS locked the screen.
     */
    private Boolean landscapeLocked = false;
    int pendingTtsCount = 0;

    private String bookTitle = "";
    private String lastTtsText = "";
    TextToSpeech tts;


    /**
     * Refreshes the menu layer's page label and seek bar. While pages are still being counted it
     * shows a loading text and a seek bar maximum of 0. Afterwards the page number is
     * sumPagesUpTo(current spine index) plus the zero-based page index plus one. For example, with
     * sumPagesUpTo returning 22 and page index 3, the label reads 26/total. In rtl mode the seek
     * bar is mirrored, so page 26 of 30 sits at position 4. Nothing is updated while currentPage
     * is still null.
     */
    final void updatePageInfoView() {
        if (menuLayer != null) {
            if (pageCountComplete) {
                if (currentPage != null) {
                    totalPageCount = pageInfoUtil.getPageCount(viewerParam, bookKey);
                    int currentIndex = currentPage.getSpineItemPageIndex() + 1 + pageInfoUtil.sumPagesUpTo(viewerParam, bookKey, currentPage.getSpineItemIndex());
                    menuLayer.setSeekbarMaxValue(totalPageCount);
                    if (rtlMode) {
                        menuLayer.setPageInfo(currentIndex + "/" + totalPageCount);
                        menuLayer.setSeekbarPpsition(totalPageCount - currentIndex);
                    } else {
                        menuLayer.setPageInfo(currentIndex + "/" + totalPageCount);
                        menuLayer.setSeekbarPpsition(currentIndex);
                    }
                }
            } else {
                menuLayer.setPageInfo(getString(R.string.pagecount_loading));
                menuLayer.setSeekbarMaxValue(0);
            }
        }
    }

    /**
     * Filter registered in onResume: the custom page-count completion action sent by
     * Webview2JsBridge and Wi-Fi network state changes, both handled by PageCountReceiver.
     */
    private IntentFilter createActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_pagecount_complete");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return intentFilter;
    }


    /**
     * Chrome client for the hidden view. When the web content asks for a full-screen custom view
     * whose focused child is a VideoView, it attaches itself as completion and error listener and
     * starts playback. Completion is only logged, and onError returns false, which leaves the
     * error unhandled so VideoView's own error handling follows.
     */
    public class VideoChromeClient2 extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            Log.d("webview", "Video completed222222");

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.e("webview", "MediaPlayer onError: " + i + ", " + i1);
            return false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d("webview", "here in on ShowCustomView: 222222" + view);
            super.onShowCustomView(view, callback);

            if (view instanceof FrameLayout) {
                final FrameLayout frame = (FrameLayout) view;
                Log.d("webview", "frame.getFocusedChild(): 222222" + frame.getFocusedChild());

                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();

                    video.setOnCompletionListener(this);
                    video.setOnErrorListener(this);
                    video.start();
                }
            }
        }
    }

    /**
     * Chrome client for the visible webView, with the same custom-view handling as
     * VideoChromeClient2: a VideoView inside a FrameLayout custom view is given these listeners
     * and started.
     */
    public class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            Log.d("webview", "Video completed");

        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.e("webview", "MediaPlayer onError: " + i + ", " + i1);
            return false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d("webview", "here in on ShowCustomView: " + view);
            super.onShowCustomView(view, callback);

            if (view instanceof FrameLayout) {
                final FrameLayout frame = (FrameLayout) view;
                Log.d("webview", "frame.getFocusedChild(): " + frame.getFocusedChild());

                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView video = (VideoView) frame.getFocusedChild();

                    video.setOnCompletionListener(this);
                    video.setOnErrorListener(this);
                    video.start();
                }
            }
        }
    }

    /**
     * Must run after onCreate has looked up the three WebViews and before any URL is loaded. The
     * visible view gets JavaScript, media playback without a user gesture, file access without
     * file-URL cross access, the reader client and its bridge. The hidden view gets the same
     * JavaScript and media settings with its own client and bridge. The image view is set up for
     * zooming one picture.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface"})
    private void configureWebViews() {
        // setup webView
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        // Lets EPUB audio and video start from script without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccess(true);
        }

        webView.setWebViewClient(new ReaderWebViewClient());
        webView.setWebChromeClient(new VideoChromeClient());
        // A text zoom of 100 keeps the system font scale out of Readium's layout; the hidden view
        // is set the same way, because the page counts it measures are shown for the visible view.
        webView.getSettings().setTextZoom(100);
        // Both reader views register a bridge under the same JavaScript name, LauncherUI, so one
        // reader script can call back into either view; which object answers depends on the view.
        webView.addJavascriptInterface(createJsBridge(), "LauncherUI");

        //setup hiddenWebView
        hiddenWebView.getSettings().setJavaScriptEnabled(true);
        hiddenWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hiddenWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            hiddenWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        hiddenWebView.setWebViewClient(new ReaderWebViewClient2());
        hiddenWebView.setWebChromeClient(new VideoChromeClient2());
        // Calls from the hidden view's reader.html land in Webview2JsBridge instead of
        // ReaderJsBridge.
        hiddenWebView.addJavascriptInterface(new Webview2JsBridge(), "LauncherUI");

        hiddenWebView.getSettings().setTextZoom(100);

        //setup imageWebView
        imageWebView.getSettings().setBuiltInZoomControls(true);
        imageWebView.getSettings().setSupportZoom(true);
        imageWebView.getSettings().setDisplayZoomControls(false);
        imageWebView.getSettings().setUseWideViewPort(true);
        // A wide viewport with an initial scale of 1 starts the image fully zoomed out; pinch zoom
        // stays enabled while the on-screen zoom buttons are hidden, and the cache is not used.
        imageWebView.setInitialScale(1);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    /**
     * Writes the current viewerParam into this activity's own intent under CONTENT_INFO and throws
     * a close-activity exception when there is no intent. reloadViewerParam calls it and swallows
     * any exception.
     */
    private void addContentInfoExtra() throws IprEpubViewer_Main_CloseActivity_UIException {
        final Intent received = getIntent();
        if (received == null) {

            throw new IprEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), R.string.epubviewlib_error_init_invalid_param);

        }
        received.putExtra("CONTENT_INFO", viewerParam);
    }

    /**
     * Builds the six font choices offered by the settings dialog; each entry holds a display
     * label, a CSS font family and a stylesheet path under font-faces/ in the app assets. Both
     * WebView clients serialize this list into the readiumFontFaces script.
     */
    private ArrayList<ChapterInfo> createFontFaceList() {

        ArrayList<ChapterInfo> fontFaces = new ArrayList<ChapterInfo>();

        fontFaces.add(new ChapterInfo("바탕 Light", "KoPub Batang Light", "font-faces/kopub-batang-light/kopub-batang-light.css"));
        fontFaces.add(new ChapterInfo("바탕 Medium", "KoPub Batang Medium", "font-faces/kopub-batang-medium/kopub-batang-medium.css"));
        fontFaces.add(new ChapterInfo("바탕 Bold", "KoPub Batang Bold", "font-faces/kopub-batang-bold/kopub-batang-bold.css"));
        fontFaces.add(new ChapterInfo("돋움 Light", "Kopub Dotum Light", "font-faces/kopub-dotum-light/kopub-dotum-light.css"));
        fontFaces.add(new ChapterInfo("돋움 Medium", "Kopub Dotum Medium", "font-faces/kopub-dotum-medium/kopub-dotum-medium.css"));
        fontFaces.add(new ChapterInfo("돋움 Bold", "Kopub Dotum Bold", "font-faces/kopub-dotum-bold/kopub-dotum-bold.css"));

        return fontFaces;
    }


    /**
     * Reapplies the immersive flags; system UI visibility can be reset by the platform, so
     * updateScreenSize calls this first.
     */
    private void applyImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Recomputes the usable screen height for DisplayInfo from the real display size, which
     * includes system bars. The status bar height is subtracted only when its value from
     * DensityUtil.getDensityScaledValue, truncated to int, is greater than 24; otherwise the full
     * real height is kept. It runs on create and after every configuration change.
     */
    final void updateScreenSize() {
        applyImmersiveMode();
        screenHelper = new DisplayInfo(this);


        WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = winManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getRealSize(size);

        screenHelper.setHeightPixels(size.y);

        // The status bar height is looked up by resource name in the platform's dimen resources
        // and read in pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusbarHeight = getResources().getDimensionPixelSize(resourceId);

        if ((int) DensityUtil.getDensityScaledValue(statusbarHeight, EpubWebViewActivity.this) > 24) {
            screenHelper.setHeightPixels(size.y - statusbarHeight);
        }
    }

    /**
     * Both loopback servers and all URL checks use this port; they differ only in the address. The
     * string resource must hold a number or parseInt throws NumberFormatException.
     */
    protected int getHttpPort() {
        return Integer.parseInt(getString(R.string.http_port));
    }

    /**
     * Returns the object exposed to the visible view as LauncherUI; a subclass can return a
     * different bridge.
     */
    protected Object createJsBridge() {
        return new ReaderJsBridge();
    }


    /**
     * Non-cancelable confirmation shown when the back key has nothing else to close; the Yes
     * button runs ExitConfirmListener and No runs DialogCancelListener.
     */
    public void showExitDialog() {

        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("책을 닫으시겠습니까?")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new ExitConfirmListener(this))
                .setNegativeButton(getResources().getString(R.string.no), new DialogCancelListener(this)).show();
    }


    /**
     * TTS works only in paged mode (scrollModeIndex 0). It marks TTS active, switches the menu to
     * the TTS layout, posts a PageRefreshTask on the web view and locks the orientation so a
     * rotation cannot repaginate the page mid-reading. In scroll mode, or when TTS is unavailable,
     * only a toast is shown.
     */
    public void startTts() {
        if (ttsAvailable) {
            if (viewerParam.viewOptionInfo.scrollModeIndex == 0) {
                ttsActive = true;
                menuLayer.setTTSLayout(ttsActive);
                menuLayer.showTtsBar();
                webView.post(new PageRefreshTask(this));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                Toast.makeText(this, "스크롤뷰 모드에서는 TTS기능을 사용하실수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.tts_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    public void showContentDialog() {
        contentDialog.show();
        // The cancel listener is attached after show; it applies to later cancels.
        contentDialog.setOnCancelListener(new ReaderCancelListener(this));
    }

    public void showTtsSpeedDialog() {
        ttsSpeedDialog.show();
        ttsSpeedDialog.setOnCancelListener(new ReaderDismissCancelListener(this));
    }

    /**
     * Deletes the decrypted temporary EPUB at bookPath when it is a regular file; a failed delete
     * is not reported.
     */
    public void deleteBookFile() {
        File file = new File(bookPath);
        if (!file.isDirectory()) {
            if (file.exists()) {
                if (file.delete()) {
                    Log.e("webview", "delete succ exists : ");
                }
            }
        }
    }

    /**
     * Handles the result of the request with code 10. The returned openPageRequestData JSON is
     * turned into a BookmarkLocation. When its elementCfi has no ':' character offset, ":0" is
     * appended and the location is rebuilt, so "/4/2/6" becomes "/4/2/6:0". A cancelled result,
     * null data or malformed JSON leaves the current page unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode) {
            if (resultCode != RESULT_CANCELED) {
                if ((data != null)) {
                    Bundle extras = data.getExtras();

                    try {
                        openPageRequest = BookmarkLocation.fromJson(extras.getString("openPageRequestData"));
                        if (openPageRequest.getJson().getString("elementCfi").contains(":")) {
                            openPage(openPageRequest);
                        } else {
                            JSONObject toc = new JSONObject(extras.getString("openPageRequestData"));
                            String elementCfi = toc.getString("elementCfi");
                            elementCfi += ":0";
                            toc.put("elementCfi", elementCfi);

                            openPageRequest = BookmarkLocation.fromJson(toc.toString());
                            openPage(openPageRequest);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each back press closes only the topmost thing, in this order: TOC layer, bookmark layer,
     * settings dialog, TTS settings dialog, active TTS, image viewer; only when none is open does
     * the exit dialog appear.
     */
    @Override
    public void onBackPressed() {
        if (tocLayer.getVisibility() == View.VISIBLE) {
            tocLayer.setVisibility(View.INVISIBLE);
        } else if (bookmarkLayer.getVisibility() == View.VISIBLE) {
            bookmarkLayer.setVisibility(View.INVISIBLE);
        } else if (settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        } else if (contentDialog.isShowing()) {
            contentDialog.dismiss();
        } else if (ttsActive) {
            stopTtsAndReset();
        } else if (imageWebView.getVisibility() == View.VISIBLE) {
            // Loading about:blank drops the enlarged image before the viewer is hidden.
            imageWebView.loadUrl("about:blank");
            imageWebView.setVisibility(View.INVISIBLE);
        } else {
            showExitDialog();
        }
    }

    /**
     * After rotation the screen height is recomputed, then the menu is hidden and the TOC,
     * bookmark layer and both dialogs are closed, so none stays open across the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateScreenSize();

        if (menuLayer.getVisibility() == View.VISIBLE) {
            menuLayer.setHideMenu(this);
        }

        if (tocLayer.getVisibility() == View.VISIBLE) {
            tocLayer.setVisibility(View.INVISIBLE);
        }
        if (bookmarkLayer.getVisibility() == View.VISIBLE) {
            bookmarkLayer.setVisibility(View.INVISIBLE);
        }

        if (settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }

        if (contentDialog.isShowing()) {
            contentDialog.dismiss();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("onConfigurationChanged", "ORIENTATION_PORTRAIT");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("onConfigurationChanged", "ORIENTATION_LANDSCAPE");
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_web_view);

        // Keeps the screen on while the book is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // FLAG_SECURE blocks screenshots and screen recording of the book; it is cleared again
        // only when the write-log-file preference is on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (PreferenceStore.getWriteLogFile(EpubWebViewActivity.this)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The two reader base URLs differ only in loopback address, which lets each WebViewClient
        // recognise requests for its own reader assets.
        localBaseUrl = "http://127.0.0.1:" + getString(R.string.http_port) + "/readium-shared-js/";
        localBaseUrl2 = "http://127.0.0.2:" + getString(R.string.http_port) + "/readium-shared-js/";

        readerUrl = localBaseUrl + "reader.html";
        readerUrl2 = localBaseUrl2 + "reader.html";

        webView = (WebView) findViewById(R.id.local_webview);
        hiddenWebView = (WebView) findViewById(R.id.local_webview_hidden);
        imageWebView = (WebView) findViewById(R.id.local_webview_img);
        menuLayer = (Menu_Layer_FrameLayout) findViewById(R.id.local_layer_menu);
        tocLayer = (Toc_Layer_FrameLayout) findViewById(R.id.local_layer_toc);
        bookmarkLayer = (Bookmark_Layer_FrameLayout) findViewById(R.id.local_layer_bookmark);
        rootFrame = (FrameLayout) findViewById(R.id.local_rootframeview);

        crashReporter = FirebaseCrashlytics.getInstance();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);


        // The light sensor listener is registered here only when the night-mode preference is set;
        // setTouchSpacePaging registers or removes it later.
        if (PreferenceStore.getNightMode(EpubWebViewActivity.this)) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // When the guide-image preference is set, the guide activity opens on top of the reader.
        if (PreferenceStore.getShowGuideImage(EpubWebViewActivity.this)) {
            Intent i = new Intent(EpubWebViewActivity.this, GuidePopActivity.class);
            startActivity(i);
        }

        backgroundColor = ContextCompat.getColor(this, R.color.theme_default_background);

        configureWebViews();

        // Each XOR toggles one flag, so flags clear at start become set; starting from 0, the
        // result hides navigation, hides the status bar and uses sticky immersive mode. A flag
        // already set at this point would be cleared instead.
        uiFlags = getWindow().getDecorView().getSystemUiVisibility();
        uiFlags = uiFlags ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiFlags = uiFlags ^ View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiFlags = uiFlags ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        updateScreenSize();

        BookmarkStore.init(getApplicationContext());
        final Intent intent = getIntent();

        // The book is opened only when the intent carries extras; without them none of the set-up
        // below runs.
        if (intent.getExtras() != null) {

            // Fields missing from the parcelled BookInfo are filled from the database record:
            // publisher, content URL and thumbnail path when null, and language when it starts
            // with "http". These values are used below as the DRM device key, the user id and the
            // file to open.
            ebookData = intent.getParcelableExtra("ebookData");
            bookDatabase = ((BaseApplication) getApplication()).getDatabaseHelper();
            bookDatabase.openDatabase();
            BookInfo info = bookDatabase.getBookById(ebookData.getBookId());
            bookDatabase.close();
            if (ebookData.getPublisher() == null) {
                ebookData.setPublisher(info.getPublisher());
            }
            if (ebookData.getContentUrl() == null) {
                ebookData.setContentUrl(info.getContentUrl());
            }
            if (ebookData.getThumbnailPath() == null) {
                ebookData.setThumbnailPath(info.getThumbnailPath());
            }
            if (ebookData.getLanguage().startsWith("http")) {
                ebookData.setLanguage(info.getLanguage());
            }


            try {
                String fileName = ActivityNavigator.getTempPath((Context) EpubWebViewActivity.this);
                File dir = new File(fileName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The temporary file name is the trimmed path, a dot and the lower-cased thumb URL
                // value; any existing file is deleted and a new empty one created before
                // decryption writes into it.
                File toFile = new File(fileName + File.separator + ebookData.getPath().trim() + "." + ebookData.getThumbUrl().toLowerCase());
                if (toFile.exists()) {
                    toFile.delete();
                }
                toFile.createNewFile();

                // The DRM manager is given the device key and user id before the file is opened,
                // and its server is started with a domain only for the publisher code Y2BK,
                // compared case-insensitively.
                DRMManager drmManager = DRMManager.getInstance(EpubWebViewActivity.this);
                drmManager.setDeviceKey(ebookData.getContentUrl());
                drmManager.setUserId(ebookData.getThumbnailPath());
                DRMFile drmFile = drmManager.openFile(ebookData.getLanguage());
                if (ebookData.getPublisher().equalsIgnoreCase("Y2BK")) {
                    drmManager.startServerWithDomain();
                } else {
                    drmManager.startServer();
                }

                // The licence check below decides: a file that is not DRM-protected reads as usable
                // (LICENSE_IS_NOT_DRM_FILE), a protected one needs an installed licence.
                if (drmFile == null) {
                    Log.e("webview", "DrmFile is Not DrmFile");
                    finish();
                }

                // Publisher codes ekpc and kpc use the licence install that also verifies; every
                // other publisher uses installFileLicense. A failed install logs and calls finish.
                if (ebookData.getPublisher().equalsIgnoreCase("ekpc") || ebookData.getPublisher().equalsIgnoreCase("kpc")) {
                    if (!drmManager.installFileLicenseAndVerify(drmFile, ebookData)) {
                        Log.e("webview", "getLicense2 error");
                        finish();
                    }
                } else {
                    if (!drmManager.installFileLicense(drmFile, ebookData)) {
                        Log.e("webview", "getLicense1 error");
                        finish();
                    }
                }

                // Decrypted bytes are copied in 4096-byte chunks until Read returns 0 or less; the
                // finally block closes the output stream even when a read or write throws.
                byte[] buffer = new byte[4096];

                FileOutputStream out = new FileOutputStream(toFile);
                try {
                    int length;

                    // decrypt the DRM file into the temporary epub file
                    while ((length = (int) drmFile.Read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }

                    out.flush();
                } finally {
                    out.close();
                }

                bookDatabase.openDatabase();
                String readerSettingJsonString = bookDatabase.getBookStyleReadium(ebookData.getBookId());
                bookDatabase.close();

                // The stored reader style for this book is deserialized; when none is stored, a
                // default parameter is built with a fresh ViewOptionInfo.
                viewerParam = (IprEpubViewerParam) SerializationUtil.deserialize(readerSettingJsonString);

                if (viewerParam == null) {
                    viewerParam = IprEpubViewerParamFactory.createViewerParam(EpubWebViewActivity.this, ebookData.getPath(), ebookData.getLanguage(), "KM");
                    viewerParam.viewOptionInfo = new IprEpubViewerParam.ViewOptionInfo();
                }


                // On a fresh activity viewerSettings is still null, so this builds new settings
                // from viewerParam's view options.
                viewerSettings = resolveViewerSettings(viewerParam);

                fontFaces = createFontFaceList();

                bookPath = toFile.getAbsolutePath();

                pageInfoUtil = new PageInfoUtil();
                bookKey = pageInfoUtil.getSettingsKey(viewerParam);

                Log.e("webview", "path : " + bookPath);
                Log.e("webview", "exist : " + toFile.exists());


                // The decrypted file is opened twice so the visible and hidden readers have
                // separate Container and Package objects; only the first is put in ContainerCache,
                // keyed by its native pointer, which showBookmarks passes on as container_id.
                bookContainer = EPub3.openBook(bookPath);
                bookContainerCopy = EPub3.openBook(bookPath);

                ContainerCache.getInstance().putContainer(bookContainer.getNativePtr(), bookContainer);

                contentPackage = bookContainer.getDefaultPackage();
                contentPackageCopy = bookContainerCopy.getDefaultPackage();

                String baseUrl = "http://127.0.0.1:" + getHttpPort() + "/";
                String baseUrl2 = "http://127.0.0.2:" + getHttpPort() + "/";

                contentPackage.setRootUrls(baseUrl, null);
                contentPackageCopy.setRootUrls(baseUrl2, null);

                bookTitle = contentPackage.getTitle();

                // Both servers listen on the same port but bind different loopback addresses, each
                // serving its own package through the shared listener.
                localServer = new LocalHttpServer("127.0.0.1", getHttpPort(), contentPackage, false, localServerListener);
                localServer.start();
                localServer2 = new LocalHttpServer("127.0.0.2", getHttpPort(), contentPackageCopy, false, localServerListener);
                localServer2.start();


                webView.loadUrl(readerUrl);
                hiddenWebView.loadUrl(readerUrl2);


                // The bridges wrap loaders for the visible and hidden views; reader calls such as
                // pageForward or applySettings reach the matching view through them.
                readerController = new ReaderBridge(new PrimaryWebLoader(this));
                readerController2 = new ReaderBridge(new SecondaryWebLoader(this));

            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }

            // The page gesture detector, a consuming long-click listener and the reader touch
            // listener are attached only to the visible webView.
            gestureDetector = new GestureDetectorCompat(this, new PageGestureListener(this));
            webView.setOnLongClickListener(new LongClickConsumer(this));
            webView.setOnTouchListener(new ReaderTouchListener(this));

            try {
                menuLayer.initLayout(EpubWebViewActivity.this);
                tocLayer.initLayout(EpubWebViewActivity.this);
                menuLayer.setHideMenu(EpubWebViewActivity.this);
                bookmarkLayer.attachToActivity(EpubWebViewActivity.this);
                tocLayer.setVisibility(View.INVISIBLE);
                bookmarkLayer.setVisibility(View.INVISIBLE);
                menuLayer.setTitle(bookTitle);
                tocLayer.setTitle(bookTitle);
                settingsDialog = new SettingsDialog(this);
                contentDialog = new TtsSettingDialog(this);
                contentDialog.setListener(this);
                ttsSpeedDialog = new TtsSpeedDialog(this);
                ttsSpeedDialog.setListener(this);
                // Both readers start at the first spine item; the visible one is then moved to the
                // saved spine id and page when a last-read position exists.
                openPageRequest = BookmarkLocation.forSpine(contentPackage.getSpineItems().get(0).getIdRef());
                openPageRequest2 = BookmarkLocation.forSpine(contentPackageCopy.getSpineItems().get(0).getIdRef());

                if (viewerParam.contentInfo.lastReadSpineId != null) {
                    openPageRequest = BookmarkLocation.forSpinePage(viewerParam.contentInfo.lastReadSpineId, viewerParam.contentInfo.lastReadPageNo);
                } else {
                    openPageRequest = BookmarkLocation.forSpine(contentPackage.getSpineItems().get(0).getIdRef());
                }

                // Page counts for this bookKey are prepared when absent. A firstUnpagedIndex of -1
                // means every item is counted, so counting is marked complete. Otherwise the
                // hidden reader is pointed at the first uncounted item: with five spine items and
                // counts stored for items 0 to 2, it returns 3 and the hidden view opens item 3.
                if (!pageInfoUtil.hasPageInfo(viewerParam, bookKey)) {
                    pageInfoUtil.initPageInfo(viewerParam, bookKey, contentPackageCopy.getSpineItems().size());
                }

                if (pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey) == -1) {
                    spineIndex = contentPackageCopy.getSpineItems().size() - 1;
                    pageCountComplete = true;
                } else {
                    spineIndex = pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey);
                    openPageRequest2 = BookmarkLocation.forSpine(contentPackageCopy.getSpineItems().get(spineIndex).getIdRef());
                    pageCountComplete = false;
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
                if (contentPackage != null) {
                    crashReporter.setCustomKey("mPackage", "not null");
                    if (!bookTitle.isEmpty()) {
                        crashReporter.setCustomKey("title", "title");
                    } else {
                        crashReporter.setCustomKey("title", "Null");
                    }
                } else {
                    crashReporter.setCustomKey("mPakcage", "null");
                }
                File epub_test = new File(bookPath);
                if (epub_test.length() >= 22) {
                    Toast.makeText(this, getString(R.string.epub_file_broken), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.epub_open_error), Toast.LENGTH_LONG).show();
                }
                finish();
            } catch (Exception e) {
                crashReporter.recordException(e);
                Log.e("webview", "Constants.OPEN_PAGE_REQUEST_DATA must be a valid JSON object: " + e.getMessage(), e);
                finish();
            }
        }
        // The TTS engine is created whether or not the book opened; its init result arrives in
        // TtsInitListener.
        tts = new TextToSpeech(getApplicationContext(), new TtsInitListener(this));


        try {
            // A book whose page progression direction is rtl switches the seek bar to mirrored
            // mode and shows a toast; a null package or direction is caught and ignored.
            if (contentPackage.getPageProgressionDirection().equalsIgnoreCase("rtl")) {
                Toast.makeText(this, getString(R.string.book_direction_rtl), Toast.LENGTH_LONG).show();
                rtlMode = true;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // A second gesture detector and touch listener serve the image viewer.
        secondGestureDetector = new GestureDetectorCompat(this, new TapHideListener(this));
        imageWebView.setOnTouchListener(new EpubTouchListener(this));
    }

    /**
     * The media-overlay previous and next items are shown only when the book has a media overlay;
     * play and pause are then shown one at a time according to isMediaPlaying. Without an overlay,
     * play and pause keep their visibility from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_view, menu);
        MenuItem moPreviousItem = menu.findItem(R.id.mo_previous);
        MenuItem moNextItem = menu.findItem(R.id.mo_next);
        MenuItem moPlayItem = menu.findItem(R.id.mo_play);
        MenuItem moPauseItem = menu.findItem(R.id.mo_pause);
        moPreviousItem.setVisible(hasMediaOverlay);
        moNextItem.setVisible(hasMediaOverlay);
        if (hasMediaOverlay) {
            moPlayItem.setVisible(!isMediaPlaying);
            moPauseItem.setVisible(isMediaPlaying);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A book that failed to open (refused licence, broken file) started no servers.
        if (localServer != null) {
            localServer.stop();
        }

        // The visible view is pointed at the packaged reader asset and detached from its parent
        // before being destroyed, with its cache and history cleared first.
        webView.loadUrl("file:///android_asset/readium-shared-js/reader.html");
        ViewGroup vg = (ViewGroup) webView.getParent();
        vg.removeView(webView);
        webView.removeAllViews();
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();

        if (localServer2 != null) {
            localServer2.stop();
        }

        // The hidden view is torn down the same way once its server has stopped.
        vg = (ViewGroup) hiddenWebView.getParent();
        vg.removeView(hiddenWebView);
        hiddenWebView.removeAllViews();
        hiddenWebView.clearCache(true);
        hiddenWebView.clearHistory();
        hiddenWebView.destroy();


        // Both containers leave ContainerCache before their native books are closed, so no cached
        // entry outlives its closed container.
        try {
            if (bookContainer != null) {
                ContainerCache.getInstance().removeContainer(bookContainer.getNativePtr());
                ContainerCache.getInstance().removeContainer(bookContainerCopy.getNativePtr());
                EPub3.closeBook(bookContainer);
                EPub3.closeBook(bookContainerCopy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Drops a pending message 12, which setFontSize queues with a delay.
        if (uiHandler.hasMessages(12)) {
            uiHandler.removeMessages(12);
        }
        sensorManager.unregisterListener(sensorListener);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // On Android O and later, focus is abandoned with the request object built in
        // speakWithAudioFocus, and only if one was built; older versions abandon by listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        try {
            if (tts != null) {
                tts.stop();
            }
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so it sits inside the try block.
            unregisterReceiver(pageCountReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * When the move-by-volume-key preference is on, volume up turns back a page and volume down
     * turns forward, and returning true consumes the key so the volume does not change; otherwise
     * false leaves the key unhandled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (PreferenceStore.getMoveToVolumeKey(getApplicationContext())) {
                readerController.pageBack();
                return true;
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (PreferenceStore.getMoveToVolumeKey(getApplicationContext())) {
                readerController.pageForward();
                return true;
            } else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Mirrors onKeyDown for key-up events, so a volume key used for paging does not reach the
     * system on release either.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (PreferenceStore.getMoveToVolumeKey(getApplicationContext())) {
                return true;
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (PreferenceStore.getMoveToVolumeKey(getApplicationContext())) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Both play and pause map to togglePlayPause, which switches the media-overlay state; the
     * bookmark item asks the reader to add one for the current position.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mo_previous:
                readerController.prevSegment();
                return true;
            case R.id.mo_next:
                readerController.nextSegment();
                return true;
            case R.id.mo_play:
                readerController.togglePlayPause();
                return true;
            case R.id.mo_pause:
                readerController.togglePlayPause();
                return true;
            case R.id.add_bookmark:
                Log.d("webview", "Add a bookmark");
                readerController.addBookmarkFromMenu();
                return true;
            case R.id.settings:
                Log.d("webview", "Show settings");
                showSettingsDialog();
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the visible webView is paused and resumed with the activity; the hidden view keeps
     * counting pages.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }

        IprEpubViewerParam param = viewerParam;
        // The receiver is registered on every resume.
        registerReceiver(pageCountReceiver, createActionFilter());

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called by SettingsDialog. With isNight true, it reapplies the saved theme and the view
     * options from viewerParam. With false, it shows the default background, theme 0 and the
     * defaults of a new ViewOptionInfo on the reader without changing viewerParam.
     */
    @Override
    public void setNightMode(boolean isNight) {
        if (isNight) {
            onThemeSelected(viewerParam.viewOptionInfo.themeIndex);
            readerController.applySettings(new ViewerSettings(ViewerSettings.pageModeOf(viewerParam.viewOptionInfo.pageModeIndex),
                    ViewerSettings.scrollModeOf(viewerParam.viewOptionInfo.scrollModeIndex),
                    viewerParam.viewOptionInfo.textSizeIndex, viewerParam.viewOptionInfo.pageGapIndex, viewerParam.viewOptionInfo.fontSelectionIndex));
        } else {
            rootFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_default_background));
            backgroundColor = ContextCompat.getColor(this, R.color.theme_default_background);
            readerController.setTheme(0);
            IprEpubViewerParam.ViewOptionInfo defaultView = new IprEpubViewerParam.ViewOptionInfo();
            readerController.applySettings(new ViewerSettings(ViewerSettings.pageModeOf(defaultView.pageModeIndex),
                    ViewerSettings.scrollModeOf(defaultView.scrollModeIndex),
                    defaultView.textSizeIndex, defaultView.pageGapIndex, defaultView.fontSelectionIndex));
        }
    }

    /**
     * Opens a one-based, book-wide page number; -1 is ignored. The spine index comes from
     * findPageForOffset, the number is made zero-based, and the pages before that spine item are
     * subtracted. For page 26 in spine item 1 with sumPagesUpTo 22: realPosition 25, spinePosition
     * 3, which is the same page updatePageInfoView labels 26. Any exception is printed and the
     * page stays unchanged.
     */
    public void openSpinePage(int totalPosition) {
        if (totalPosition == -1) {
            return;
        }
        try {
            int spineIndex = pageInfoUtil.findPageForOffset(viewerParam, bookKey, totalPosition);
            int realPosition = (totalPosition != 0) ? totalPosition - 1 : totalPosition;
            int spinePosition = realPosition - pageInfoUtil.sumPagesUpTo(viewerParam, bookKey, spineIndex);
            openPage(BookmarkLocation.forSpinePage(contentPackage.getSpineItems().get(spineIndex).getIdRef(), spinePosition));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Called by TtsSpeedDialog; raises the speech rate one step.
     */
    @Override
    public void onSpeedUp() {
        increaseSpeechRate();
    }

    /**
     * Bridge for the hidden counting view. Its methods are called on a WebView JavaScript thread,
     * not the UI thread, which is why the UI work goes through runOnUiThread.
     */
    public class Webview2JsBridge {
        final EpubWebViewActivity activity = EpubWebViewActivity.this;

        String logTag = "webview2";

        @JavascriptInterface
        public void onReaderInitialized() {
            Log.d(logTag, "onReaderInitialized");
            Log.d(logTag, "openPageRequestData: " + openPageRequest2);
            if (!pageCountComplete) {
                runOnUiThread(new SaveActivityStateTask(this));
            }
        }


        @JavascriptInterface
        public void onMediaOverlayStatusChanged(String status) {
        }

        @JavascriptInterface
        public void onPaginationChanged(String currentPagesInfo) {
            synchronized (EpubWebViewActivity.this) {
                try {
                    if (pageCountComplete) {
                        int pageTotal = pageInfoUtil.getPageCount(viewerParam, bookKey);
                        Log.e(logTag, "isCompletePage : " + pageTotal);
                        Intent broadIntent = new Intent();
                        broadIntent.setAction("action_pagecount_complete");
                        broadIntent.putExtra("action_page_totalcount", pageTotal);
                        sendBroadcast(broadIntent);
                    } else {
                        PaginationInfo currentPaginationInfo = PaginationInfo.fromJson(currentPagesInfo);
                        List<PageInfo> openPages = currentPaginationInfo.getPages();
                        PageInfo currentPage = openPages.get(0);
                        // A report for another spine item (after applySettings) answers no request of ours.
                        if (currentPage.getSpineItemIndex() != spineIndex) {
                            return;
                        }
                        pageInfoList.add(currentPaginationInfo);

                        // The count for this spine item is stored under the current bookKey, so a
                        // later firstUnpagedIndex skips it.
                        pageInfoUtil.setPageInfo(viewerParam, bookKey, currentPage.getSpineItemIndex(), currentPage.getSpineItemPageCount());
                        if (spineIndex == pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey)) {
                            Log.e("webview", "pageinfos :  " + String.valueOf(viewerParam.pageInfos.get(spineIndex)) + " cpage2 " + currentPage.getSpineItemIndex());
                            pageInfoUtil.setPageInfo(viewerParam, bookKey, currentPage.getSpineItemIndex(), currentPage.getSpineItemPageCount());
                        }
                        // Saved on the UI thread, which uses the same DbController.
                        runOnUiThread(EpubWebViewActivity.this::reloadViewerParam);

                        spineIndex++;

                        if (spineIndex < contentPackageCopy.getSpineItems().size()) {
                            openPageRequest2 = BookmarkLocation.forSpine(contentPackageCopy.getSpineItems().get(spineIndex).getIdRef());
                            // The next spine item is opened in the hidden view through
                            // SaveActivityStateTask2 on the UI thread.
                            runOnUiThread(new SaveActivityStateTask2(this));
                        } else {
                            pageCountComplete = true;
                            int totalLength = 0;

                            // The broadcast total is summed from the collected reports rather than
                            // from pageInfoUtil; both figures are logged for comparison.
                            for (int ii = 0; ii < pageInfoList.size(); ii++) {
                                PaginationInfo page = pageInfoList.get(ii);
                                Log.w("webview", "info : " + page.getSpineId());
                                for (int jj = 0; jj < page.getPages().size(); jj++) {
                                    PageInfo pages = page.getPages().get(jj);
                                    Log.w("webview", pages.getIdref() + "/" + pages.getSpineItemPageCount());
                                    totalLength += pages.getSpineItemPageCount();
                                }
                            }
                            Log.e("webview", "page count complete : " + totalLength + " iprcount : " + pageInfoUtil.getPageCount(viewerParam, bookKey));
                            Intent broadIntent = new Intent();
                            broadIntent.setAction("action_pagecount_complete");
                            broadIntent.putExtra("action_page_totalcount", totalLength);
                            sendBroadcast(broadIntent);
                        }
                    }

                } catch (JSONException ex) {
                    Log.w("webview", "" + ex.getMessage(), ex);
                }
            }
            // This runs outside the lock and only logs how far counting has progressed.
            if (pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey) != -1) {
                Log.e("pageparser", "getNotUpdatedSpineIndex : " + pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey));
            } else {
                Log.e("pageparser", "index : " + spineIndex + " total " + contentPackageCopy.getSpineItems().size());
            }
        }


        @JavascriptInterface
        public void onIsMediaOverlayAvailable(String available) {
            Log.d(logTag, "onIsMediaOverlayAvailable");
        }

        @JavascriptInterface
        public void onSettingsApplied() {
            Log.d("webview", "onSettingsApplied");
            // When the hidden reader has applied new settings, OpenViewerTask runs on the UI
            // thread.
            runOnUiThread(new OpenViewerTask(this));
        }

        @JavascriptInterface
        public void onPageLoaded() {
            Log.e(logTag, "onPageLoaded");
        }

        @JavascriptInterface
        public void onContentLoaded() {
            Log.e(logTag, "onContentLoaded");
        }
    }


    /**
     * Persists viewerParam in three places: this activity's intent, the global preference setting
     * and the book's database record together with reading progress. Callers on the JavaScript
     * thread reach it through runOnUiThread.
     */
    protected void reloadViewerParam() {
        try {
            addContentInfoExtra();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceStore.setGlobalSetting(EpubWebViewActivity.this, SerializationUtil.serialize(viewerParam));
        saveReadingProgress(viewerParam.contentInfo.contentId, SerializationUtil.serialize(viewerParam));
    }

    /**
     * Bridge for the visible reader. Its methods run on a WebView JavaScript thread and pass UI
     * changes to the UI thread.
     */
    public class ReaderJsBridge {
        final EpubWebViewActivity activity = EpubWebViewActivity.this;

        @JavascriptInterface
        public void onSettingsApplied() {
            Log.d("webview", "onSettingsApplied");
        }

        @JavascriptInterface
        public void onIsMediaOverlayAvailable(String available) {
            Log.w("webview", "onIsMediaOverlayAvailable:" + available);
            // Only the exact string "true" marks the book as having a media overlay.
            hasMediaOverlay = available.equals("true");
            runOnUiThread(new BookmarkToggleTask(this));
        }

        @JavascriptInterface
        public void onMediaOverlayTTSSpeak() {
            Log.d("webview", "onMediaOverlayTTSSpeak");
        }

        @JavascriptInterface
        public void onMediaOverlayTTSStop() {
            Log.d("webview", "onMediaOverlayTTSStop");
        }

        /**
         * Expects two parts joined by "//": a JSON object with idref and contentCFI, and a second
         * value that is stored with the bookmark. After adding, it checks whether the store now
         * holds a bookmark with the same idref and contentCFI and shows or clears the bookmark
         * icon to match. Malformed JSON is printed and ignored.
         */
        @JavascriptInterface
        public void returnBookmarkPage(String bookMarkPages) {
            try {
                String[] getData = bookMarkPages.split("//");

                JSONObject json = new JSONObject(getData[0]);
                String idref = json.getString("idref");
                String contentCFI = json.getString("contentCFI");

                BookmarkStore.getInstance().addBookmark(bookContainer.getName(), getData[1], idref, contentCFI);
                List<BookmarkEntry> entries = BookmarkStore.getInstance().getBookmarks(bookContainer.getName());

                for (BookmarkEntry entry : entries) {
                    if (entry.getIdref().equals(idref) && entry.getContentCfi().equals(contentCFI)) {
                        runOnUiThread(new ShowBookmarkIconTask2(this));
                        return;
                    }
                }


                runOnUiThread(new ClearBookmarkIconTask(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the bookmark icon when a stored bookmark matches the idref and contentCFI of the
         * first visible position, and hides it otherwise; nothing is added.
         */
        @JavascriptInterface
        public void returnFirstVisibleCfi(String bookMarkPages) {
            try {
                JSONObject json = new JSONObject(bookMarkPages);
                String idref = json.getString("idref");
                String contentCFI = json.getString("contentCFI");
                List<BookmarkEntry> entries = BookmarkStore.getInstance().getBookmarks(bookContainer.getName());

                for (BookmarkEntry entry : entries) {
                    if (entry.getIdref().equals(idref) && entry.getContentCfi().equals(contentCFI)) {
                        runOnUiThread(new ShowBookmarkIconTask(this));
                        return;
                    }
                }

                runOnUiThread(new HideBookmarkIconTask(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens a tapped image in the image viewer over the current theme colour. The colour
         * becomes six hex digits by dropping the alpha byte: 0xFFF5F5DC gives "fff5f5dc" and then
         * "f5f5dc". A colour with a zero alpha byte prints six digits or fewer and falls back to
         * "000000".
         */
        @JavascriptInterface
        public void Img_Tag_Click_Event(String imgTag) {
            Log.e("img", "path : " + imgTag);

            String bgColor = Integer.toHexString(backgroundColor);
            if (bgColor.length() > 6) {
                bgColor = bgColor.substring(2);
            } else {
                bgColor = "000000";
            }

            imageWebView.post(new ImageHtmlLoadTask(this, bgColor, imgTag));
        }

        @JavascriptInterface
        public void onPageLoaded() {
            Log.d("webview", "onPageLoaded");
        }

        @JavascriptInterface
        public void onReaderInitialized() {
            Log.d("webview", "onReaderInitialized");
            Log.d("webview", "openPageRequestData: " + openPageRequest);

            // Reader initialization posts SaveReadingStateTask on the UI thread; openPageRequest
            // holds the last-read or default location chosen in onCreate.
            runOnUiThread(new SaveReadingStateTask(this));

        }

        @JavascriptInterface
        public void onContentLoaded() {
            Log.d("webview", "onContentLoaded");
            // When content has loaded, ApplyThemeTask runs on the UI thread.
            runOnUiThread(new ApplyThemeTask(this));
        }

        @JavascriptInterface
        public void onMediaOverlayStatusChanged(String status) {
            // The status is matched as text rather than parsed: the flag changes only when
            // "isPlaying" appears, and reads true only for the exact substring "isPlaying":true
            // with no space after the colon.
            if (status.indexOf("isPlaying") > -1) {
                EpubWebViewActivity.this.isMediaPlaying = status.indexOf("\"isPlaying\":true") > -1;
            }

            Log.w("webview", "onMediaOverlayStatusChanged:" + EpubWebViewActivity.this.isMediaPlaying);
            runOnUiThread(new BookmarkStateTask(this));
        }

        /**
         * Stores the first visible page as the shared currentPage, then posts PageLoadedTask with
         * that page on the UI thread and RefreshPageTask on the web view. An empty page list
         * changes nothing, and malformed JSON is logged.
         */
        @JavascriptInterface
        public void onPaginationChanged(String currentPagesInfo) {
            Log.i("webview", "onPaginationChanged: " + currentPagesInfo);
            try {
                PaginationInfo currentPaginationInfo = PaginationInfo.fromJson(currentPagesInfo);
                List<PageInfo> openPages = currentPaginationInfo.getPages();
                if (!openPages.isEmpty()) {
                    final PageInfo currentPage = openPages.get(0);
                    EpubWebViewActivity.currentPage = openPages.get(0);
                    runOnUiThread(new PageLoadedTask(this, currentPage));
                    webView.post(new RefreshPageTask(this));
                }
            } catch (JSONException ex) {
                Log.e("webview", "" + ex.getMessage(), ex);
            }
        }

        @JavascriptInterface
        public void getBookmarkData(String package_Spine) {
            try {
                JSONObject json = new JSONObject(package_Spine);

                String idref = json.getString("idref");
                String contentCFI = json.getString("contentCFI");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void getNode(String node) {
            Log.e("webview", "getnode : " + node.toString());
        }

        /**
         * Speaks one TTS segment and sets ttsMode to playing. When the text-filter preference is
         * off, every parenthesised run is removed first, shortest match each time: "A (b) C (d)"
         * becomes "A  C ". Non-empty text is spoken with the segment index as utterance id. Empty
         * text skips ahead as described below.
         */
        @JavascriptInterface
        public void returnTTSTextString(String str) {
            ttsMode = 1;
            if (!PreferenceStore.getTtsTextFilter(EpubWebViewActivity.this)) {

                // strip parenthesized text before speaking
                Pattern pattern = Pattern.compile("\\(.+?\\)");
                Matcher matcher = pattern.matcher(str);
                while (matcher.find()) {
                    str = str.replace(matcher.group(), "");
                }
            }

            Log.e("TTS", "str : " + str + " str : " + str.length() + " str : " + str.isEmpty());
            if (str.length() > 0 && !str.isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    speakWithAudioFocus(str, String.valueOf(ttsSegmentIndex));
                } else {
                    speakWithFocus(str, String.valueOf(ttsSegmentIndex));
                }
            } else {
                // The comparison uses the index from before the increment: with 5 segments, an
                // empty segment 4 gives 5 >= 5 and continues, while an empty segment 5 gives 5 >=
                // 6 and ends the page. At the end of a page the index returns to 0 and the reader
                // either moves on, when auto-play is on, or stops TTS.
                int currentTts = ttsSegmentIndex;
                ttsSegmentIndex++;

                if (ttsSegmentCount >= currentTts + 1) {
                    webView.post(new ShowViewOptionsTask2(this));
                } else {
                    ttsSegmentIndex = 0;
                    if (PreferenceStore.getTtsAutoPlay(EpubWebViewActivity.this)) {
                        Log.e("tts auto", "goto next page " + ttsSegmentIndex);
                        goNextAfterTts = true;
                        webView.post(new HideViewOptionsTask2(this));
                    } else {
                        stopTtsAndReset();
                    }
                }
            }
        }

        @JavascriptInterface
        public void returnTTSConvertError(String errorCode) {
            Log.e("error", "" + errorCode);
        }

        /**
         * A positive count is stored and ShowViewOptionsTask runs on the UI thread. A count of 0
         * sets goNextAfterTts, then either posts HideViewOptionsTask when auto-play is on or stops
         * TTS.
         */
        @JavascriptInterface
        public void returnTTSInfo(int segmentCount) {
            Log.e("returnTTSInfo", "" + segmentCount);
            if (segmentCount > 0) {
                ttsSegmentCount = segmentCount;
                runOnUiThread(new ShowViewOptionsTask(this));
            } else {
                goNextAfterTts = true;
                if (PreferenceStore.getTtsAutoPlay(EpubWebViewActivity.this)) {
                    webView.post(new HideViewOptionsTask(this));
                } else {
                    stopTtsAndReset();
                }
            }
        }
    }

    /**
     * Settings are loaded into the dialog after it is shown, and cancel and dismiss listeners are
     * attached each time it opens.
     */
    public void showSettingsDialog() {
        settingsDialog.show();
        settingsDialog.loadSettings(viewerParam, EpubWebViewActivity.this, fontFaces);
        settingsDialog.setOnCancelListener(new ActivityCancelListener(this));
        settingsDialog.setOnDismissListener(new ActivityDismissListener(this));
    }

    /**
     * Ends TTS: state back to stopped, speech halted, ResetReadingStateTask posted on the web
     * view, orientation restored (locked if setScrollMode asked for it, sensor-driven otherwise),
     * the timer message 12 removed and the TTS-timer preference cleared.
     */
    public void stopTtsAndReset() {

        ttsMode = 0;
        if (tts.isSpeaking()) {
            tts.stop();
        }
        webView.post(new ResetReadingStateTask(this));
        if (landscapeLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if (uiHandler.hasMessages(12)) {
            uiHandler.removeMessages(12);
        }
        PreferenceStore.setTtsTimerUse(EpubWebViewActivity.this, false);
    }


    /**
     * Clears the current segment in the reader, moves forward while index + 1 <= ttsSegmentCount,
     * and asks the reader to speak the new index; with 5 segments, 4 becomes 5 and 5 stays 5. The
     * text arrives later through returnTTSTextString.
     */
    public void nextTtsSegment() {
        ttsMode = 0;
        if (tts.isSpeaking()) {
            tts.stop();
        }
        readerController.clearSegment(ttsSegmentIndex);
        if (ttsSegmentIndex + 1 <= ttsSegmentCount) {
            ttsSegmentIndex++;
        }
        readerController.speakSegment(ttsSegmentIndex);
    }

    public void pauseTts() {
        ttsMode = 2;
        if (tts.isSpeaking()) {
            tts.stop();
        }
    }

    /**
     * Same as nextTtsSegment in the other direction; the index stops at 0.
     */
    public void prevTtsSegment() {
        ttsMode = 0;
        if (tts.isSpeaking()) {
            tts.stop();
        }
        readerController.clearSegment(ttsSegmentIndex);
        if (ttsSegmentIndex >= 1) {
            ttsSegmentIndex--;
        }
        readerController.speakSegment(ttsSegmentIndex);
    }


    /**
     * Asks the reader for the current segment only when nothing is being spoken, so a call during
     * playback does not restart the speech.
     */
    public void speakCurrentSegment() {
        ttsMode = 1;
        if (tts != null) {
            if (!tts.isSpeaking()) {
                readerController.speakSegment(ttsSegmentIndex);
            }
        }
    }


    /**
     * Lowers the rate by 0.2 and shows it with one decimal, so 1.0 becomes "0.8x" in the menu and
     * in the speed dialog if it is open. Speech is stopped first, and the current segment is then
     * requested again so it restarts at the new rate.
     */
    public void decreaseSpeechRate() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        speechRate = speechRate - 0.2f;
        menuLayer.setTTSSpeed(String.format("%.1f", speechRate) + "x");
        if (ttsSpeedDialog.isShowing()) {
            ttsSpeedDialog.setSpeedText(String.format("%.1f", speechRate) + "x");
        }
        tts.setSpeechRate(speechRate);
        speakCurrentSegment();
    }


    /**
     * Raises the rate by 0.2 in the same way, so 1.0 becomes "1.2x" and the current segment
     * restarts at that rate.
     */
    public void increaseSpeechRate() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        speechRate = speechRate + 0.2f;
        menuLayer.setTTSSpeed(String.format("%.1f", speechRate) + "x");
        if (ttsSpeedDialog.isShowing()) {
            ttsSpeedDialog.setSpeedText(String.format("%.1f", speechRate) + "x");
        }
        tts.setSpeechRate(speechRate);
        speakCurrentSegment();
    }


    /**
     * Both toolbar buttons toggle play and pause in the reader; other view ids are ignored.
     */
    public void menuLayerOnclick(View v) {
        switch (v.getId()) {
            case R.id.webview_toolbar_play_btn:
                readerController.togglePlayPause();
                break;
            case R.id.webview_toolbar_pause_btn:
                readerController.togglePlayPause();
                break;
        }
    }

    public void setViewModeFlag(boolean mode) {
        Log.e("viewmode", "mode : " + mode);
        if (mode) {
            autoReadMode = true;
        } else {
            autoReadMode = false;
        }
    }


    /**
     * Called by SettingsDialog with a time in minutes: it starts TTS if nothing is speaking and
     * queues message 12 after time × 60,000 ms, so 30 gives 1,800,000 ms. stopTtsAndReset and
     * onDestroy remove the pending message.
     */
    @Override
    public void setFontSize(int time) {
        long timerLength = time * 60 * 1000;
        if (!tts.isSpeaking()) {
            startTts();
        }
        uiHandler.sendEmptyMessageDelayed(12, timerLength);
    }

    /**
     * Applies a window brightness only when the screen-brightness preference is on; the window
     * attribute expects 0 to 1, and a negative value means the system default.
     */
    @Override
    public void setBrightnessLevel(float level) {
        if (PreferenceStore.getScreenBrightUse(EpubWebViewActivity.this)) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = level;
            Log.e("bright", "float : %f" + level);
            getWindow().setAttributes(layout);
        }
    }

    /**
     * Theme indexes 0 to 3 pick a background colour for the root frame and for backgroundColor,
     * which the image viewer reuses; other indexes leave the colour as it is. In every case the
     * index is stored in viewerParam and in preferences, the parameters are saved and the reader
     * theme is set.
     */
    @Override
    public void onThemeSelected(int themeMode) {
        try {
            if (themeMode == 0) {
                rootFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_default_background));
                backgroundColor = ContextCompat.getColor(this, R.color.theme_default_background);
            } else if (themeMode == 1) {
                rootFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_yellow_background));
                backgroundColor = ContextCompat.getColor(this, R.color.theme_yellow_background);
            } else if (themeMode == 2) {
                rootFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_gray_background));
                backgroundColor = ContextCompat.getColor(this, R.color.theme_gray_background);
            } else if (themeMode == 3) {
                rootFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_black_background));
                backgroundColor = ContextCompat.getColor(this, R.color.theme_black_background);
            }
            if (!PreferenceStore.getUserstyleUse(EpubWebViewActivity.this)) {
                PreferenceStore.setUserstyleUse(EpubWebViewActivity.this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewerParam.viewOptionInfo.themeIndex = themeMode;
        reloadViewerParam();
        readerController.setTheme(themeMode);
        PreferenceStore.setViewerThemeNum(this, themeMode);
    }

    /**
     * Sets autoReadMode, the same flag setViewModeFlag sets.
     */
    @Override
    public void setVolumeKeyPaging(boolean isPaging) {
        if (isPaging) {
            autoReadMode = true;
        } else {
            autoReadMode = false;
        }

    }

    @Override
    public void onTextFilterChanged(boolean isTextFilter) {
        Log.e("textfilter", "isboolean : " + isTextFilter);
    }

    /**
     * SettingsDialog callback; all the work happens in applySettingsChange.
     */
    @Override
    public void onSettingsChanged(ViewerSettings changedViewerSettings) {
        applySettingsChange(changedViewerSettings);
    }

    private void applySettingsChange(ViewerSettings changedViewerSettings) {
        // A change counts only when text size, page gap, font or scroll mode differ; a change in
        // page mode alone leaves everything as it is. On a change, viewerParam is updated and
        // saved, bookKey is recomputed, and both readers get the new settings, so the hidden
        // layout matches the visible one.
        if (!(viewerSettings.getTextSizeIndex() == changedViewerSettings.getTextSizeIndex() && viewerSettings.getPageGapIndex() == changedViewerSettings.getPageGapIndex() && viewerSettings.getFontSelectionIndex() == changedViewerSettings.getFontSelectionIndex() && viewerSettings.getScrollMode() == changedViewerSettings.getScrollMode())) {
            viewerSettings = changedViewerSettings;
            viewerParam.viewOptionInfo.pageModeIndex = viewerSettings.getPageModeIndex();
            viewerParam.viewOptionInfo.scrollModeIndex = viewerSettings.getScrollModeIndex();
            viewerParam.viewOptionInfo.textSizeIndex = viewerSettings.getTextSizeIndex();
            viewerParam.viewOptionInfo.pageGapIndex = viewerSettings.getPageGapIndex();
            viewerParam.viewOptionInfo.fontSelectionIndex = viewerSettings.getFontSelectionIndex();

            IprEpubViewerParamUtil.logParam(viewerParam, "SETTING 변경후");


            reloadViewerParam();
            bookKey = pageInfoUtil.getSettingsKey(viewerParam);

            readerController.applySettings(changedViewerSettings);
            readerController2.applySettings(changedViewerSettings);
            if (!PreferenceStore.getUserstyleUse(EpubWebViewActivity.this)) {
                PreferenceStore.setUserstyleUse(EpubWebViewActivity.this, true);
            }
            // Under the new key, counts may already exist from an earlier visit to these settings;
            // if firstUnpagedIndex then finds none missing, counting is marked complete without
            // reopening anything. Otherwise the hidden view restarts at the first uncounted item,
            // for example item 0 under a key never seen before.
            if (!pageInfoUtil.hasPageInfo(viewerParam, bookKey)) {
                pageInfoUtil.initPageInfo(viewerParam, bookKey, contentPackageCopy.getSpineItems().size());
            }


            synchronized (this) {
                int notUpdatedIndex = pageInfoUtil.firstUnpagedIndex(viewerParam, bookKey);
                if (notUpdatedIndex == -1) {
                    pageCountComplete = true;
                    spineIndex = contentPackageCopy.getSpineItems().size() - 1;
                } else {
                    pageCountComplete = false;
                    spineIndex = notUpdatedIndex;
                    openPageRequest2 = BookmarkLocation.forSpine(contentPackageCopy.getSpineItems().get(spineIndex).getIdRef());
                    runOnUiThread(new SyncStateTask(this));
                }
            }
        }
    }


    /**
     * Saves progress for this book. When counting is complete, the book-wide page is computed as
     * in updatePageInfoView and stored as a percentage through setMargin: page 26 of 200 gives
     * 13.0. PageCountReceiver reads this same field back from ebookData to restore the position.
     * The viewer parameters are then written with updateBookFromParam. A failure in the percentage
     * update returns early, but the finally block still closes the database.
     */
    private void saveReadingProgress(String contentId, String readerStyle) {
        int nowPage = 0;
        try {
            bookDatabase.openDatabase();

            if (pageCountComplete) {
                // A totalPageCount of 0 means no broadcast has set it yet, so it is read from the
                // stored counts.
                if (totalPageCount == 0) {
                    totalPageCount = pageInfoUtil.getPageCount(viewerParam, bookKey);
                }
                int spineCount = pageInfoUtil.sumPagesUpTo(viewerParam, bookKey, currentPage.getSpineItemIndex());
                int pageInSpine = currentPage.getSpineItemPageIndex() + 1;

                nowPage = spineCount + pageInSpine;
                BookInfo updateEbookInfo = bookDatabase.getBookById(ebookData.getBookId());
                try {
                    updateEbookInfo.setMargin((float) ((double) nowPage / (double) totalPageCount * 100));
                    bookDatabase.updateBookTimes(updateEbookInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            bookDatabase.updateBookFromParam(ebookData, viewerParam);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            bookDatabase.close();
        }
    }

    /**
     * Pre-Lollipop speech path: it asks for permanent focus on the music stream and speaks only if
     * focus is granted; QUEUE_FLUSH drops anything still queued, and the utterance id travels in
     * the parameter map.
     */
    private void speakWithFocus(String str, final String utteranceId) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int audioFocus = audioManager.requestAudioFocus(audioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            tts.speak(str,TextToSpeech.QUEUE_FLUSH, params);
        } else {
            Log.e("tts error", "오디오 사용중");
        }
    }

    /**
     * Registered in onResume. On the count-complete action, it stores the total, refreshes the
     * page indicator and, when the page-sync preference is set, jumps once to the saved
     * percentage. On Wi-Fi state changes, it updates wifiConnected.
     */
    public class PageCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_pagecount_complete":
                    totalPageCount = intent.getIntExtra("action_page_totalcount", 0);
                    updatePageInfoView();
                    if (PreferenceStore.getViewerPageSync(EpubWebViewActivity.this)) {
                        float selfBookmarkPrecent = ebookData.getMargin();
                        // The position is total × percent / 100, truncated: 200 pages at 13.5%
                        // give 27, which openSpinePage treats as a one-based page. The preference
                        // is cleared first, so later broadcasts do not jump again.
                        int currentPosition = Math.round((int) ((totalPageCount * selfBookmarkPrecent / 100)));
                        PreferenceStore.setViewerPageSync(EpubWebViewActivity.this, false);
                        openSpinePage(currentPosition);
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if ((wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                        wifiConnected = true;
                    } else {
                        wifiConnected = false;
                    }
                    break;
            }
        }
    }

    /**
     * Lollipop-and-later speech path. On Android O and later the focus request is kept in a field
     * so onDestroy can abandon it; delayed focus gain is refused, so only an immediate grant leads
     * to speech. Older versions ask with the stream and listener instead.
     */
    @TargetApi(21)
    private void speakWithAudioFocus(String str, final String utteranceId) {
        AudioManager audioManagers = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int audioFocus = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(false)
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            audioFocus = audioManagers.requestAudioFocus(audioFocusRequest);
        } else {
            audioFocus = audioManagers.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            tts.speak(str,TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            Log.e("tts error", "오디오 사용중");
        }
    }

    /**
     * The audio focus listener, the light sensor listener and the handler are created with the
     * activity, before onCreate, so every method above can use them.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    SensorEventListener sensorListener = new LightSensorListener(this);

    /**
     * Receives message 12, queued by setFontSize, and message 13, sent when a URL cannot be mapped
     * to a local path.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new ActivityMessageHandler(this);

    public void addBookmark() {
        readerController.addBookmark();
    }

    /**
     * With at least one stored bookmark, it closes the TOC and hands the bookmark layer an intent
     * holding the book name, the container's native pointer (the ContainerCache key) and
     * viewerParam; no activity is started. With none, a toast is shown.
     */
    public void showBookmarks() {
        List<BookmarkEntry> entries = BookmarkStore.getInstance().getBookmarks(bookContainer.getName());
        if(entries.size() >0 ) {
            if(tocLayer.getVisibility() == View.VISIBLE){
                tocLayer.setVisibility(View.INVISIBLE);
            }

            Intent intent = new Intent(EpubWebViewActivity.this,BookmarkActivity.class);
            intent.putExtra("bookname",bookContainer.getName());
            intent.putExtra("container_id",bookContainer.getNativePtr());
            intent.putExtra("CONTENT_INFO",viewerParam);

            bookmarkLayer.setData(intent);
            bookmarkLayer.setVisibility(View.VISIBLE);

            BookmarkEntry entry = entries.get(0);
            Log.e("webview",BookmarkLocation.of(entry.getIdref(), entry.getContentCfi()).toString());
        }else{
            Toast.makeText(EpubWebViewActivity.this,getString(R.string.bookmark_page_non),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opening the TOC closes the bookmark layer first, so the two never show at once.
     */
    public void showTocLayer() {
        if(bookmarkLayer.getVisibility() == View.VISIBLE){
            bookmarkLayer.setVisibility(View.INVISIBLE);
        }

        tocLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the current viewerSettings when page mode, page gap, scroll mode, text size and font
     * all match viewerParam's view options; otherwise, and when none exist yet, it builds new
     * settings from the view options.
     */
    private ViewerSettings resolveViewerSettings(IprEpubViewerParam viewerParam) {

        if ((viewerSettings == null)) {
            return new ViewerSettings(ViewerSettings.pageModeOf(viewerParam.viewOptionInfo.pageModeIndex),
                    ViewerSettings.scrollModeOf(viewerParam.viewOptionInfo.scrollModeIndex),
                    viewerParam.viewOptionInfo.textSizeIndex,
                    viewerParam.viewOptionInfo.pageGapIndex,
                    viewerParam.viewOptionInfo.fontSelectionIndex);
        } else {
            if (viewerSettings.getPageModeIndex() == viewerParam.viewOptionInfo.pageModeIndex && viewerSettings.getColumnGap() == viewerParam.viewOptionInfo.pageGapIndex
                    && viewerSettings.getScrollModeIndex() == viewerParam.viewOptionInfo.scrollModeIndex && viewerSettings.getTextSizeIndex() == viewerParam.viewOptionInfo.textSizeIndex
                    && viewerSettings.getFontSelectionIndex() == viewerParam.viewOptionInfo.fontSelectionIndex) {
                return viewerSettings;
            } else {
                return new ViewerSettings(ViewerSettings.pageModeOf(viewerParam.viewOptionInfo.pageModeIndex),
                        ViewerSettings.scrollModeOf(viewerParam.viewOptionInfo.scrollModeIndex),
                        viewerParam.viewOptionInfo.textSizeIndex,
                        viewerParam.viewOptionInfo.pageGapIndex,
                        viewerParam.viewOptionInfo.fontSelectionIndex);
            }
        }
    }

    /**
     * Same handling as onActivityResult for a location given as JSON: an elementCfi without ':'
     * gets ":0" appended before the page is opened.
     */
    public void openPageFromJson(String contentString) {

        try {
            openPageRequest = BookmarkLocation.fromJson(contentString);
            if (openPageRequest.getJson().getString("elementCfi").contains(":")) {
                openPage(openPageRequest);
            } else {
                JSONObject toc = new JSONObject(contentString);
                String elementCfi = toc.getString("elementCfi");
                elementCfi += ":0";
                toc.put("elementCfi", elementCfi);

                openPageRequest = BookmarkLocation.fromJson(toc.toString());
                openPage(openPageRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through runOnUiThread so the JavaScript bridges can call it; PostDataTask carries the
     * location to the reader.
     */
    public void openPage(BookmarkLocation location) {
        runOnUiThread(new PostDataTask(this, location));
    }

    /**
     * Called by SettingsDialog; it controls window brightness, not rotation: false restores the
     * system brightness with -1, and true applies the brightness stored in preferences.
     */
    @Override
    public void setScreenRotate(boolean isScreenRotate) {
        if (!isScreenRotate) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = (float) -1.0;
            getWindow().setAttributes(layout);
        } else {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = PreferenceStore.getScreenBrightness(this);
            getWindow().setAttributes(layout);
        }
    }

    /**
     * Called by SettingsDialog; it locks the orientation or leaves it to the sensor, and records
     * the choice for stopTtsAndReset.
     */
    @Override
    public void setScrollMode(boolean isLandscapeMode) {
        landscapeLocked = isLandscapeMode;
        if (isLandscapeMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Called by SettingsDialog; it registers or removes the light sensor listener.
     */
    @Override
    public void setTouchSpacePaging(boolean isChecked) {
        if (isChecked) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            sensorManager.unregisterListener(sensorListener, lightSensor);
        }
    }

    @Override
    public void onSpeedDown() {
        decreaseSpeechRate();
    }

    /**
     * Called by TtsSpeedDialog; indexes 0 to 3 set the TTS language to Korean, English, Japanese
     * or Chinese, and other indexes leave it unchanged.
     */
    @Override
    public void onSpeedSelected(int index) {
        if (index == 0) {
            tts.setLanguage(Locale.KOREAN);
        } else if (index == 1) {
            tts.setLanguage(Locale.ENGLISH);
        } else if (index == 2) {
            tts.setLanguage(Locale.JAPANESE);
        } else if (index == 3) {
            tts.setLanguage(Locale.CHINESE);
        }
    }

    private String toLocalPath(String url, boolean fullPath) {
        try {
            String baseUrl = "http://127.0.0.1:" + getHttpPort();
            String lc_url = url;
            if (lc_url.startsWith(baseUrl)) {
                lc_url = url.replaceFirst(baseUrl, "");
            } else if (lc_url.startsWith(localBaseUrl)) {
                lc_url = url.replaceFirst(localBaseUrl, "");
            } else {
                lc_url = url.replaceFirst("file://", "");
            }

            int i;

            String book_root = contentPackage.getBasePath();
            if (book_root.charAt(0) != '/') {
                book_root = "/" + book_root;
            }

            if (lc_url.charAt(0) != '/') {
                lc_url = "/" + lc_url;
            }
            if (lc_url.startsWith(book_root)) {
                lc_url = lc_url.replaceFirst(book_root, "");
            }

            // The package base path may or may not end with a slash, so a slash left after
            // removing it is stripped here.
            if (lc_url.charAt(0) == '/') {
                lc_url = lc_url.substring(1);
            }

            if (!fullPath) {
                if ((i = lc_url.indexOf('?')) >= 0) {
                    lc_url = lc_url.substring(0, i);
                }

                if ((i = lc_url.indexOf('#')) >= 0) {
                    lc_url = lc_url.substring(0, i);
                }
            }

            return lc_url;
        } catch (Exception ex) {
            ex.printStackTrace();
            crashReporter.recordException(ex);
            uiHandler.sendEmptyMessage(13);
            finish();
        }
        return null;
    }

    /**
     * WebView client for the visible reader: it keeps every navigation out of the reader and
     * serves reader assets and book resources for requests the local server does not handle
     * directly.
     */
    public final class ReaderWebViewClient extends WebViewClient {
        final EpubWebViewActivity activity = EpubWebViewActivity.this;

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("webview", "onLoadResource: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("webview", "onPageFinished: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("webview", "onPageStarted: " + url);
        }

        /**
         * Every link the page tries to follow is handed to an external app as a browsable
         * ACTION_VIEW intent, with this app's package as application id; returning true keeps the
         * reader page in place even when no app can handle the link.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("webview", "shouldOverrideUrlLoading: " + url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.putExtra(Browser.EXTRA_APPLICATION_ID, EpubWebViewActivity.this.getPackageName());

            try {
                EpubWebViewActivity.this.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Log.e("webview", "no activity for: " + url);
            }
            return true;
        }

        /**
         * shouldInterceptRequest runs off the UI thread, so the script is handed to JsEvaluateTask
         * through runOnUiThread.
         */
        private void injectScript(String scriptToInject) {
            runOnUiThread(new JsEvaluateTask(this, scriptToInject));
        }

        /**
         * The order matters. Null or "undefined" URLs get an empty body. Remote http URLs get
         * default handling. Reader assets under localBaseUrl come from the app assets, with
         * fonts.js generated. Book-side requests check the injected scripts, MathJax, annotations
         * and font faces first. A file: URL found in the manifest is fetched from the local
         * server, and anything else gets default handling.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            Log.d("webview", "-------- shouldInterceptRequest: " + url);
            if (url == null || "undefined".equals(url)) {
                Log.e("webview", "NULL URL RESPONSE: " + url);
                return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            boolean isLocalHttp = url.startsWith("http://127.0.0.1:" + getHttpPort());// HTTP localhost server request

            boolean isRemote = url.startsWith("http") && !isLocalHttp;
            if (isRemote) {
                Log.d("webview", "HTTP (NOT LOCAL): " + url);
                return super.shouldInterceptRequest(view, url);
            }

            String pathBase = EpubWebViewActivity.this.toLocalPath(url, false);

            Log.d("webview", url + " => " + pathBase);

            String extension = null;
            // The MIME type comes from the last extension in the path; a path with no dot, or an
            // unknown extension, gets application/octet-stream.
            int i = pathBase.lastIndexOf('.');
            if (i >= 0) {
                extension = LocalHttpServer.MIME_TYPES.get(pathBase.substring(i + 1).toLowerCase());
            }

            String mimeType = extension != null ? extension : "application/octet-stream";

            if (url.startsWith(localBaseUrl))
            {
                Log.d("webview", "READER ASSET ...");

                // fonts.js is not read from assets; it is generated from fontFaces as a
                // readiumFontFaces variable. An empty list or a JSON failure gives an empty body.
                if (url.matches(localBaseUrl + "\\/?font-faces\\/fonts.js")) {
                    Log.d("webview", "readiumFontFaces inject ...");
                    if ((fontFaces != null) && (fontFaces.size() > 0)) {
                        try {
                            JSONArray array = new JSONArray();
                            for (ChapterInfo obj : fontFaces) {
                                array.put(obj.toJson());
                            }

                            String _data = "var readiumFontFaces =" + array.toString() + ";";
                            return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(_data.getBytes()));
                        } catch (JSONException e) {
                            return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                        }
                    } else {
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }
                }

                // XHTML reader assets are served as text/html.
                if (mimeType.equals("application/xhtml+xml"))
                    mimeType = "text/html";

                InputStream data = null;
                try {
                    // For reader assets the mapped path is an asset path: localBaseUrl +
                    // "reader.html" maps to "readium-shared-js/reader.html". A missing asset gives
                    // an empty body rather than an error page.
                    data = getAssets().open(pathBase);
                } catch (IOException e) {
                    Log.e("webview", "asset fail: " + pathBase);
                    return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                }

                return new WebResourceResponse(mimeType, "utf-8", data);
            } else {

                //injected: epubReadingSystem
                if (pathBase.matches("\\/?\\d*\\/readium_epubReadingSystem_inject.js"))
                {
                    Log.d("webview", "navigator.epubReadingSystem inject ...");

                    String _script =
                            "var epubRSInject =\n" +
                                    "function(win) {\n" +
                                    "var ret = '';\n" +
                                    "ret += win.location.href;\n" +
                                    "ret += ' ---- ';\n" +
                                    "if (win.frames)\n" +
                                    "{\n" +
                                    "for (var i = 0; i < win.frames.length; i++)\n" +
                                    "{\n" +
                                    "var iframe = win.frames[i];\n" +
                                    "ret += ' IFRAME ';\n" +
                                    "try {\n" +
                                    "\n" +
                                    "if (iframe.readium_set_epubReadingSystem)\n" +
                                    "{\n" +
                                    "ret += ' EPBRS ';\n" +
                                    "iframe.readium_set_epubReadingSystem(window.navigator.epubReadingSystem);\n" +
                                    "}\n" +
                                    "ret += epubRSInject(iframe);\n" +
                                    "} catch(err) { console.log(err); }\n" +
                                    "}\n" +
                                    "}\n" +
                                    "return ret;\n" +
                                    "};\n" +
                                    "epubRSInject(window);";

                    injectScript(_script);

                    return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream("(function(){})()".getBytes()));
                } else if (pathBase.matches("\\/?readium_MathJax.js")) {
                    Log.d("webview", "MathJax.js inject ...");
                    InputStream data = null;
                    try {
                        data = getAssets().open("reader-payloads/MathJax.js");
                    } catch (IOException e) {
                        Log.e("webview", "MathJax.js asset fail!");
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }

                    return new WebResourceResponse("text/javascript", "utf-8", data);
                } else if (pathBase.matches("\\/?readium_Annotations.css")) {
                    Log.d("webview", "annotations.css inject ...");

                    InputStream data = null;
                    try {
                        data = getAssets().open("reader-payloads/annotations.css");
                    } catch (IOException e) {
                        Log.e("webview", "annotations.css asset fail!");
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }

                    return new WebResourceResponse("text/css", "utf-8", data);
                } else if (pathBase.matches(".*\\/?font-faces\\/.*")) {
                    Log.d("webview", "font-face inject ...");

                    String pathBase2 = pathBase.substring(pathBase.lastIndexOf("font-faces/"));

                    InputStream data = null;
                    try {
                        data = getAssets().open(pathBase2);
                    } catch (IOException e) {
                        Log.e("webview", "font-face asset fail!");
                        return super.shouldInterceptRequest(view, url);
                    }

                    return new WebResourceResponse(null, "utf-8", data);
                }

                // The manifest media type is used unless the extension already says XHTML or XML,
                // or the manifest has no type for the path; in those cases the extension type is
                // used.
                ManifestItem entry = contentPackage.getManifestItem(pathBase);
                String mimeType2 = entry != null ? entry.getMediaType() : null;

                if (mimeType == "application/xhtml+xml" || mimeType == "application/xml" || mimeType2 == null || mimeType2.length() <= 0) mimeType2 = mimeType;

                // Only file: URLs for manifest items are redirected: the path, with query and
                // fragment kept, is fetched from the local server with caching off. XHTML and HTML
                // requests also send an Accept-Ranges: none header. A failed fetch is logged and
                // falls through to default handling.
                if (url.startsWith("file:")) {
                    if (entry == null) {
                        Log.e("webview", "NO MANIFEST ITEM ... " + url);
                        return super.shouldInterceptRequest(view, url);
                    }

                    String newPath = EpubWebViewActivity.this.toLocalPath(url, true);
                    String redUrl = "http://127.0.0.1:" + getHttpPort() + "/" + newPath;

                    Log.e("webview", "FILE to HTTP REDIRECT: " + redUrl);
                    try {
                        URL urls = new URL(redUrl);
                        URLConnection con2 = urls.openConnection();
                        HttpURLConnection con = (HttpURLConnection) con2;
                        con.setUseCaches(false);

                        if ("application/xhtml+xml".equals(mimeType2) || "text/html".equals(mimeType2)) {
                            con.setRequestProperty("Accept-Ranges", "none");
                        }
                        InputStream resIs = null;
                        resIs = con.getInputStream();

                        return new WebResourceResponse(mimeType2, null, resIs);
                    } catch (Exception ex) {
                        Log.e("webview", "FAIL: " + redUrl + " -- " + ex.getMessage(), ex);
                    }
                }

                Log.d("webview", "RESOURCE FETCH ... " + url);
                return super.shouldInterceptRequest(view, url);
            }
        }
    }


    public final class ReaderWebViewClient2 extends WebViewClient {
        final EpubWebViewActivity activity = EpubWebViewActivity.this;

        String logTag = "222222222";

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(logTag, "onLoadResource: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(logTag, "onPageFinished: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(logTag, "onPageStarted: " + url);
        }

        @SuppressLint("MissingPermission")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(logTag, "shouldOverrideUrlLoading: " + url);

            // Returning false lets the hidden view load the URL itself instead of opening another
            // app.
            return false;
        }

        /**
         * Same as injectScript, passing the script to JsEvalTask on the UI thread.
         */
        private void injectScript2(String scriptToInject) {
            runOnUiThread(new JsEvalTask(this, scriptToInject));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            Log.d(logTag, "-------- shouldInterceptRequest: " + url);
            if (url == null || "undefined".equals(url)) {
                Log.e(logTag, "NULL URL RESPONSE: " + url);
                return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            boolean isLocalHttp = url.startsWith("http://127.0.0.2:" + getHttpPort());// HTTP localhost server request

            boolean isRemote = url.startsWith("http") && !isLocalHttp;
            if (isRemote) {
                Log.d(logTag, "HTTP (NOT LOCAL): " + url);
                return super.shouldInterceptRequest(view, url);
            }

            String pathBase = EpubWebViewActivity.this.toLocalPath2(url, false);

            Log.d(logTag, url + " => " + pathBase);

            String extension = null;
            int i = pathBase.lastIndexOf('.');
            if (i >= 0) {
                extension = LocalHttpServer.MIME_TYPES.get(pathBase.substring(i + 1).toLowerCase());
            }

            String mimeType = extension != null ? extension : "application/octet-stream";

            if (url.startsWith(localBaseUrl2))
            {
                Log.d(logTag, "READER ASSET ...");

                if (url.matches(localBaseUrl2 + "\\/?font-faces\\/fonts.js")) {
                    Log.d(logTag, "readiumFontFaces inject ...");
                    if ((fontFaces != null) && (fontFaces.size() > 0)) {
                        try {
                            JSONArray array = new JSONArray();
                            for (ChapterInfo obj : fontFaces) {
                                array.put(obj.toJson());
                            }

                            String _data = "var readiumFontFaces =" + array.toString() + ";";
                            return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(_data.getBytes()));
                        } catch (JSONException e) {
                            return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                        }
                    } else {
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }
                }

                if (mimeType.equals("application/xhtml+xml"))
                    mimeType = "text/html";

                InputStream data = null;
                try {
                    data = getAssets().open(pathBase);
                } catch (IOException e) {
                    Log.e("webview", "asset fail: " + pathBase);
                    return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                }

                return new WebResourceResponse(mimeType, "utf-8", data);
            } else {

                //injected: epubReadingSystem
                if (pathBase.matches("\\/?\\d*\\/readium_epubReadingSystem_inject.js"))
                {
                    Log.d(logTag, "navigator.epubReadingSystem inject ...");

                    String _script =
                            "var epubRSInject =\n" +
                                    "function(win) {\n" +
                                    "var ret = '';\n" +
                                    "ret += win.location.href;\n" +
                                    "ret += ' ---- ';\n" +
                                    "if (win.frames)\n" +
                                    "{\n" +
                                    "for (var i = 0; i < win.frames.length; i++)\n" +
                                    "{\n" +
                                    "var iframe = win.frames[i];\n" +
                                    "ret += ' IFRAME ';\n" +
                                    "try {\n" +
                                    "\n" +
                                    "if (iframe.readium_set_epubReadingSystem)\n" +
                                    "{\n" +
                                    "ret += ' EPBRS ';\n" +
                                    "iframe.readium_set_epubReadingSystem(window.navigator.epubReadingSystem);\n" +
                                    "}\n" +
                                    "ret += epubRSInject(iframe);\n" +
                                    "} catch(err) { console.log(err); }\n" +
                                    "}\n" +
                                    "}\n" +
                                    "return ret;\n" +
                                    "};\n" +
                                    "epubRSInject(window);";

                    injectScript2(_script);

                    return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream("(function(){})()".getBytes()));
                } else if (pathBase.matches("\\/?readium_MathJax.js")) {
                    Log.d(logTag, "MathJax.js inject ...");
                    InputStream data = null;
                    try {
                        data = getAssets().open("reader-payloads/MathJax.js");
                    } catch (IOException e) {
                        Log.e(logTag, "MathJax.js asset fail!");
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }

                    return new WebResourceResponse("text/javascript", "utf-8", data);
                } else if (pathBase.matches("\\/?readium_Annotations.css")) {
                    Log.d(logTag, "annotations.css inject ...");

                    InputStream data = null;
                    try {
                        data = getAssets().open("reader-payloads/annotations.css");
                    } catch (IOException e) {
                        Log.e(logTag, "annotations.css asset fail!");
                        return new WebResourceResponse(null, "utf-8", new ByteArrayInputStream("".getBytes()));
                    }

                    return new WebResourceResponse("text/css", "utf-8", data);
                } else if (pathBase.matches(".*\\/?font-faces\\/.*")) {
                    Log.d("webview", "font-face inject ...");

                    String pathBase2 = pathBase.substring(pathBase.lastIndexOf("font-faces/"));

                    InputStream data = null;
                    try {
                        data = getAssets().open(pathBase2);
                    } catch (IOException e) {
                        Log.e("webview", "font-face asset fail!");
                        return super.shouldInterceptRequest(view, url);
                    }

                    return new WebResourceResponse(null, "utf-8", data);
                }

                // Media types for the hidden view come from the copy package, the one its server
                // serves.
                ManifestItem entry = contentPackageCopy.getManifestItem(pathBase);
                String mimeType2 = entry != null ? entry.getMediaType() : null;

                if (mimeType == "application/xhtml+xml" || mimeType == "application/xml" || mimeType2 == null || mimeType2.length() <= 0) mimeType2 = mimeType;

                if (url.startsWith("file:")) {
                    if (entry == null) {
                        Log.e(logTag, "NO MANIFEST ITEM ... " + url);
                        return super.shouldInterceptRequest(view, url);
                    }

                    String newPath = EpubWebViewActivity.this.toLocalPath2(url, true);
                    String redUrl = "http://127.0.0.2:" + getHttpPort() + "/" + newPath;

                    Log.e(logTag, "FILE to HTTP REDIRECT: " + redUrl);
                    try {
                        URL urls = new URL(redUrl);
                        URLConnection con2 = urls.openConnection();
                        HttpURLConnection con = (HttpURLConnection) con2;
                        con.setUseCaches(false);

                        if ("application/xhtml+xml".equals(mimeType2) || "text/html".equals(mimeType2)) {
                            con.setRequestProperty("Accept-Ranges", "none");
                        }
                        InputStream resIs = null;
                        resIs = con.getInputStream();

                        return new WebResourceResponse(mimeType2, null, resIs);
                    } catch (Exception ex) {
                        Log.e(logTag, "FAIL: " + redUrl + " -- " + ex.getMessage(), ex);
                    }
                }

                Log.d(logTag, "RESOURCE FETCH ... " + url);
                return super.shouldInterceptRequest(view, url);
            }
        }
    }

    private String toLocalPath2(String url, boolean fullPath) {
        try {
            String baseUrl = "http://127.0.0.2:" + getHttpPort();
            String lc_url = url;
            if (lc_url.startsWith(baseUrl)) {
                lc_url = url.replaceFirst(baseUrl, "");
            } else if (lc_url.startsWith(localBaseUrl2)) {
                lc_url = url.replaceFirst(localBaseUrl2, "");
            } else {
                lc_url = url.replaceFirst("file://", "");
            }

            int i;

            String book_root = contentPackageCopy.getBasePath();
            if (book_root.charAt(0) != '/') {
                book_root = "/" + book_root;
            }

            if (lc_url.charAt(0) != '/') {
                lc_url = "/" + lc_url;
            }
            if (lc_url.startsWith(book_root)) {
                lc_url = lc_url.replaceFirst(book_root, "");
            }

            if (lc_url.charAt(0) == '/') {
                lc_url = lc_url.substring(1);
            }

            if (!fullPath) {
                if ((i = lc_url.indexOf('?')) >= 0) {
                    lc_url = lc_url.substring(0, i);
                }

                if ((i = lc_url.indexOf('#')) >= 0) {
                    lc_url = lc_url.substring(0, i);
                }
            }

            return lc_url;
        } catch (Exception ex) {
            ex.printStackTrace();
            uiHandler.sendEmptyMessage(13);
            finish();
        }
        return null;
    }
}
