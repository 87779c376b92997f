/*
 * Common base for the app's activities. onCreate resets the requested orientation, turns on
 * Crashlytics collection and caches the application's preferences, database helper and resource
 * helper in fields that subclasses and their listeners read. Lookups and showing of fragments and
 * dialogs go through AppUtils with the support fragment manager. onMessage is an empty
 * RequestHandler hook that subclasses may override.
 */
package com.mileno.B2BLib.ebook0027.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.common.RequestHandler;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

public class BaseActivity extends FragmentActivity
        implements RequestHandler.MessageCallback {
    protected BaseApplication app;
    public AppPreferences dataComponent;
    public DbController prefs;
    protected BaseApplication.ResourceHelper appState;
    public FirebaseCrashlytics crashlytics;

    @Override
    public void onMessage(Message msg) {
    }

    /**
     * Passes the tag and factory to AppUtils.findOrAddFragment, so the factory can supply the
     * fragment for this tag.
     */
    protected <T extends BaseFragment> T getViewModelWith(String tag, BaseFragment.FragmentFactory<T> factory) {
        return AppUtils.findOrAddFragment(getSupportFragmentManager(), tag, factory);
    }

    public <T extends BaseDialogFragment> T findDialog(String tag) {
        return AppUtils.findDialog(getSupportFragmentManager(), tag);
    }

    public <T extends BaseFragment> T getViewModel(String tag) {
        return AppUtils.findFragment(getSupportFragmentManager(), tag);
    }

    protected <T extends View> T findView(int id) {
        try {
            return this.findViewById(id);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Unspecified lets the system pick the orientation; a failure here is only printed, so
            // creation carries on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // The cast needs the application class to be BaseApplication; these fields stay null until
        // onCreate has run.
        this.app = (BaseApplication) this.getApplication();
        this.dataComponent = app.getPreferences();
        this.prefs = app.getDatabaseHelper();
        this.appState = app.getResourceHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the dialog through the activity's support fragment manager, so dialogs shown from here
     * attach with no parent fragment and take listeners from this activity.
     */
    public void showDialog2(BaseDialogFragment dialog) {
        AppUtils.showDialog(getSupportFragmentManager(), dialog);
    }

    public BaseActivity self() {
        return this;
    }
}
