/*
 * Shows a reusable dialog with an optional title, message, progress bar and up to two buttons.
 * Each setter stores its value in a field and, once initViews has found the views, applies it at
 * once, so the caller can configure the dialog before it is shown. initViews then calls
 * applyState, which wires the buttons and pushes every stored value into the layout. Stored values
 * survive recreation through onSaveInstanceState and onCreate. Positive, negative and close clicks
 * go to separate listener classes, which report to the base class's callbacks and dismiss the
 * dialog.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

public class MessageDialog extends BaseDialogFragment {
    public static final String TAG = "v";

    private TextView titleText, messageText;
    private LinearLayout titleLayout;
    private ImageButton closeButton;
    private ProgressBar progressBar;
    private View buttonLayout;
    private Button positiveButton, negativeButton;

    private String title, message, positiveLabel, negativeLabel;
    private boolean showProgress;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When AppUtils.isApiSupported is false, the window width is forced to 80% of the screen
        // width, so 1080 px gives 864 px. Otherwise the layout's own width is kept.
        if (!AppUtils.isApiSupported(getActivity())) {
            Activity activity = getActivity();
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            Window dialog = getDialog().getWindow();
            WindowManager.LayoutParams params = dialog.getAttributes();
            params.width = (int) (metrics.widthPixels * 0.8f);
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleText = findView(R.id.text_dialogTitle);
        titleLayout = findView(R.id.layout_dialogTitle);

        closeButton = findView(R.id.button_closeDialog);

        messageText = findView(R.id.text_message);
        progressBar = findView(R.id.progress);
        buttonLayout = findView(R.id.layout_button);
        positiveButton = findView(R.id.button_positive);
        negativeButton = findView(R.id.button_negative);

        // applyState must run last because every setter it calls needs the views found above.
        applyState();
    }

    public static MessageDialog newInstance(String tag) {
        MessageDialog dialog = new MessageDialog();
        dialog.createArguments(tag);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDispatchOnBack(false, false);
        // On recreation, the saved values replace the field values, using the same keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveLabel = savedInstanceState.getString("positive_label");
            negativeLabel = savedInstanceState.getString("negative_label");
            showProgress = savedInstanceState.getBoolean("show_progress");
        } else {
            // A new dialog with no title gets an empty one, which setTitle shows as a visible but
            // empty title text inside a hidden title layout.
            if (title == null) {
                title = "";
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positive_label", positiveLabel);
        outState.putString("negative_label", negativeLabel);
        outState.putBoolean("show_progress", showProgress);
    }

    private void applyState() {
        closeButton.setOnClickListener(new CloseClickListener(this));
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        setTitle(title);
        setMessage(message);
        setPositiveLabel(positiveLabel);
        setNegativeLabel(negativeLabel);
        setShowProgress(showProgress);
    }

    /**
     * Views count as ready once negativeButton has been found; before initViews, the setters only
     * store their value.
     */
    private boolean hasViews() {
        return negativeButton != null;
    }

    /**
     * The button row is hidden only when both labels are null.
     */
    private void updateButtonVisibility() {
        buttonLayout.setVisibility(
                positiveLabel != null || negativeLabel != null
                        ? View.VISIBLE : View.GONE
        );
    }

    public MessageDialog setPositiveLabel(String label) {
        positiveLabel = label;
        if (!hasViews())
            return this;
        // A null label hides the button and leaves its previous text in place.
        if (positiveLabel != null)
            positiveButton.setText(label);
        positiveButton.setVisibility(positiveLabel != null ? View.VISIBLE : View.GONE);
        updateButtonVisibility();
        return this;
    }

    public MessageDialog setNegativeLabel(String label) {
        negativeLabel = label;
        if (!hasViews())
            return this;
        if (negativeLabel != null)
            negativeButton.setText(label);
        negativeButton.setVisibility(negativeLabel != null ? View.VISIBLE : View.GONE);
        updateButtonVisibility();
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        if (!hasViews())
            return this;
        if (this.title != null)
            titleText.setText(this.title);
        // A null title hides the title text. A null or empty title hides the whole title layout,
        // so an empty string leaves the text visible inside a hidden layout.
        titleText.setVisibility(this.title != null ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility((TextUtils.isEmpty(this.title)) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        if (!hasViews())
            return this;
        // A null message is shown as empty text rather than leaving the old text in place.
        messageText.setText(this.message != null ? this.message : "");
        return this;
    }

    /**
     * Called when the change this dialog reports on has been applied: the dialog closes.
     */
    public void onSettingChanged() {
        // The state-loss variant lets the dialog close even after the host has saved its instance
        // state.
        dismissAllowingStateLoss();
    }

    public MessageDialog setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        if (!hasViews())
            return this;
        progressBar.setVisibility(this.showProgress ? View.VISIBLE : View.GONE);
        return this;
    }
}
