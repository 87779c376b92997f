/*
 * Drives the app as a user on a device would, with native graphics. For each command, start builds
 * an activity from an intent. settle then runs the looper until that activity starts another, and
 * show prints the screen's texts and saves a picture of it. A chain goes on while a screen starts
 * an activity or has a dialog to confirm, and stops after eight screens. A finishing activity is
 * destroyed before the chain moves on to the activity it started.
 */
package com.mileno.B2BLib.ebook0027;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.server.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (no test): launches the launcher activity under Robolectric, lets its timer
 * and tasks run, follows each activity it starts, and prints each screen's texts with a PNG of it
 * under target/screens/ (<build.dir>/screens with -Dbuild.dir). Run: mvn test -Dtest=StartApp (see
 * README). -Dstart.grant=true grants the storage permissions first, as on a phone where they were
 * granted before. -Dstart.am="<arguments>" starts from the intent of `adb shell am start <arguments>`
 * instead (-a, -d, -n, --es, --ei, --el; several commands separated by ";" run one after another).
 * A dialog a screen shows is confirmed, as a user would, and a screen that finishes is destroyed,
 * as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class)
public class StartApp {
    private static final String SCREENS = System.getProperty("build.dir", "target") + "/screens";

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so a failing screen still frees the port,
        // which is 80 unless start.port is set.
        BookServer server = BookServer.start(Integer.getInteger("start.port", 80));
        try {
            if (Boolean.getBoolean("start.grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            new File(SCREENS).mkdirs();
            int screen = 1;
            // With start.am unset, split gives one empty command, so one chain runs from the
            // launcher intent. "a;b" runs two chains, and their screens are numbered on from the
            // last one.
            for (String command : System.getProperty("start.am", "").split(";")) {
                Intent intent = command.trim().isEmpty() ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()) : am(command);
                ActivityController<? extends Activity> controller = null;
                // A non-null intent means a new activity must be built. A controller alone means
                // the current screen must be settled again, as after a confirmed dialog. n caps a
                // chain at eight screens, so an activity that keeps starting another still ends
                // the run.
                for (int n = 0; (intent != null || controller != null) && n < 8; n++) {
                    if (intent != null) {
                        controller = Robolectric.buildActivity(
                                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                    }
                    // settle runs before show so the screen is printed after its timers and tasks.
                    // Its result is the next activity to build.
                    intent = settle(controller.get());
                    show(controller.get(), screen++);
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    // A finishing activity goes through pause, stop and destroy. intent keeps the
                    // one settle found unless the activity started more, in which case the last
                    // one wins. With neither, both intent and controller are null and the chain
                    // ends.
                    if (controller.get().isFinishing()) {
                        controller.pause().stop().destroy();
                        for (Intent later; (later = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                            intent = later;
                        }
                        controller = null;
                    } else if (intent == null && dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        // Reached only when the screen started nothing. The click runs the
                        // button's listener, and the same controller goes round again so settle
                        // can run what the click did.
                        System.out.println("   confirmed: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    } else if (intent == null) {
                        // Nothing started and no dialog to confirm ends the chain.
                        controller = null;
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The intent of `am start <args>`: without -n it is resolved through the manifest, and must be exported. */
    private static Intent am(String args) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent();
        String[] a = args.trim().split("\\s+");
        for (int i = 0; i < a.length; i++) {
            switch (a[i]) {
                case "-a": intent.setAction(a[++i]); break;
                case "-d": intent.setData(Uri.parse(a[++i])); break;
                case "-n": intent.setComponent(ComponentName.unflattenFromString(a[++i])); break;
                // Java evaluates arguments left to right, so the first ++i reads the key and the
                // second the value.
                case "--es": intent.putExtra(a[++i], a[++i]); break;
                case "--ei": intent.putExtra(a[++i], Integer.parseInt(a[++i])); break;
                case "--el": intent.putExtra(a[++i], Long.parseLong(a[++i])); break;
                default: throw new IllegalArgumentException("am start: unknown argument " + a[i]);
            }
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Without -n the intent resolves to an activity whose filters match its action and data.
        // MATCH_DEFAULT_ONLY keeps only filters with the DEFAULT category.
        if (intent.getComponent() == null) {
            ResolveInfo found = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (found == null) {
                throw new IllegalStateException("Error: Activity not started, unable to resolve " + intent);
            }
            intent.setComponent(new ComponentName(found.activityInfo.packageName, found.activityInfo.name));
        }
        // A component missing from the manifest throws NameNotFoundException. As on a device, only
        // exported activities can be started from outside.
        ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
        if (!info.exported) {
            throw new SecurityException("Permission Denial: " + intent + " not exported");
        }
        System.out.println("== am start " + args.trim());
        return intent;
    }

    /** Runs the main looper, timers and background tasks until the activity starts another or 10 s pass. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // 100 rounds of idle plus a 100 ms sleep give about ten seconds. The sleep lets real-time
        // timers and background threads make progress between idles.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent without a component cannot be built into an activity class, so it
            // is dropped and waiting goes on.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // A view that was never laid out has zero size, and createBitmap would throw on it, so
        // such a screen gets texts only.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Screen 3 of an activity named MainActivity gives target/screens/3-MainActivity.png.
            String name = SCREENS + "/" + screen + "-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(name)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + name);
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their children, so only what a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println("   page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
