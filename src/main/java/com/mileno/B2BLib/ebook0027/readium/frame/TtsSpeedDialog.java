/*
 * Small speed dialog placed at the bottom left over a dimmed screen, with up and down buttons and
 * a label for the current speed. The buttons pass clicks to the SpeedChangeListener given through
 * setListener. The dialog holds no speed value itself, so the owner updates the label with
 * setSpeedText.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;

public class TtsSpeedDialog extends Dialog {

    private Button speedUpButton;
    private Button speedDownButton;
    private TextView speedText;

    /**
     * May stay null; the button listeners check it and then do nothing.
     */
    SpeedChangeListener listener;
    public TtsSpeedDialog(Context context) {
        super(context, R.style.epubviewlib_dialog_trans);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;

        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.ttsspeach_dialog_setting);

        speedUpButton = findViewById(R.id.webview_setting_tts_speedup);
        speedDownButton = findViewById(R.id.webview_setting_tts_speeddown);
        speedText = findViewById(R.id.webview_ttsspeach_tv);

        speedUpButton.setOnClickListener(new SpeedUpClickListener(this));
        speedDownButton.setOnClickListener(new SpeedDownClickListener(this));
    }

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * speedText is looked up in onCreate, which Dialog runs when the dialog is first shown, so
     * call this only after that.
     */
    public void setSpeedText(String text) {
        speedText.setText(text);
    }

    public interface SpeedChangeListener {
        void onSpeedUp();
        void onSpeedDown();
    }
}
