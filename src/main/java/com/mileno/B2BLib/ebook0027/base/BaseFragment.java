/*
 * Base for the app's fragments. onCreateView inflates the layout named by getLayoutId and then
 * calls initViews. onCreate caches the application's preferences, database and resource helpers
 * for subclasses, and findView searches the inflated root. BaseActivity.getViewModelWith uses
 * FragmentFactory to create a fragment when none exists for a tag.
 */
package com.mileno.B2BLib.ebook0027.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;

public abstract class BaseFragment extends Fragment {
    protected BaseApplication app;
    protected AppPreferences dataComponent;
    protected DbController prefs;
    protected BaseApplication.ResourceHelper appState;
    private View rootView;

    public abstract void initViews(Bundle savedInstanceState);

    public abstract int getLayoutId();

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is set before initViews so that findView works inside it; calling findView
        // before onCreateView throws a NullPointerException.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs a BaseApplication, and requireActivity throws if the fragment is not
        // attached.
        this.app = (BaseApplication) this.requireActivity().getApplication();
        this.dataComponent = this.app.getPreferences();
        this.prefs = this.app.getDatabaseHelper();
        this.appState = this.app.getResourceHelper();
    }

    protected <T extends View> T findView(int id) {
        try {
            return rootView.findViewById(id);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    /**
     * Implementations build a new fragment instance for BaseActivity.getViewModelWith.
     */
    public interface FragmentFactory <T extends BaseFragment> {
        int getTitleRes();
        T create();
    }
}
