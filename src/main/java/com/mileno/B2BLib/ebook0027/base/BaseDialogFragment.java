/*
 * Base class for the app's dialogs. It inflates the subclass layout and calls initViews, removes
 * the window title, makes the background transparent and fixes the width at 600 pixels. It caches
 * the application's helpers in onCreate, and a tag kept in the arguments identifies the instance
 * after recreation. On attach it picks up dismiss, result and cancel listeners from the parent
 * fragment or the activity unless they are already set. onDismiss reports the tag and resultOk,
 * and the back-key flag is kept across state saves.
 */
package com.mileno.B2BLib.ebook0027.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set by createArguments and read back from the arguments in onCreate; onDismiss hands it to
     * the dismiss listener.
     */
    public String tag;
    /**
     * Stays false unless changed; onDismiss passes it as the result flag.
     */
    protected boolean resultOk = false;
    protected BaseApplication app;
    public AppPreferences dataComponent;
    protected DbController prefs;
    public BaseApplication.ResourceHelper appState;
    private View rootView;
    protected DialogDismissListener dismissListener;
    public DialogCallback callback;
    public DialogActionListener actionListener;
    /**
     * When true, BackKeyListener forwards a back-key release to the activity. The flag is saved
     * and restored with instance state.
     */
    boolean dispatchToActivityOnBack = false;

    private String defaultTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = this
                .requireDialog()
                .getWindow()
                .getAttributes();
        // The width is a fixed 600 raw pixels and is not scaled for screen density.
        layoutParams.width = 600;

        this.requireDialog()
                .getWindow()
                .setAttributes(layoutParams);
    }

    /**
     * Call this before the dialog is shown: onCreate reads DIALOG_TAG back from these arguments,
     * so without them the tag is lost when the dialog is recreated. For example,
     * createArguments(null) stores the subclass's simple name.
     */
    protected Bundle createArguments(String tag) {
        if (tag == null) {
            // Default to the class name
            tag = this.defaultTag();
        }

        // Store the tag so that we can find this instance again later.
        this.tag = tag;

        // Create arguments in which to store the tag
        Bundle args = new Bundle();
        args.putString("DIALOG_TAG", tag);

        this.setArguments(args);
        return args;
    }

    private void clearEditTexts() {

        // The default getEditTexts returns null, so nothing happens unless a subclass overrides
        // it; null entries are skipped.
        EditText[] editTexts = getEditTexts();
        if (editTexts != null) {
            for (EditText t : editTexts) {
                if (t != null) {
                    AppUtils.hideKeyboard(t);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Keyboards are hidden before the superclass tears the view down, while the edit texts
        // still exist.
        this.clearEditTexts();

        try {
            super.onDestroyView();
        } catch (Exception exception) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the application to be a BaseApplication.
        this.app = (BaseApplication) this.requireActivity().getApplication();
        this.dataComponent = this.app.getPreferences();
        this.prefs = this.app.getDatabaseHelper();
        this.appState = this.app.getResourceHelper();

        Bundle args = this.getArguments();
        if (args != null) {
            // The tag already in the field is kept if the arguments have no DIALOG_TAG.
            this.tag = args.getString("DIALOG_TAG", this.tag);
        }

        // A recreated instance starts with the flag false, so the saved value restores what
        // setCancelable or setDispatchOnBack chose.
        if (savedInstanceState != null) {
            // restore dispatch on back status
            dispatchToActivityOnBack = savedInstanceState.getBoolean("dispatch_to_activity_on_back_pressed", false);
        }
    }

    @Override
    public void onDestroy() {
        this.clearEditTexts();

        try {
            super.onDestroy();
        } catch (Exception exception) {
        }
    }

    protected <T extends View> T findView(int id) {
        try {
            return this.rootView.findViewById(id);
        } catch (ClassCastException ex) {
            return null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putBoolean("dispatch_to_activity_on_back_pressed", dispatchToActivityOnBack);
    }

    public String getDialogTag() {
        return this.tag;
    }

    @Override
    public void setCancelable(boolean dontDispatchOnPause) {
        super.setCancelable(dontDispatchOnPause);
        // Ties back forwarding to the inverse: setCancelable(false) sets dispatchToActivityOnBack
        // to true, and setCancelable(true) sets it to false.
        this.dispatchToActivityOnBack = !dontDispatchOnPause;
    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before any content is set on the window, which is why it is
        // called while the dialog is being created.
        dialog
                .getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Connects the dialog's back key to this fragment's dispatchToActivityOnBack flag.
        dialog.setOnKeyListener(new BackKeyListener(this));

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.clearEditTexts();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // With no listener set, the dismissal and its result go unreported.
        if (this.dismissListener != null) {
            this.dismissListener.onDialogDismiss(this, this.tag, this.resultOk);
        }

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        // When getParentFragment() returns a fragment, only that fragment is checked and the activity is ignored.
        // Listeners already set, for example through setCallback, are never replaced.
        if (getParentFragment() != null) {
            if (parentFragment instanceof DialogDismissListener &&
                    this.dismissListener == null) {
                this.dismissListener = (DialogDismissListener) parentFragment;
            }

            if (parentFragment instanceof DialogCallback &&
                    this.callback == null) {
                this.callback = (DialogCallback) parentFragment;
            }

            if (parentFragment instanceof DialogActionListener &&
                    this.actionListener == null) {
                this.actionListener = (DialogActionListener) parentFragment;
            }

        } else {

            // The host activity is checked the same way, one listener type at a time, so a single
            // activity can fill all three.
            if (activity instanceof DialogDismissListener &&
                    this.dismissListener == null)
                this.dismissListener = (DialogDismissListener) activity;

            if (activity instanceof DialogCallback &&
                    this.callback == null)
                this.callback = (DialogCallback) activity;

            if (activity instanceof DialogActionListener &&
                    this.actionListener == null)
                this.actionListener = (DialogActionListener) activity;
        }
    }

    /**
     * Uses the child fragment manager, so the shown dialog's getParentFragment returns this dialog
     * and onAttach takes listeners from it instead of the activity.
     */
    public void showDialogFromFragment(BaseDialogFragment dialog) {
        AppUtils.showDialog(getChildFragmentManager(), dialog);
    }

    /**
     * Finds only dialogs shown through showDialogFromFragment, since it searches the child
     * fragment manager.
     */
    public <T extends BaseDialogFragment> T findDialogFragment(String tag) {
        return AppUtils.findDialog(getChildFragmentManager(), tag);
    }

    protected EditText[] getEditTexts() {
        // EditTexts whose keyboard is hidden when the dialog goes away
        return null;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is assigned before initViews, so findView works inside initViews; the method is
        // final, so subclasses supply only getLayoutId and initViews.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(savedInstanceState);

        return rootView;
    }

    /**
     * Sets cancelability and back forwarding separately. It calls super.setCancelable directly so
     * that the overridden setCancelable does not reset the flag.
     */
    public void setDispatchOnBack(boolean dontDispatchOnPause, boolean dispatchOnBack) {
        super.setCancelable(dontDispatchOnPause);
        dispatchToActivityOnBack = dispatchOnBack;
    }

    /**
     * Set this before the dialog attaches to keep it, since onAttach fills callback only while it
     * is null.
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }


    /**
     * Called from onDismiss with the dialog's tag and resultOk.
     */
    public interface DialogDismissListener {
        void onDialogDismiss(BaseDialogFragment dialog, String tag, boolean result);
    }

    public interface DialogCallback {
        void onDialogResult(BaseDialogFragment dialog, String result);
    }

    public interface DialogActionListener {
        void onDialogCancel(BaseDialogFragment dialog, String result);
    }
}
