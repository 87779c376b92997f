/*
 * Startup screen that exits when running su succeeds; otherwise it reads all books, snapshots the
 * storage permissions and schedules SplashTimerTask. The timer starts checkAppUpdate. Its
 * listeners, or the update flow returning with request code 12, call proceedToNext. That method
 * opens PreviewActivity or runs BookRefreshTask, which asks each book's server for its status,
 * deletes or re-dates the book and then opens the library.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;

public class SplashActivity extends BaseActivity {

    private AppPreferences sessionHelper;

    private DbController dbHelper;
    private ArrayList<BookInfo> bookList;
    /**
     * Kept so onDestroy can cancel a splash timer that has not fired yet.
     */
    private Timer timer;

    int readPermissionState;
    int writePermissionState;

    /**
     * Called from the timer's thread. The update query runs asynchronously and ends in
     * UpdateSuccessListener or UpdateFailureListener.
     */
    final void checkAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new UpdateSuccessListener(this, appUpdateManager));

        appUpdateInfoTask.addOnFailureListener(new UpdateFailureListener(this));
    }

    /**
     * Uses the permission states captured in onCreate. PreviewActivity opens only when READ and
     * WRITE are both not granted. With one granted, say READ granted and WRITE denied,
     * BookRefreshTask runs and the library opens afterwards.
     */
    final void proceedToNext() {
        if (readPermissionState != PackageManager.PERMISSION_GRANTED && writePermissionState != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(SplashActivity.this, PreviewActivity.class);
            startActivity(intent);
            finish();
        } else {
            new BookRefreshTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code UpdateSuccessListener passes to startUpdateFlowForResult, so
        // startup continues whatever result code the update flow returns.
        if (requestCode == 12) {
            proceedToNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // su 실행이 예외 없이 끝나면 루팅된 기기로 보고 종료
        boolean rooted = true;
        try {
            Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            e.printStackTrace();
            rooted = false;
        } catch (Throwable e) {
            // 예외가 아닌 오류도 루팅된 기기로 처리
        }
        if (rooted) {
            Toast.makeText(SplashActivity.this, getString(R.string.rooting_msg), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        bookList = new ArrayList<>();

        dbHelper = new DbController(this);
        sessionHelper = new AppPreferences(this);
        sessionHelper.setServiceMode(true);

        dbHelper.openDatabase();
        // All books, hidden ones included, are loaded before the timer starts, so BookRefreshTask
        // has a list to walk.
        ArrayList<BookInfo> books = dbHelper.queryBooks(null, null, null, null, null, null);


        bookList.addAll(books);
        dbHelper.close();

        readPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        writePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashTimerTask task = new SplashTimerTask(this);
        timer = new Timer();
        // The delay is the splash_duration integer resource, in milliseconds as Timer.schedule
        // takes it.
        timer.schedule(task, getResources().getInteger(R.integer.splash_duration));
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for a rooted device, so the check avoids a
        // NullPointerException.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends the refresh requests off the main thread one book at a time, then opens the library in
     * onPostExecute whatever each request returned.
     */
    private class BookRefreshTask extends AsyncTask<Void, Void, BookInfo> {
        @Override
        protected BookInfo doInBackground(Void... voids) {
            for (BookInfo book : bookList) {
                try {
                    // Built from BookInfo fields: getSubtitle is the base address, getContentUrl
                    // the auth_key, getBookId the bookidx and getSortName the client_code, all
                    // appended unencoded.
                    String url = book.getSubtitle() + "integration_book_refresh.html?auth_key=" + book.getContentUrl() +
                            "&bookidx=" + book.getBookId() + "&client_code=" + book.getSortName();

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    StringBuilder output = new StringBuilder();

                    // A response other than 200, or one with an empty body, leaves the book unchanged.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        // Only the first body line is read. It is either the Delete_Book marker,
                        // compared case-insensitively, or any other non-null text, which becomes
                        // the due date written with updateDueTime.
                        String output2 = reader.readLine();

                        Log.d("BookRefresh", String.valueOf(output2));

                        if ("Delete_Book".equalsIgnoreCase(output2)) {
                            dbHelper.openDatabase();
                            dbHelper.deleteBook(book.getBookId());

                            File parentFolder = new File(book.getLanguage()).getParentFile();
                            if (parentFolder != null) { // a book of another store has no file of its own
                                // Renames the folder to its path with the current millisecond time
                                // appended, for example /books/a becoming /books/a1234. Both the
                                // old and the new path are then deleted recursively, so the files
                                // are removed under whichever name they ended up.
                                String temp = parentFolder.getAbsolutePath() + System.currentTimeMillis();
                                parentFolder.renameTo(new File(temp));
                                File newFolder = new File(temp);
                                newFolder.delete();

                                FileUtil.deleteRecursively(parentFolder);
                                FileUtil.deleteRecursively(newFolder);
                            }

                            dbHelper.close();
                        } else if (output2 != null) {
                            book.setDueDate(output2);
                            dbHelper.openDatabase();
                            dbHelper.updateDueTime(book);
                            dbHelper.close();
                        }

                        reader.close();
                    }
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BookInfo v) {
            ActivityNavigator.openMyLibrary(SplashActivity.this, 1);
        }
    }
}
