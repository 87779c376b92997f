/*
 * Dialog with a 0–255 seek bar that previews brightness live through a BrightnessListener, then
 * either keeps the new value or restores the starting one. onActivityCreated and onStart load the
 * starting value from dataComponent, falling back to 150 when it holds -1. BrightnessSeekListener
 * pushes every seek change to the listener. The negative button re-sends the starting value, both
 * buttons dismiss, and onDismiss then tells the listener. The listener comes from the host
 * activity in onAttach or from setListener.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;

public class BrightnessDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "E";

    /**
     * Current seek value, written by BrightnessSeekListener on each change.
     */
    int brightness;
    /**
     * Value when the dialog opened; it is re-sent on cancel to undo the preview.
     */
    private int savedBrightness;
    BrightnessListener listener;

    // Views
    private SeekBar brightnessSeek;
    private Button buttonPositive;
    private Button buttonNegative;

    public static BrightnessDialog defaultTag() {
        BrightnessDialog instance = new BrightnessDialog();
        instance.createArguments(TAG);
        return instance;
    }

    @Override
    public void onStart() {
        Activity activity = getActivity();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Narrower dialog in landscape on supported devices
        float ratio = 0.8f;

        if (AppUtils.isApiSupported(getActivity())) {
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                ratio = 0.6f;
            }
        }

        // Example: a display 1080 px wide in portrait gives 864 px; 1920 px wide in landscape
        // gives 1152 px at the 0.6 ratio.
        params.width = (int) (metrics.widthPixels * ratio);
        getDialog().getWindow().setAttributes(params);

        // brightness seek bar 설정
        try {
            // -1 means nothing is stored, so savedBrightness keeps the 150 set in
            // onActivityCreated.
            int stored = dataComponent.getSettingDisplayBright();
            if (stored != -1) {
                savedBrightness = stored;
            }
            brightness = savedBrightness;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When this differs from the bar's current value, the seek listener fires and forwards it
        // to the listener, because that listener ignores fromUser.
        brightnessSeek.setProgress(brightness);
        super.onStart();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back presses and outside taps cannot close the dialog, so it closes only through the two
        // buttons, and the cancel path that restores brightness is kept.
        setCancelable(false);
        if (dataComponent.getSettingDisplayBright() == -1) {
            savedBrightness = 150;
        } else {
            savedBrightness = dataComponent.getSettingDisplayBright();
        }

        brightness = savedBrightness;
    }


    /**
     * Brightness is not saved here; onStart reads it again from dataComponent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // brightness setting on seek bar
        brightnessSeek = findView(R.id.seek_set_brightness);
        // With 255 as the top, progress and so every reported brightness lie in 0–255.
        brightnessSeek.setMax(255);
        brightnessSeek.setProgress(savedBrightness);
        brightnessSeek.setOnSeekBarChangeListener(new BrightnessSeekListener(this));// 밝기 조절부분 셋팅

        buttonPositive = findView(R.id.button_positive);
        buttonPositive.setOnClickListener(this);

        buttonNegative = findView(R.id.button_negative);
        buttonNegative.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_viewer_setting_pdf;
    }

    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.button_positive:
                // The listener already holds the latest value from the live preview, so nothing
                // more is sent before closing.
                dismiss();
                break;

            // Cancelling sends the brightness from when the dialog opened back to the listener,
            // undoing the live preview, before dismiss().
            case R.id.button_negative:
                if (listener != null) {
                    listener.onBrightnessSet(savedBrightness);
                }

                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after either button's dismiss(), so on cancel the listener sees
        // onBrightnessSet(savedBrightness) first and then onDismissed.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity implementing the interface becomes the listener whenever this attaches,
        // replacing one given earlier through setListener.
        if (activity instanceof BrightnessListener) {
            this.listener = (BrightnessListener) activity;
        }
    }

    /**
     * Returns this so the call can be chained after defaultTag().
     */
    public BrightnessDialog setListener(BrightnessListener listener) {
        this.listener = listener;
        return this;

    }

    public static interface BrightnessListener {
        void onBrightnessSet(int brightness);

        void onDismissed();
    }
}
