/*
 * Application subclass that builds the app-wide helpers once per process: preferences, a database
 * controller, a resource wrapper, a request handler and two book cache objects, three of which are
 * exposed through getters. onCreate also points the content download directory at the app data
 * path and resets an external storage setting to inner storage. If a legacy integration directory
 * exists, onCreate moves its files into the app files directory and rewrites each stored book path
 * to match. storagePath and backupPath are static and only hold their values after onCreate has
 * run.
 */
package com.mileno.B2BLib.ebook0027;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mileno.B2BLib.ebook0027.cache.BookCache;
import com.mileno.B2BLib.ebook0027.cache.BookCacheCopy;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.common.RequestHandler;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class BaseApplication extends MultiDexApplication implements RequestHandler.MessageCallback
{
    /**
     * Set in onCreate to the app data directory and written to preferences as the download
     * directory on every start.
     */
    public static String storagePath;
    /**
     * Reset to null on every onCreate.
     */
    public static String backupPath;

    private DbController databaseHelper;
    private AppPreferences preferences;
    private ResourceHelper resourceHelper;
    protected FirebaseCrashlytics crashReporter;
    private com.mileno.B2BLib.ebook0027.cache.BookCache dataSource;
    private com.mileno.B2BLib.ebook0027.cache.BookCacheCopy fileManager;

    private RequestHandler messageHandler;

    private ProgressDialog progressDialog = null;


    public DbController getDatabaseHelper()
    {
        return databaseHelper;
    }

    public ResourceHelper getResourceHelper()
    {
        return resourceHelper;
    }

    public AppPreferences getPreferences()
    {
        return preferences;
    }

    /**
     * Thin wrapper that reads dimensions, strings and string arrays from the Resources captured at
     * construction.
     */
    public static class ResourceHelper
    {
        private Resources resources;

        public ResourceHelper(Resources resources)
        {
            this.resources = resources;
        }

        public int getDimensionSize(int id)
        {
            return resources.getDimensionPixelSize(id);
        }

        public String getString(int id)
        {
            return resources.getString(id);
        }

        public String[] getStringArray(int id)
        {
            return resources.getStringArray(id);
        }

        /**
         * Reads from the given context's resources, not the wrapped Resources field; both SDK
         * branches make the same call.
         */
        public int getColor2(Context context, int id) {

            //Build.VERSION_CODES.LOLLIPOP
            if(Build.VERSION.SDK_INT >= 21) {

                return context.getResources().getColor(id);
            } else {
                return context.getResources().getColor(id);
            }

        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Crash collection is switched on before the other helpers are built, so failures during
        // setup can be reported.
        crashReporter = FirebaseCrashlytics.getInstance();
        crashReporter.setCrashlyticsCollectionEnabled(true);
        preferences = new AppPreferences(getApplicationContext());
        databaseHelper = new DbController(getApplicationContext());
        resourceHelper = new ResourceHelper(this.getResources());
        // This application is both the context and the callback, so handler messages arrive in
        // onMessage.
        messageHandler = new RequestHandler(this, this);
        dataSource = new BookCache(this);
        fileManager = new BookCacheCopy(this);

        storagePath = ActivityNavigator.getDataDirPath(this);
        preferences.setContentDownloadDirectory(storagePath);
        backupPath = null;
        // A saved "storage_external" choice is replaced by "storage_inner", and the inner download
        // path is stored again.
        if(preferences.getSettingStorage().equals("storage_external")) {
            preferences.setSettingStorage("storage_inner");
            preferences.setContentDownloadDirectory(storagePath);
        }


        //예전 경로의 파일(integration)들을 내부 저장소로 이동
        File integrationDir = new File(ActivityNavigator.getIntegrationViewDir());
        // The legacy directory is deleted after copying, so this migration runs only on the first
        // start that still finds it.
        if(integrationDir.exists()) {
            FileUtil.copyDirectory(integrationDir, new File(ActivityNavigator.getFilesDirPath(this)), true);
            FileUtil.deleteRecursively(integrationDir);

            //db 수정
            DbController db = new DbController(this);
            db.openDatabase();
            ArrayList<BookInfo> bookInfos = db.getAllBooks();
            db.close();

            for(BookInfo info : bookInfos) {
                String oldLang = integrationDir.getAbsolutePath();
                String newLang = new File(ActivityNavigator.getFilesDirPath(this)).getAbsolutePath();
                // The old directory prefix is swapped for the files directory, for example
                // "/old/int/b1.epub" with old dir "/old/int" and files dir "/data/files" becomes
                // "/data/files/b1.epub".
                if(info.getLanguage().contains(integrationDir.getAbsolutePath()))
                    info.setLanguage(info.getLanguage().replace(oldLang, newLang));

                // Every book is written back, including those whose path did not change, and the
                // database is reopened for each one.
                db.openDatabase();
                db.updateFilePath(info);
                db.close();
            }
        }
    }

    /**
     * RequestHandler callback; this class ignores every message.
     */
    @Override
    public void onMessage(Message msg)
    {

    }
}
