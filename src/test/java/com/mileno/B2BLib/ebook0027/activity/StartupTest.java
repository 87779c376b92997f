/*
 * Checks the app's startup path under Robolectric: the splash screen, the storage notice screen
 * and the Play update callback. Each test ends by reading, from the activity's shadow, which
 * activity was started next. A BookServer runs around each test. The refresh test stores books in
 * the database with their folders in app files, then checks which records and folders the splash
 * kept. waitForStart polls with real sleeps, giving work outside the main looper time to finish.
 */
package com.mileno.B2BLib.ebook0027.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mileno.B2BLib.ebook0027.TestBooks;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.server.BookServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private BookServer server;

    @Before
    public void startServer() {
        server = BookServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Drains the main looper and checks for a started activity up to 100 times, with 100 ms of
     * real sleep between tries, about ten seconds in all; returns null if nothing started.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Real time passes here, unlike with idle(), so work not queued on the main looper can
            // go on.
            Thread.sleep(100);
        }
        return null;
    }

    private Activity launch() {
        // Starts the splash with the package's own launcher intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void splashWithoutPermissionShowsTheNotice() throws Exception {
        // No storage permission is granted, so the splash hands over to the notice screen.
        Intent next = waitForStart(launch());
        assertNotNull(next);
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashRefreshesStoredBooksThenOpensTheLibrary() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // register's result is what each book stores in its contentUrl field below.
        String key = TestBooks.register(server);
        File dir = null;
        // After this loop dir is the B1005 folder, which the test later expects to be deleted.
        for (long id : new long[] {1001, 1005}) {
            dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "B" + id);
            dir.mkdirs();
            BookInfo book = TestBooks.book(id, "epub", new File(dir, "book.epub"), "2000-01-01 00:00:00");
            // The subtitle field carries the base URL of the server that the refresh asks about
            // this book.
            book.setSubtitle(server.baseUrl());
            book.setContentUrl(key);
            TestBooks.save(RuntimeEnvironment.getApplication(), book);
        }

        // 1006 is another store's book, stored without a file; reader1 does not hold it.
        TestBooks.storeWithoutFile(RuntimeEnvironment.getApplication(), 1006, "2000-01-01 00:00:00", server.baseUrl(), key);
        // 1002's server answers with an empty body: the book stays as it is.
        HttpServer empty = TestBooks.emptyAnswers();
        // 1002's file path lies inside B1005 as well; its record is asserted kept while that
        // folder is asserted gone.
        BookInfo kept = TestBooks.book(1002, "epub", new File(dir, "kept.epub"), "2000-01-01 00:00:00");
        kept.setSubtitle("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        TestBooks.save(RuntimeEnvironment.getApplication(), kept);

        Intent next = waitForStart(launch());
        // The empty-answer server is stopped only after the splash has started the next activity.
        empty.stop(0);
        assertNotNull(next);
        assertEquals(MyLibraryActivity.class.getName(), next.getComponent().getClassName());
        DbController db = new DbController(RuntimeEnvironment.getApplication());
        db.openDatabase();
        assertEquals("2000-01-01 00:00:00", db.getBookById(1002).getDueDate());
        // 1001 is held by reader1: its due date is the server's; 1005 is not: the book and its folder go.
        assertTrue(db.getBookById(1001).getDueDate().compareTo("2026") > 0);
        assertNull(db.getBookById(1005));
        assertNull(db.getBookById(1006));
        db.close();
        // dir is still the B1005 folder from the loop.
        assertTrue(!dir.exists());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "B1001").exists());
    }

    /** Play answers UNKNOWN (0), as for an app it did not install: startup goes on. */
    @Test
    public void splashGoesOnWhenTheUpdateStateIsUnknown() {
        // The activity is only created, so the listener is called by hand.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // The update info is built through reflection, with UNKNOWN as its int argument.
        AppUpdateInfo unknown = ReflectionHelpers.callConstructor(AppUpdateInfo.class,
                ClassParameter.from(int.class, UpdateAvailability.UNKNOWN));
        new UpdateSuccessListener(splash, AppUpdateManagerFactory.create(splash)).onSuccess(unknown);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // No permission is granted here, so going on ends at the notice screen.
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noticeAsksForStorageAndHandlesTheAnswer() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Accept requests READ_EXTERNAL_STORAGE first.
        preview.acceptButton.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with the permission granted opens the library.
        preview.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MyLibraryActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // When denied, a dialog shows; its positive button opens the app's details settings and
        // finishes the notice.
        preview.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(preview.isFinishing());

        // Read granted in the settings, write not: the notice made again still asks when accepted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only read is granted, so accepting a fresh notice still makes a permission request.
        PreviewActivity again = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        again.acceptButton.performClick();
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }
}
