/*
 * Drives MainWebViewActivity under Robolectric against a local BookServer, checking which URL its
 * WebView loads after a deep link and how its WebViewClient handles the portal's /apps/call/ links
 * and buttons. Pages the app would load are read straight from the server by swapping their host
 * for the server's address, and links found in those pages are fed back to the client as the
 * WebView would hand them on. Each test starts its own server, and stopServer stops it and resets
 * the activity's static pending-detail counter so that one test's link cannot carry into the next.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static com.mileno.B2BLib.ebook0027.activity.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.mileno.B2BLib.ebook0027.ManagedDialogShadow;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.server.BookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class MainWebViewActivityTest {
    /**
     * Set by each test before anything else; it stays null if a test fails before starting one.
     */
    private BookServer server;
    private MainWebViewActivity activity;

    @After
    public void stopServer() {
        MainWebViewActivity.detailPending = 0; // static: a link's pending detail outlives the screen
        // Null when a test failed before its server started, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** What the WebView would show for a URL the app loads: the page from the book server. */
    private String page(String url) throws Exception {
        try (InputStream in = new URL(url.replaceFirst("^http://[^/]+/", "http://127.0.0.1:" + server.port() + "/")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The links of a page that the app intercepts (/apps/call/name(arg)), absolute as the WebView hands them on. */
    private static Map<String, String> links(String html) {
        Map<String, String> links = new HashMap<String, String>();
        // Group 1 is the whole relative href and group 2 is the function name. Because \w+ stops
        // at "(", href="/apps/call/alertMessage(...)" is filed under "alertMessage".
        Matcher m = Pattern.compile("href=\"(/apps/call/(\\w+)[^\"]*)\"").matcher(html);
        while (m.find()) {
            // When a page has two links with the same name, the later one replaces the earlier.
            // The fixed host only makes the URL absolute; page() swaps it for the server's address
            // anyway.
            links.put(m.group(2), "http://ebook-portal.example" + m.group(1));
        }
        return links;
    }

    private Intent started() {
        // Runs the main-thread work the last click or link posted, so the started activity is
        // already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes one recorded start, so consecutive calls return starts in the order
        // they happened, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest dialog of the whole test. The showing check makes sure it was opened
        // by the last action and is not an earlier one left dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A portal link with a book on a fresh install (no host URL stored): registers at the login's API host. */
    @Test
    public void portalLinkRegistersAndShowsTheBookDetail() throws Exception {
        // No host URL is written to the preferences here, unlike the next test, so the app must
        // reach the server that LoginActivityTest's helper starts.
        server = LoginActivityTest.startOnPort80();
        activity = TestBooks.openLink(MainWebViewActivity.class,
                "ebook://main?id=reader1&name=pass1234&client_code=L00001&bookdetailid=B0001");
        final ShadowWebView web = shadowOf(activity.webView);
        // Registration runs off the main thread, so the test polls until the WebView has been
        // given its first URL.
        await(() -> web.getLastLoadedUrl() != null);
        // The auth key is generated by the server, so only its shape is checked. The book code
        // from the link's bookdetailid must reach the detail page.
        assertTrue(web.getLastLoadedUrl().matches("http://ebook-portal.example/apps/bookdetailview.html\\?auth_key=\\w+&bookcode=B0001"));
        assertTrue(page(web.getLastLoadedUrl()).contains("내 서재에서 읽기"));
    }

    @Test
    public void portalShowsUserPageButtonsLinksAndLogout() throws Exception {
        // Port 0 lets the server take a free port. Storing its base URL as the host sends the
        // app's API calls there.
        server = BookServer.start(0);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setHostUrl(server.baseUrl());
        // Opened from a library page's link: registers the device, then loads the portal for that user.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ebook://main?id=reader1&name=pass1234&client_code=L00001"));
        activity = Robolectric.buildActivity(MainWebViewActivity.class, link).setup().get();
        final ShadowWebView web = shadowOf(activity.webView);
        await(() -> web.getLastLoadedUrl() != null);
        // Read only after the load, because registration stores the key before the portal URL is
        // built from it.
        String authKey = prefs.getAuthKey();
        String main = web.getLastLoadedUrl();
        assertEquals("http://ebook-portal.example/apps/main2.html?auth_key=" + authKey + "&client_code=L00001", main);
        String html = page(main);
        assertTrue(html.contains("김독서") && html.contains("작은 정원의 하루") && !html.contains("지난 대출 도서"));
        web.pushEntryToHistory(main);

        // Links of the page, handed to the activity's WebViewClient as the WebView would.
        WebViewClient client = web.getWebViewClient();
        Map<String, String> links = links(html);
        client.shouldOverrideUrlLoading(activity.webView, links.get("alertMessage"));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("대출 중인 도서는 4권"));
        // "(" and ")" are left unescaped, as a page may leave them. The message itself holds
        // "(1권)", so the argument must run to the final ")" and not stop at the first.
        client.shouldOverrideUrlLoading(activity.webView, "http://ebook-portal.example/apps/call/alertMessage("
                + Uri.encode("{\"message\":\"반납했습니다.(1권)\"}", "()") + ")");
        assertEquals("반납했습니다.(1권)", shadowOf(dialog()).getMessage().toString()); // not the first message again
        // An ordinary link loads as it came, its encoded query kept; a lone % does not stop it.
        client.shouldOverrideUrlLoading(activity.webView, "http://ebook-portal.example/apps/search.html?q=a%26b+c%25");
        assertEquals("http://ebook-portal.example/apps/search.html?q=a%26b+c%25", web.getLastLoadedUrl());
        // A "%" with no two hex digits after it cannot be decoded, yet the URL must still load
        // exactly as given.
        client.shouldOverrideUrlLoading(activity.webView, "http://ebook-portal.example/apps/search.html?q=100%");
        assertEquals("http://ebook-portal.example/apps/search.html?q=100%", web.getLastLoadedUrl());
        String detail = page("http://ebook-portal.example/apps/bookdetailview.html?auth_key=" + authKey + "&bookcode=B0001");
        // The share link comes from the book detail page, which is read with the current key.
        client.shouldOverrideUrlLoading(activity.webView, links(detail).get("shareBook"));
        // The share goes out wrapped in a chooser, and the real share intent is its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("http://books.example/apps/books/book_info.php\\?bookcd=.*B0001.*"));
        client.shouldOverrideUrlLoading(activity.webView, "http://ebook-portal.example/apps/call/openURL(KYOB)");
        assertEquals("kyobolibrary://", started().getDataString());
        // Read with a key the server does not know, the portal page offers a login link, and
        // following it must report the authentication failure.
        client.shouldOverrideUrlLoading(activity.webView, links(page(main.replace(authKey, "stale"))).get("login"));
        assertEquals(activity.getString(R.string.message_auth_fail), shadowOf(dialog()).getMessage().toString());

        // gotoSetting opens the settings popup; its items load the setting pages.
        client.shouldOverrideUrlLoading(activity.webView, links.get("gotoSetting"));
        assertTrue(activity.settingPopup.isShowing());
        // Choosing an item dismisses the popup before the setting page loads, as the next
        // assertion checks.
        activity.settingPopup.getContentView().findViewById(R.id.button_info).performClick();
        assertFalse(activity.settingPopup.isShowing());
        String info = web.getLastLoadedUrl();
        assertTrue(info.startsWith("http://books.example/apps/setting_infor.html?auth_key=" + authKey));
        assertTrue(page(info).contains("대출 중인 도서"));
        web.pushEntryToHistory(info);
        activity.settingPopup.getContentView().findViewById(R.id.button_devicetype).performClick();
        // The device-type page lists the user id's md5 in lower case, which ties the page to
        // reader1's registration.
        assertTrue(page(web.getLastLoadedUrl()).contains(EbookApiClient.md5("reader1").toLowerCase()));

        // The screen's buttons that stay on the portal.
        activity.findViewById(R.id.back).performClick();
        activity.findViewById(R.id.forward).performClick();
        // Each button calls the WebView exactly once, so each count is 1.
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        // The screen's setting button asks for a logout confirmation; it does not open the popup.
        activity.findViewById(R.id.setting).performClick();
        AlertDialog logout = dialog();
        assertEquals(activity.getString(R.string.message_logout), shadowOf(logout).getMessage().toString());
        logout.dismiss();

        // Logout from the popup: confirm, the server revokes the device, the session is cleared, back to login.
        client.shouldOverrideUrlLoading(activity.webView, links.get("gotoSetting"));
        activity.settingPopup.getContentView().findViewById(R.id.button_logout).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The revoke call runs in the background. A fresh AppPreferences is read on each poll so
        // that the stored state is seen, not a cached one.
        await(() -> !new AppPreferences(activity).hasAuthKey());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(prefs.isLoggedIn());
        // With the device revoked on the server, the old portal URL now asks for a login.
        assertTrue(page(main).contains("로그인이 필요합니다"));

        // Links and buttons that leave the portal (each finishes it, as logout did).
        client.shouldOverrideUrlLoading(activity.webView, links.get("gotoMylibrary"));
        // Each start is consumed in turn by started(), so every assertion checks the start caused
        // by the action just before it. MY_INDEX 0 and 1 pick the two library screens, and
        // WEB_INDEX "main2" picks the portal.
        assertEquals(0, started().getIntExtra("MY_INDEX", -1));
        activity.findViewById(R.id.logo).performClick();
        assertEquals("main2", started().getStringExtra("WEB_INDEX"));
        activity.findViewById(R.id.button_myinfo).performClick();
        assertEquals(0, started().getIntExtra("MY_INDEX", -1));
        activity.findViewById(R.id.button_mylib).performClick();
        assertEquals(1, started().getIntExtra("MY_INDEX", -1));
    }
}
