/*
 * Hosts the portal web pages in a WebView and handles the login and deep-link flow. onCreate reads
 * an optional deep-link URI. If the user is not logged in, it either registers the device, with
 * the result coming back through MainWebViewHandler, or opens the login screen. Otherwise it loads
 * the page at once with loadWebPage. Static fields carry a pending book-detail request into the
 * next loadWebPage call. Links the page tries to open are caught in MainWebViewClient. Keywords in
 * them become native actions such as dialogs, library, settings popup or sharing, and any other
 * link is loaded normally. Error dialogs are built by id in onCreateDialog, and the handler's
 * unhandled message codes feed into it.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.popup.SettingPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MainWebViewActivity extends BaseActivity {

    // Public so LogoClickListener can clear its caches before opening a new page.
    public WebView webView;
    private ImageView backView, forwardView, settingView, logoView;
    private String webUrl, webIndex;
    private LinearLayout linearLayout;

    // Static, so shared by every instance of this activity. When detailPending is 1, the next
    // loadWebPage call opens the detail page for bookDetailCode and then resets the flag to 0.
    public static String bookDetailCode = null;
    public static int detailPending = 0;

    // Passed to EbookApiClient.registerDevice. Codes 100 and 701 reload the page, and other codes
    // become dialogs.
    @SuppressLint("HandlerLeak") Handler handler = new MainWebViewHandler(this);

    AppPreferences userSession;

    SettingPopup settingPopup;
    ProgressBar progressBar;

    // Divides the shorter screen side in pixels by densityDpi using integer division, then
    // compares with 2. For example, 1600 px at 320 dpi gives 5, so it counts as a tablet. 1080 px
    // at 440 dpi gives 2, so it does not.
    public boolean isTablet() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int smallSize = Math.min(metrics.widthPixels, metrics.heightPixels);

        return (smallSize / metrics.densityDpi > 2.0F);
    }

    // Hides the auth key before the URL is written to the log.
    private static String maskAuthKey(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("auth_key=[^&]*", "auth_key=***");
    }

    // Builds webUrl and loads it. The isRefresh argument is not read. Callers in this code are
    // onCreate, when an auth key exists, and MainWebViewHandler on codes 100 and 701.
    void loadWebPage(boolean isRefresh) {

        webView.clearCache(true);
        webView.destroyDrawingCache();


        // A deep-link book request takes priority over the normal index page. The book code is
        // URI-encoded before it goes into the query string.
        if (detailPending == 1) {

            webUrl = "http://ebook-portal.example/apps/bookdetailview.html?auth_key="
                    + userSession.getAuthKey() + "&bookcode=" + Uri.encode(bookDetailCode);

            Log.i("AppDev", "MainWebView[" + maskAuthKey(webUrl) + "]");
            // Cleared here so that later reloads go back to the normal index page.
            detailPending = 0;
        } else {

            // Tablets and phones load the same page.
            String pageIndex = isTablet() ? webIndex : webIndex;

            // For a search or bookdetailview index, webUrl is left as it came from the WEB_URL
            // intent extra. Every other index gets a portal URL built from the index name, the
            // auth key and the client code.
            if (webIndex.indexOf("search") == -1 && webIndex.indexOf("bookdetailview") == -1) {
                webUrl = "http://ebook-portal.example/apps/"
                        + pageIndex + ".html?auth_key=" + userSession.getAuthKey() + "&client_code="
                        + userSession.getClientCode();
            }
            Log.i("AppDev", "MainWebView[" + maskAuthKey(webUrl) + "]");
        }
        webView.loadUrl(webUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainwebview);

        userSession = new AppPreferences(this);
        // The URI is non-null only when the activity was started by a link. Its query parameters
        // can carry the user id, name, client code and book id.
        Uri uri = getIntent().getData();

        if (!userSession.isLoggedIn()) {
            if (uri != null) {

                try {

                    String userId = uri.getQueryParameter("id");
                    String userName = uri.getQueryParameter("name");
                    String clientCode = uri.getQueryParameter("client_code");

                    // This applies only to client code Y00001 and a 7-character id that starts
                    // with a digit, and it pads the id to 8 characters. For example, "1234567"
                    // becomes "01234567".
                    if ("Y00001".equals(clientCode) && userId != null && userId.length() == 7) {

                        boolean ismatch = Pattern.matches("[0-9]",
                                userId.substring(0, 1));

                        if (ismatch) {
                            userId = "0" + userId;
                        }
                    }

                    bookDetailCode = uri.getQueryParameter("bookdetailid");

                    Log.i("AppDev", "[" + uri + "]UserID[" + userId + "] UserName[" + userName
                            + "]Code[" + bookDetailCode + "]");

                    // Registration needs both id and name. The client code is saved first, and a
                    // default host URL is set only when none is stored yet.
                    if (userId != null && userName != null) {

                        userSession.setClientCode(clientCode);
                        if (userSession.getHostUrl() == null) {
                            userSession.setHostUrl(LoginButtonClickListener.API_URL);
                        }
                        new EbookApiClient(this).registerDevice(handler, userId, userName, clientCode);
                    } else {
                        // With missing parameters, or with no URI at all, the user is sent to the
                        // login screen with request value 20.
                        ActivityNavigator.openLogin(this, 20);
                    }
                } catch (Exception e) {

                    Log.i("AppDev", "Error Not Vaild BookID[" + uri + "][" + e + "]");
                }
            } else {
                ActivityNavigator.openLogin(this, 20);
            }
        }

        // Runs for logged-in users too, so a link carrying bookdetailid always sets the
        // pending-detail flag before loadWebPage runs.
        if (uri != null) {
            try {

                String userId = uri.getQueryParameter("id");
                String userName = uri.getQueryParameter("name");
                bookDetailCode = uri.getQueryParameter("bookdetailid");

                Log.i("AppDev", "UserID[" + userId + "] UserName[" + userName + "]Code[" + bookDetailCode
                        + "]");
                if (bookDetailCode != null) {
                    detailPending = 1;
                }
            } catch (Exception e) {

                Log.i("AppDev", "Error Not Vaild BookID[" + uri + "][" + e + "]");
            }
        }

        Intent intent = getIntent();
        webUrl = intent.getStringExtra("WEB_URL");
        webIndex = intent.getStringExtra("WEB_INDEX");

        // With no WEB_INDEX extra, the "main2" index page is used.
        if (webIndex == null) {
            webIndex = "main2";
        }
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is turned on for the portal pages, and local file access is turned off.
        webSettings.setAllowFileAccess(false);
        webView.clearCache(true);
        webView.destroyDrawingCache();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new MainWebViewClient());
        webView.setWebChromeClient(new MainWebChromeClient(this));
        progressBar = (ProgressBar) findViewById(R.id.webprogressbar);
        initViews();
        // Without an auth key, no page is loaded here. In that case the page can come later
        // through the handler after registration succeeds.
        if (!userSession.hasAuthKey()) {
            new EbookApiClient(this);
        } else {
            loadWebPage(true);
        }

        // Tags crash reports with the logged-in user name when one is known.
        if (dataComponent.getLoginedUserName() != null) {
            crashlytics.setUserId(dataComponent.getLoginedUserName());
        }
    }

    // Looks up the logo, the toolbar buttons and the settings popup, and attaches their click
    // listeners. The logo image is read from the app data directory under "Logo/" plus the stored
    // logo file name.
    private void initViews() {

        logoView = (ImageView) findViewById(R.id.logo);
        String filePath = ActivityNavigator.getDataDirPath(getApplicationContext())
                + "Logo/";
        logoView.setImageDrawable(Drawable.createFromPath(filePath + userSession.getUserLogoName()));

        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) logoView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceDPI = dm.densityDpi;
        Log.d("AppDev","Device DPI :" + deviceDPI);
        // Setting the width to densityDpi pixels makes the logo roughly one inch wide on any
        // screen.
        mParams.width = deviceDPI;

        // The height is chosen from the screen width in pixels. At 1440 or more it is 150, at 1080
        // or more it is 100, at 720 or more it is 75, and below that it is 50. For example, a
        // 1080-pixel-wide phone gets 100.
        if (deviceWidth >= 1440) {

            mParams.height = 150;
        } else if (deviceWidth >= 1080) {

            mParams.height = 100;
        } else if (deviceWidth >= 720) {

            Log.i("LayoutDev", "2");
            mParams.height = 75;
        } else {

            Log.i("LayoutDev", "3");
            mParams.height = 50;
        }

        logoView.setLayoutParams(mParams);
        logoView.setOnClickListener(new LogoClickListener(this));

        ImageButton myInfoButton = (ImageButton) findViewById(R.id.button_myinfo);
        myInfoButton.setOnClickListener(new MyInfoClickListener(this));

        ImageButton myLibButton = (ImageButton) findViewById(R.id.button_mylib);
        myLibButton.setOnClickListener(new PermissionRequestClickListener(this));

        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(new WebBackClickListener(this));

        forwardView = (ImageView) findViewById(R.id.forward);
        forwardView.setOnClickListener(new WebForwardClickListener(this));
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        settingView = (ImageView) findViewById(R.id.setting);
        settingView.setOnClickListener(new LoginCheckClickListener(this));
        settingPopup = new SettingPopup(this);

        if(settingPopup.isShowing())
        {
            settingPopup.dismiss();
        }

        // WebUrlCallback receives the settings popup's choices.
        settingPopup.setListener(new WebUrlCallback(this));
    }

    private void handleWebError(int webResType) {
    }

    // The back key first closes the settings popup, then steps back in web history, and at the
    // start of history asks whether to quit with dialog 0. Back is always consumed. Other keys
    // return false without calling super.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(settingPopup.isShowing())
                {
                    settingPopup.dismiss();
                }
                else
                {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        showDialog(0);
                    }
                }
                return true;
        }

        return false;
    }

    // Uses a default builder with the app name as title and a confirm button. Dialogs 10 (logout)
    // and 0 (quit) build their own two-button dialogs and return early. Every other id only sets
    // the message on the default builder.
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        Dialog dialog;
        AlertDialog.Builder alertBuilder;

        alertBuilder = new AlertDialog.Builder(MainWebViewActivity.this).setTitle(R.string.app_name)
                .setPositiveButton(R.string.confirm, null);

        switch (id) {
            case 10:
                alertBuilder = new AlertDialog.Builder(MainWebViewActivity.this)
                        .setTitle(R.string.app_name).setMessage(R.string.message_logout)
                        .setPositiveButton(R.string.confirm, new MainLogoutConfirmListener(this))
                        .setNegativeButton(R.string.cancel, null);
                return alertBuilder.create();
            case 5:
                // Needs the args bundle, which comes from showDialog(5, message) in
                // shouldOverrideUrlLoading.
                alertBuilder.setMessage(args.getString("alert_message"));
                break;
            case 0:
                alertBuilder = new AlertDialog.Builder(MainWebViewActivity.this)
                        .setMessage(R.string.message_confirm_finish)
                        .setPositiveButton(R.string.yes, new MainFinishListener(this))
                        .setNegativeButton(R.string.no, null);
                return alertBuilder.create();
            // These ids are MainWebViewHandler's unhandled message codes, each mapped to its
            // matching error text.
            case 10002:
                alertBuilder.setMessage(getText(R.string.message_data_network_not_available));
                break;
            case 10000:
                alertBuilder.setMessage(getText(R.string.message_communication_fail));
                break;
            case 10001:
                alertBuilder.setMessage(getText(R.string.message_auth_fail));
                break;
            case 10404:
                alertBuilder.setMessage(getText(R.string.message_not_found_error));
                break;
            case 10400:
                alertBuilder.setMessage(getText(R.string.message_parameter_error));
                break;
            case 10401:
                alertBuilder.setMessage(getText(R.string.message_userinfo_error));
                break;
            case 10500:
                alertBuilder.setMessage(getText(R.string.message_internal_server_error));
                break;
            case 10008:
                alertBuilder.setMessage(getText(R.string.message_response_fail));
                break;
            case 10007:
                alertBuilder.setMessage(getText(R.string.message_download_fail));
                break;
            case 10009:
                alertBuilder.setMessage(getText(R.string.message_drm_error_not_drm_file));
                break;
            case 10010:
                alertBuilder.setMessage(getText(R.string.message_drm_error_license_check_failed));
                break;
            // Any id not listed gets the unknown-error message, so any code the handler passes on
            // still produces a dialog.
            default:
                alertBuilder.setMessage(getText(R.string.message_unknown_error));
                break;
        }

        dialog = alertBuilder.create();

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Handles load errors, D-pad history navigation, and native actions triggered by links in the
    // page.
    private class MainWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("AppDev", "ERROR Code MainWebView[" + errorCode + "]");
            switch (errorCode) {
                case ERROR_CONNECT:
                case ERROR_AUTHENTICATION:
                case ERROR_BAD_URL:
                    handleWebError(1);
                    break;
                case ERROR_HOST_LOOKUP:
                    handleWebError(3);
                    break;
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FILE:
                case ERROR_FAILED_SSL_HANDSHAKE:
                    handleWebError(2);
                    handleWebError(3);
                    break;
            }
        }

        /**
         * D-pad left and right move back or forward in history only when a page exists in that
         * direction. Returning false lets the WebView handle the key itself.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (webView.canGoForward()) {
                        webView.goForward();
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Returns true for every URL, so the WebView never follows a link by itself. Matching runs
         * in order and the first keyword found wins. Several checks use indexOf greater than 0, so
         * those keywords are ignored at position 0.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Bundle message = new Bundle();
            // an ordinary link is loaded as it came; only the checks below read it decoded
            String link = url;

            try {
                // If decoding fails, url keeps its raw form and the keyword checks still run on
                // it.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                System.out.println(e.getClass().getSimpleName() + " occured");
            }

            // Any URL containing "login" after its first character shows the auth-failure dialog,
            // even if it also holds a later keyword.
            if (url.indexOf("login") > 0) {
                showDialog(10001);
            } else if (url.indexOf("gotoMylibrary") > 0) {

                ActivityNavigator.openMyLibrary(MainWebViewActivity.this, 0);

            } else if (url.indexOf("alertMessage") > 0) {
                try {
                    // Takes the text between the first "(" and the last ")" as a JSON object with
                    // a "message" field.
                    String sub = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")")); // the message may hold ")"
                    JSONObject jobject = new JSONObject(sub);

                    message.putString("alert_message", jobject.getString("message"));

                    removeDialog(5); // a kept dialog would show the first message again
                    showDialog(5, message);
                } catch (JSONException e) {
                    System.out.println("JSONException occured");
                }
            } else if (url.indexOf("gotoSetting") > 0) {

                settingPopup.showAtLocation(linearLayout,Gravity.BOTTOM|Gravity.RIGHT,10,60);
            } else if (url.indexOf("shareBook") > -1) {
                try {
                    // For shareBook, only the text up to the first ")" is used. It must parse as
                    // JSON, but it is passed on as the raw string.
                    String sub = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
                    // Throws if the payload is not valid JSON.
                    new JSONObject(sub);
                    ActivityNavigator.shareBook(MainWebViewActivity.this, sub);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.indexOf("goDiary") > -1) {
                ActivityNavigator.openMyLibrary(MainWebViewActivity.this, 0);

            } else if (url.indexOf("openURL") > -1) {

                // For openURL, the text between the first "(" and the first ")" is handed to the
                // external reader.
                String sub = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
                ActivityNavigator.openExternalReader(MainWebViewActivity.this, sub);

            } else {

                view.loadUrl(link);
            }

            return true;
        }
    }
}
