/*
 * Text-to-speech settings dialog placed at the bottom right over a dimmed screen. onCreate
 * inflates the layout, restores the auto-play, text-filter and voice choices from PreferenceStore,
 * and only then attaches listeners, so later user changes are saved immediately. Text-filter
 * changes are also passed to the TtsSettingListener given through setListener. The spinner and the
 * settings button get their own listener objects built from this dialog.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

public class TtsSettingDialog extends Dialog implements CompoundButton.OnCheckedChangeListener{
    private ToggleButton autoToggle;            //토글버튼 1 자동재생
    private ToggleButton textFilterToggle;      //토글버튼 2 텍스트 필터링
    private ImageButton settingsButton;         //설정 버튼
    private Spinner speedSpinner;               //음성 선택
    private TextView ttsSpeechText;

    /**
     * onCheckedChanged calls it with no null check, so it must be set before the text-filter
     * toggle is used.
     */
    TtsSettingListener listener;

    public TtsSettingDialog(Context context) {
        super(context, R.style.epubviewlib_dialog_trans);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only these two toggles register this listener. The auto-play change is saved without
        // telling the listener, while the filter change is both saved and forwarded.
        if (compoundButton.getId() == R.id.webview_setting_tts_auto) {
            PreferenceStore.setTtsAutoPlay(getContext(), b);
        } else if (compoundButton.getId() == R.id.webview_setting_tts_textfilter) {
            PreferenceStore.setTtsTextFilter(getContext(), b);
            this.listener.onTextFilterChanged(b);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dims the screen behind the dialog to half strength and pins the dialog to the bottom
        // right corner.
        layoutParams.dimAmount = 0.5f;

        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        // Touching outside the dialog cancels it, and saved settings stay as they are.
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.tts_dialog_setting);

        autoToggle = findViewById(R.id.webview_setting_tts_auto);
        settingsButton = findViewById(R.id.webview_setting_tts_setting);
        textFilterToggle = findViewById(R.id.webview_setting_tts_textfilter);
        speedSpinner = findViewById(R.id.webview_setting_tts_spinner);
        ttsSpeechText = findViewById(R.id.webview_ttsspeach_tv);

        // Restoring runs before the check listeners are attached, so setting the saved states does
        // not write them back or call the listener.
        initSettings();

        autoToggle.setOnCheckedChangeListener(this);
        textFilterToggle.setOnCheckedChangeListener(this);

        settingsButton.setOnClickListener(new TtsDialogSettingClickListener(this));
    }

    private void initSettings() {
        autoToggle.setChecked(PreferenceStore.getTtsAutoPlay(getContext()));
        textFilterToggle.setChecked(PreferenceStore.getTtsTextFilter(getContext()));
        // The stored voice index is used directly as the spinner position, so it must fall within
        // the spinner's item range.
        speedSpinner.setSelection(PreferenceStore.getTtsVoiceSelect(getContext()));
        speedSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));    //음성 선택 리스너
    }

    public void setListener(TtsSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the dialog's owner. onTextFilterChanged receives the new state of the filter
     * toggle.
     */
    public interface TtsSettingListener {
        void onSpeedSelected(int ttsId);
        void onTextFilterChanged(boolean filter);
    }
}
