/*
 * Reader menu overlay. initLayout inflates the menu layout into this frame at full screen size,
 * looks up the toolbar, seekbar, audio and text-to-speech controls, and gives each one a listener
 * built from this layout and the activity. After that, the activity drives the overlay through the
 * show, hide and setter methods. showDefaultBar, showTtsBar, setTTSLayout, setHideMenu and
 * setShowMenu post runnables through the activity's runOnUiThread, while the other setters change
 * views directly and so belong on the UI thread. Every view field stays null until initLayout
 * runs, so it must come first.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;

public class Menu_Layer_FrameLayout extends FrameLayout {

    private LinearLayout bottomToolbarLayout;

    RelativeLayout bottomPageInfoLayout;
    TextView titleView = null;
    private TextView pageInfoText = null;
    private RelativeLayout audioLayer = null;

    private ImageButton playButton;
    private ImageButton pauseButton;

    RelativeLayout closeButton = null;
    RelativeLayout tocButton = null;
    RelativeLayout settingButton = null;
    private ImageView bookmarkIcon = null;
    RelativeLayout bookmarkLayout = null;

    SeekBar seekBar = null;
    TextView pageInfoView = null;

    private CheckBox viewModeCheckBox = null;

    boolean ttsActive = false;

    RelativeLayout viewModeLayout = null;
    RelativeLayout ttsServiceButton = null;

    LinearLayout bottomDefaultLayout;
    RelativeLayout bottomTtsLayout;

    ImageButton ttsResumeButton;
    ImageButton ttsPauseButton;
    private ImageButton ttsNextButton;
    private ImageButton ttsPrevButton;
    private ImageButton ttsStopButton;
    private TextView ttsSpeedText;
    private ImageButton ttsSettingButton;
    private LinearLayout ttsSpeedLayout;

    /**
     * Set by initLayout, setHideMenu and setShowMenu. The methods that post runnables read it, so
     * they fail while it is still null.
     */
    private EpubWebViewActivity activity = null;
    int currentPage = 0;

    public Menu_Layer_FrameLayout(Context context) {
		super(context);
	}

    /**
     * Showing the audio controls always resets them to the play state; showPauseButton must be
     * called after it to show pause.
     */
    public void showAudioLayer() {
        audioLayer.setVisibility(View.VISIBLE);
        showPlayButton();
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden button's space, so swapping play and pause does
     * not move the views around them.
     */
    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
    }

    public void showPauseButton() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, unlike the INVISIBLE used for the two buttons, removes the audio layer's space from
     * the layout.
     */
    public void hideAudioLayer() {
        audioLayer.setVisibility(View.GONE);
    }

    /**
     * Runs a MenuToolbarHideRunnable on the UI thread. Because the work is posted through the
     * activity, the caller may be on any thread.
     */
    public void showDefaultBar() {
        activity.runOnUiThread(new MenuToolbarHideRunnable(this));
    }

    public void showTtsBar() {
        activity.runOnUiThread(new LayerRevealRunnable(this));
    }

    /**
     * Changes the view directly, so call it on the UI thread. The string is shown exactly as
     * given.
     */
    public void setTTSSpeed(String speed) {
        ttsSpeedText.setText(speed);
    }

    /**
     * The flag is handed to the runnable, which reads it later on the UI thread.
     */
    public void setTTSLayout(boolean show) {
        this.activity.runOnUiThread(new TtsLayoutRunnable(this, show));
    }

    /**
     * true selects the bookmark_on drawable and false selects bookmark_off.
     */
    public void setBookmarkIcon(boolean exist) {
        if (exist) {
            bookmarkIcon.setImageResource(R.drawable.bookmark_on);
        } else {
            bookmarkIcon.setImageResource(R.drawable.bookmark_off);
        }
    }

	/**
	 * Resizes the inflated menu (child 0, added by initLayout) to the screen size and then posts a
	 * MenuShowRunnable. It needs initLayout to have run first, or getChildAt(0) is null.
	 */
	public void setHideMenu(EpubWebViewActivity activity) {
        this.activity = activity;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.screenHelper.getWidthPixels(), activity.screenHelper.getHeightPixels());
        getChildAt(0).setLayoutParams(params);
        activity.runOnUiThread(new MenuShowRunnable(this));
	}

    public void setPageInfo(String pageInfo) {
        pageInfoText.setText(pageInfo);
    }

    public void setSeekbarMaxValue(int value) {
        seekBar.setMax(value);
    }

    /**
     * SeekBar clamps progress into 0..max, so set the maximum first. With max 100, passing 150
     * shows 100.
     */
    public void setSeekbarPpsition(int value) {
        seekBar.setProgress(value);
    }

	/**
	 * Does the same resize as setHideMenu, then posts a MenuHideRunnable, which also receives the
	 * activity.
	 */
	public void setShowMenu(EpubWebViewActivity activity) {
        this.activity = activity;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.screenHelper.getWidthPixels(), activity.screenHelper.getHeightPixels());
        getChildAt(0).setLayoutParams(params);
        activity.runOnUiThread(new MenuHideRunnable(this, activity));
	}

    /**
     * The only setter that can be called before initLayout; while the title view is unset it does
     * nothing.
     */
    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
	public void initLayout(final EpubWebViewActivity activity) {
        this.activity = activity;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.screenHelper.getWidthPixels(), activity.screenHelper.getHeightPixels());
		LayoutInflater inflater = LayoutInflater.from(activity);
		// With a null parent, the XML root's own width and height are not applied, so the
		// full-screen params built above set the child's size.
		View child = inflater.inflate(R.layout.frame_layer_menu, null);
		addView(child, params);

        // These lookups search this frame's whole hierarchy, which now holds the inflated child.
        // Any id missing from frame_layer_menu gives null, and the listener calls below then
        // throw.
        bottomToolbarLayout = (LinearLayout)findViewById(R.id.webview_toolbar_bottom_layout);

        bottomPageInfoLayout = (RelativeLayout)findViewById(R.id.webview_toolbar_bottom_pageinfo_layout);
        pageInfoText = (TextView)findViewById(R.id.webview_toolbar_pageinfo_textview);
        audioLayer = (RelativeLayout)findViewById(R.id.webview_toolbar_audio_layer);
        playButton = (ImageButton)findViewById(R.id.webview_toolbar_play_btn);
        pauseButton = (ImageButton)findViewById(R.id.webview_toolbar_pause_btn);
        // Each listener receives this layout and the activity, so it can reach both the overlay
        // and the reader.
        playButton.setOnClickListener(new MenuLayerClickListener(this, activity));
        pauseButton.setOnClickListener(new MenuLayerAltClickListener(this, activity));

		closeButton = (RelativeLayout)findViewById(R.id.webview_toolbar_close_btn);
        closeButton.setOnClickListener(new MenuBackClickListener(this, activity));

        tocButton = (RelativeLayout)findViewById(R.id.webview_toolbar_toc_btn);
        tocButton.setOnClickListener(new ActivityVClickListener(this, activity));

        settingButton = (RelativeLayout)findViewById(R.id.webview_toolbar_setting_btn);
        settingButton.setOnClickListener(new ActivityJClickListener(this, activity));

        bookmarkIcon = (ImageView)findViewById(R.id.webview_toolbar_bookmark_btn);
        bookmarkLayout = (RelativeLayout)findViewById(R.id.webview_toolbar_bookmark_lyaout);
        bookmarkLayout.setOnClickListener(new ActivityUClickListener(this, activity));

        pageInfoView = (TextView)findViewById(R.id.webview_seekbar_pageinfo);
        seekBar = (SeekBar)findViewById(R.id.webview_toolbar_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this, activity));


		titleView = (TextView)findViewById(R.id.webview_toolbar_title_text);

        viewModeLayout = (RelativeLayout)findViewById(R.id.webview_toolbar_viewmode_layout);
        viewModeCheckBox = (CheckBox)findViewById(R.id.webview_viewmode_checkbox);
        // Unlike the buttons, the view-mode control reports changes in its checked state, not
        // clicks.
        viewModeCheckBox.setOnCheckedChangeListener(new ContentModeCheckListener(this, activity));

        ttsServiceButton = (RelativeLayout)findViewById(R.id.webview_tts_service_btn);
        ttsServiceButton.setOnClickListener(new ActivityFClickListener(this, activity));

        bottomDefaultLayout = (LinearLayout)findViewById(R.id.webview_toolbar_bottom_default_layout);
        bottomTtsLayout = (RelativeLayout)findViewById(R.id.webview_toolbar_bottom_tts_layout);

        // Each text-to-speech bar button gets its own listener. The speed control is clicked
        // through its surrounding layout, not through the text view inside it.
        ttsResumeButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_resume_btn);
        ttsPauseButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_pause_btn);
        ttsNextButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_next_btn);
        ttsPrevButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_prev_btn);
        ttsStopButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_stop_btn);
        ttsSpeedText = (TextView)findViewById(R.id.webview_toolbar_tts_speed_tv);
        ttsSpeedLayout = (LinearLayout)findViewById(R.id.webview_toolbar_tts_speed);
        ttsSpeedLayout.setOnClickListener(new TtsSpeedClickListener(this, activity));
        ttsSettingButton = (ImageButton)findViewById(R.id.webview_toolbar_tts_setting_btn);

        ttsResumeButton.setOnClickListener(new TtsSpeakClickListener(this, activity));
        ttsPauseButton.setOnClickListener(new TtsPauseClickListener(this, activity));
        ttsNextButton.setOnClickListener(new TtsNextClickListener(this, activity));
        ttsPrevButton.setOnClickListener(new TtsPrevClickListener(this, activity));
        ttsStopButton.setOnClickListener(new TtsStopClickListener(this, activity));
        ttsSettingButton.setOnClickListener(new ContentClickListener(this, activity));
	}

	public Menu_Layer_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Menu_Layer_FrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
