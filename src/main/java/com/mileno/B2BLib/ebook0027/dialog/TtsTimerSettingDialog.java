/*
 * Full-screen dialog for choosing a text-to-speech timer duration with a 24-hour TimePicker.
 * initViews loads the stored hour and minute from dataComponent and mirrors them into an HH:MM:00
 * label. It hands the buttons and the picker to separate listener classes, which read the
 * package-visible timePicker, timerText and listener fields. Start saves the picked time and
 * closes the dialog, back closes it, and reset sets the picker to zero. The host activity hears of
 * each action through TtsTimerListener if it implements that interface.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;

public class TtsTimerSettingDialog extends BaseDialogFragment {
    public static final String TAG = "r";

    // Views
    private ImageButton startButton, resetButton, backButton;
    TimePicker timePicker;
    TextView timerText;

    /**
     * Set in onAttach and read by the back, start and reset handlers; it stays null if the host
     * does not implement TtsTimerListener.
     */
    TtsTimerListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_viewer_tts_timer_setting;
    }

    /**
     * Registers the dialog's arguments under the fixed TAG.
     */
    public static TtsTimerSettingDialog defaultTag() {
        TtsTimerSettingDialog dialog = new TtsTimerSettingDialog();
        dialog.createArguments(TAG);
        return dialog;
    }

    @Override
    public void onStart() {
        Activity activity = getActivity();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Window dialog = getDialog().getWindow();
        WindowManager.LayoutParams params = dialog.getAttributes();
        // The window takes the full screen width and height in pixels, set before the base onStart
        // runs.
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        getDialog().getWindow().setAttributes(params);

        super.onStart();
    }

    @SuppressLint("NewApi")
    @Override
    public void initViews(Bundle savedInstanceState) {
        timePicker = findView(R.id.timepicker_tts);
        // 24-hour mode lets hours 0 to 23 be picked directly as part of a duration.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(dataComponent.getTtsTimerHour());
        timePicker.setCurrentMinute(dataComponent.getTtsTimerMinute());
        // The listener is attached after the stored values are applied, so those calls do not
        // update the label; the label is set by hand just below.
        timePicker.setOnTimeChangedListener(new TimeChangedListener(this));

        timerText = findView(R.id.text_tts_timer);
        timerText.setText(String.format("%02d:%02d:00", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));

        backButton = findView(R.id.button_back);
        backButton.setOnClickListener(new BackClickListener(this));

        startButton = findView(R.id.button_tts_start);
        startButton.setOnClickListener(new StartTimerClickListener(this));

        resetButton = findView(R.id.button_tts_reset);
        resetButton.setOnClickListener(new ResetTimerClickListener(this));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without an implementing host, listener stays null and the click handlers skip their
        // notifications.
        if (activity instanceof TtsTimerListener) {
            listener = (TtsTimerListener)activity;
        }
    }

    public interface TtsTimerListener {
        void onBackRequested();
        void onTimerStartRequested();
        void onResetRequested();
    }
}
