/*
 * Robolectric tests that drive the login screen and its API client against a local BookServer and
 * check the dialogs, started activities, stored preferences and handler codes that result. Two
 * tests need port 80 and get it through startOnPort80, which retries while another test holds the
 * port; the third sends the client to the server's base URL through the stored host URL. Answers
 * arrive off the main thread, so every check waits in await, which idles the main looper until its
 * condition holds. The server sits in a shared field, and stopServer stops it after each test.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.Spinner;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class LoginActivityTest {
    private BookServer server;

    /** As Activity.showDialog does on a device: builds the dialog once with onCreateDialog(int, Bundle), which
     * these screens override (Robolectric's own showDialog calls only onCreateDialog(int)). */
    @After
    public void stopServer() {
        // A test that stops the server itself sets the field to null, so the server is not stopped
        // a second time here.
        if (server != null) {
            server.stop();
        }
    }

    /** The company list and the login reach the fixed *.example hosts: the server takes port 80 (waits while another test holds it). */
    static BookServer startOnPort80() throws InterruptedException {
        // Only a BindException cause is retried: 600 sleeps of 200 ms allow about 120 seconds, and
        // the 601st failure is rethrown. Any other start failure is rethrown at once.
        for (int i = 0; ; i++) {
            try {
                return BookServer.start(80);
            } catch (IllegalStateException e) {
                if (!(e.getCause() instanceof BindException) || i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (AQuery answers on a background thread). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of idling and 50 ms sleeps give roughly ten seconds. The final
        // assertion checks the condition once more, so a condition that turns true on the last
        // round still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Waits for a showing alert that is not the one passed in and is not a progress dialog. With
     * null as previous, the first showing alert qualifies.
     */
    private static AlertDialog newDialogAfter(final AlertDialog previous) throws Exception {
        await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void select(Spinner spinner, String name) {
        // Every position is checked, so with duplicate names the last match is selected. An
        // unknown name leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before the caller inspects the fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(LoginActivity activity, String id, String password) {
        activity.idEdit.setText(id);
        activity.passwordEdit.setText(password);
        // The click starts the login; its result arrives later as a dialog or a finished activity.
        activity.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void companyListSwitchesFieldAndLoginOpensPortal() throws Exception {
        server = startOnPort80();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final Spinner spinner = activity.findViewById(R.id.spinner1);
        // A count of 3 is the prompt entry plus the two companies the server lists.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        assertEquals("회원사를 선택하세요.", spinner.getAdapter().getItem(0));
        assertEquals("예시시립도서관", spinner.getAdapter().getItem(1));

        // cp_loption 1: the second field asks for the name; 2: for a hidden password.
        select(spinner, "샘플대학교 도서관");
        assertEquals(activity.getString(R.string.name), activity.passwordEdit.getHint().toString());
        // Masking with the password variation gives 0 when the field shows plain text, and the
        // flag value itself when the text is hidden.
        assertEquals(0, activity.passwordEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        select(spinner, "예시시립도서관");
        assertEquals(activity.getString(R.string.password), activity.passwordEdit.getHint().toString());
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.passwordEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // An empty field, then a wrong password (the server's 400): the login failure dialog.
        login(activity, "reader1", "");
        // The first dialog of the test, so any showing alert counts.
        AlertDialog empty = newDialogAfter(null);
        assertEquals(activity.getString(R.string.message_login_fail), message(empty));
        login(activity, "reader1", "wrong");
        assertEquals(activity.getString(R.string.message_login_fail), message(newDialogAfter(empty)));

        // No answer: the server is gone.
        server.stop();
        // Cleared so that stopServer does not stop a server that is already stopped.
        server = null;
        // Taken before the next login so the wait needs a dialog newer than the wrong-password
        // one.
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        login(activity, "reader1", "pass1234");
        assertEquals(activity.getString(R.string.message_communication_fail), message(newDialogAfter(wrong)));
        // A failed exchange must not start the portal.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        server = startOnPort80();
        login(activity, "reader1", "pass1234");
        // The activity finishing marks a successful login, since it only finishes after starting
        // the portal.
        await(() -> activity.isFinishing());
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("main2", portal.getStringExtra("WEB_INDEX"));
        AppPreferences prefs = new AppPreferences(activity);
        assertTrue(prefs.hasAuthKey() && prefs.isLoggedIn());
        assertEquals("L00001", prefs.getClientCode());
        assertEquals(LoginButtonClickListener.API_URL, prefs.getHostUrl());
        final File logo = new File(activity.getFilesDir(), "Logo/logo_L00001.png");
        // The logo is fetched after the login finishes, so the test waits for a non-empty file
        // rather than checking once.
        await(() -> logo.length() > 0);
    }

    /** A login link on a fresh install (no host URL stored): registers at the login's API host, then the portal. */
    @Test
    public void loginLinkRegistersAndOpensThePortal() throws Exception {
        server = startOnPort80();
        // The link carries the id, the second credential as name and the client code, with no host
        // URL stored beforehand.
        final LoginActivity activity = TestBooks.openLink(LoginActivity.class,
                "ebook://login?id=reader1&name=pass1234&client_code=L00001");
        await(() -> activity.isFinishing());
        assertEquals(MainWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppPreferences(activity).isLoggedIn());
    }

    /** The server's answers the login rests on, as the client maps them to handler codes. */
    @Test
    public void serverErrorPathsReachTheirCodes() throws Exception {
        // This server is not bound to port 80. The client reaches it through the host URL set
        // below.
        server = BookServer.start(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppPreferences prefs = new AppPreferences(activity);
        EbookApiClient client = new EbookApiClient(activity);
        final List<Integer> codes = new ArrayList<Integer>();
        // Handler messages are delivered on the main looper, which await idles, so codes collects
        // each result's what value in arrival order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };

        // Pointing the stored host URL at the local server sends the client's requests there.
        prefs.setHostUrl(server.baseUrl());
        client.registerDevice(handler, "reader1", "wrong", "L00001");      // wrong password
        awaitCodes(codes, 1);
        client.registerDevice(handler, "reader1", "pass1234", "L00002");   // user of another company
        awaitCodes(codes, 2);
        client.registerDevice(handler, "20230001", "홍길동", "L00002");      // name login: ok
        awaitCodes(codes, 3);
        // Both rejections map to 10400, and the name login maps to 100. A success also stores the
        // company code, checked next.
        assertEquals("[10400, 10400, 100]", codes.toString());
        assertEquals("L00002", prefs.getClientCode());

        client.revokeDevice(handler);                                        // the key just issued
        awaitCodes(codes, 4);
        client.revokeDevice(handler);                                        // revoked already: 401
        awaitCodes(codes, 5);
        // Indices 3 and 4 hold the two revoke results, since codes is never cleared before this
        // point.
        assertEquals("[700, 10401]", codes.subList(3, 5).toString());
        // A successful revoke turns device mode off.
        assertTrue(!prefs.isDeviceMode());

        codes.clear();
        // With the key emptied, revokeDevice answers 10001 straight away.
        prefs.setAuthKey("");
        client.revokeDevice(handler);                                        // no key: no request
        // The suffix makes the URL point at a page the server does not have, so register gets a
        // 404, which maps to 10000.
        prefs.setHostUrl(server.baseUrl() + "old_");
        client.registerDevice(handler, "reader1", "pass1234", "L00001");    // HTTP 404 (no such page)
        awaitCodes(codes, 2);
        // The revoke code comes first because it needs no network round trip.
        assertEquals("[10001, 10000]", codes.toString());
    }

    private static void awaitCodes(final List<Integer> codes, final int n) throws Exception {
        // The check is at least n, since codes keeps collecting across calls and each wait counts
        // from the start of the list.
        await(() -> codes.size() >= n);
    }
}
