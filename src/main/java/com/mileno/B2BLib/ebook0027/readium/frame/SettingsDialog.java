/*
 * Reader settings panel, shown as a dimmed dialog at the bottom right, for font size, page gap,
 * font family, theme, brightness and a set of toggles. onCreate inflates the layout and wires each
 * control, mostly to small listener classes that receive this dialog. loadSettings must then run
 * to supply the SettingsListener and fill the controls from saved values. Font size, page gap and
 * font index live in static fields, and notifySettingsChanged packs them into a ViewerSettings for
 * the listener. Theme picks and brightness go straight to the listener, and brightness is also
 * saved through PreferenceStore.
 */
package com.mileno.B2BLib.ebook0027.readium.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.model.ChapterInfo;
import com.mileno.B2BLib.ebook0027.readium.model.ViewerSettings;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

import java.util.ArrayList;

public class SettingsDialog extends Dialog  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	// default value
	private Spinner fontFamilySpinner = null;
	/**
	 * Spinner labels built once in loadSettings. Index 0 is the original-font entry, and each
	 * index i above 0 is the name of chapterNamesList entry i-1.
	 */
	private ArrayList<String> fontFamilyNames = null;
	/**
	 * Selected spinner index, shared by all instances and sent as the font choice in
	 * ViewerSettings.
	 */
	static int fontIndex = 0;

	/**
	 * Font size, changed in steps of 10 and starting at 100. Being static, it outlives a single
	 * dialog, and loadSettings replaces it with the saved textSizeIndex.
	 */
	private static int fontSize = 100;
	/**
	 * Page gap, changed in steps of 10 and starting at 20. loadSettings replaces it with the saved
	 * pageGapIndex.
	 */
	private static int pageGap = 20;

	private Button fontSizeMinusButton, fontSizePlusButton, pageGapMinusButton, pageGapPlusButton;
	private ImageView themeDefaultImage, themeBlackImage, themeYellowImage, themeGrayImage;

	private CheckBox viewModeCheckBox = null;

	private SeekBar brightSeekBar = null; // 밝기 조절 시크바

	private ToggleButton screenRotateToggle = null;
	private ToggleButton volumeKeyToggle = null;
	ToggleButton ttsTimerToggle = null;
	private ToggleButton touchSpaceToggle = null;
	private ToggleButton scrollViewToggle = null;
	/**
	 * Scroll mode sent with every notifySettingsChanged; this class's own methods never reassign
	 * it after it starts as AUTO.
	 */
	ViewerSettings.ScrollMode scrollMode =  ViewerSettings.ScrollMode.AUTO;
	private ToggleButton userStyleToggle = null;
	private ToggleButton nightModeToggle = null;

	ScrollView scrollView = null;
	ImageView arrowUpImage = null;
	ImageView arrowDownImage = null;

	private ToggleButton brightToggle = null;

	/**
	 * Set by loadSettings. The size, gap, theme and brightness paths all call it, so loadSettings
	 * has to run before the user can touch those controls.
	 */
	SettingsListener listener;


	public SettingsDialog(Context context) {
		super(context, R.style.epubviewlib_dialog_trans);
	}

	@Override
	public void onClick(View v) {
		// The theme branches below send index 0 for default, 1 for yellow, 2 for gray and 3 for
		// black. While PreferenceStore reports night mode, they show a toast instead of calling
		// the listener.
		int id = v.getId();

		// Every button or theme tap first switches the user-style toggle on; through setChecked
		// this also fires UserStyleToggleListener if the toggle was off.
		if (userStyleToggle.isChecked() == false) userStyleToggle.setChecked(true);

		if (id == R.id.webview_setting_fontsize_plus){
			// Increases are not capped in this method: each tap adds 10 and notifies the listener.
			fontSize = fontSize + 10;
			notifySettingsChanged();

		} else if (id == R.id.webview_setting_fontsize_minus){
			// The guard is checked before subtracting, so from 40 the size drops to 30 and only
			// then is refused. Starting from 100, the lowest reachable size is 30.
			if(fontSize < 40) {
				Toast.makeText(getContext(), R.string.epubviewlib_setting_min_message, Toast.LENGTH_LONG).show();
				return;
			}
			fontSize = fontSize - 10;
			notifySettingsChanged();

		} else if (id == R.id.webview_setting_pagegap_plus){
			pageGap = pageGap + 10;
			notifySettingsChanged();

		} else if (id == R.id.webview_setting_pagegap_minus){
			// Same check-then-subtract order: from 20 the gap goes to 10, then to 0, and a tap at
			// 0 shows the minimum message.
			if(pageGap < 10) {
				Toast.makeText(getContext(), R.string.epubviewlib_setting_min_message, Toast.LENGTH_LONG).show();
				return;
			}
			pageGap = pageGap - 10;
			notifySettingsChanged();

		} else if (id == R.id.webview_setting_theme_default){
			//default 배경색
			if(!PreferenceStore.getNightMode(getContext()))
				listener.onThemeSelected(0);
			else
				Toast.makeText(getContext(), "야간모드 사용중에는 테마를 변경 할 수 없습니다." , Toast.LENGTH_SHORT).show();
		} else if (id == R.id.webview_setting_theme_black){
			//black 배경색 ( 검정색 )
			if(!PreferenceStore.getNightMode(getContext()))
				listener.onThemeSelected(3);
			else
				Toast.makeText(getContext(), "야간모드 사용중에는 테마를 변경 할 수 없습니다." , Toast.LENGTH_SHORT).show();
		} else if (id == R.id.webview_setting_theme_yellow){
			//yellow 배경색 ( 노란색 )
			if(!PreferenceStore.getNightMode(getContext()))
				listener.onThemeSelected(1);
			else
				Toast.makeText(getContext(), "야간모드 사용중에는 테마를 변경 할 수 없습니다." , Toast.LENGTH_SHORT).show();
		} else if (id == R.id.webview_setting_theme_gary){
			//gray 배경색 ( 회색 )
			if(!PreferenceStore.getNightMode(getContext()))
				listener.onThemeSelected(2);
			else
				Toast.makeText(getContext(), "야간모드 사용중에는 테마를 변경 할 수 없습니다." , Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window's attributes, dimming the background to half
		// and anchoring the dialog to the bottom right corner.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		lpWindow.gravity = Gravity.RIGHT| Gravity.BOTTOM;
		getWindow().setAttributes(lpWindow);
		// A tap outside the panel closes it.
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.webview_dialog_setting);

		fontFamilySpinner = (Spinner) findViewById(R.id.webview_setting_fontfamily_spiner);

		fontSizeMinusButton = (Button) findViewById(R.id.webview_setting_fontsize_minus);
		fontSizePlusButton = (Button) findViewById(R.id.webview_setting_fontsize_plus);
		fontSizeMinusButton.setOnClickListener(this);
		fontSizePlusButton.setOnClickListener(this);

		pageGapMinusButton = (Button) findViewById(R.id.webview_setting_pagegap_minus);
		pageGapPlusButton = (Button) findViewById(R.id.webview_setting_pagegap_plus);
		pageGapMinusButton.setOnClickListener(this);
		pageGapPlusButton.setOnClickListener(this);


		arrowUpImage = (ImageView)findViewById(R.id.webview_setting_arrow_up);
		arrowDownImage = (ImageView)findViewById(R.id.webview_setting_arrow_down);

		scrollView = (ScrollView)findViewById(R.id.webview_setting_scrollview);
		// View.setOnScrollChangeListener exists only from API 23, so older devices get no
		// scroll-position callbacks.
		if (Build.VERSION.SDK_INT >= 23) scrollView.setOnScrollChangeListener(new ScrollPositionListener(this));

		themeDefaultImage = (ImageView) findViewById(R.id.webview_setting_theme_default);
		themeBlackImage = (ImageView)findViewById(R.id.webview_setting_theme_black);
		themeYellowImage = (ImageView) findViewById(R.id.webview_setting_theme_yellow);
		themeGrayImage = (ImageView)findViewById(R.id.webview_setting_theme_gary);
	 	themeDefaultImage.setOnClickListener(this);
		themeBlackImage.setOnClickListener(this);
		themeYellowImage.setOnClickListener(this);
		themeGrayImage.setOnClickListener(this);


		viewModeCheckBox = (CheckBox)findViewById(R.id.webview_setting_viewmode_checkbox);
		viewModeCheckBox.setOnCheckedChangeListener(new VolumeKeyPagingToggleListener(this));

		// Installs an adapter from the font-family array resource; the first loadSettings call
		// replaces it with the chapter-based list.
		setupFontFamilySpinner(fontFamilySpinner, R.array.websetting_fontfamily);
		fontFamilySpinner.setOnItemSelectedListener(new SpinnerItemListener(this));

		brightSeekBar = (SeekBar)findViewById(R.id.webview_setting_bright_seekbar);
		brightSeekBar.setOnSeekBarChangeListener(this);


		screenRotateToggle = (ToggleButton) findViewById(R.id.webview_setting_screenrotate_toggle);
		screenRotateToggle.setOnCheckedChangeListener(new ScreenRotateToggleListener(this));
		volumeKeyToggle = (ToggleButton) findViewById(R.id.webview_setting_volumekey_toggle);
		volumeKeyToggle.setOnCheckedChangeListener(new MoveToVolumeKeyToggleListener(this));
		ttsTimerToggle = (ToggleButton) findViewById(R.id.webview_setting_ttstimer_toggle);
		// The TTS timer toggle reacts to clicks, not to checked-state changes, so the setChecked
		// call in loadSettings does not trigger TtsTimerDialogListener.
		ttsTimerToggle.setOnClickListener(new TtsTimerDialogListener(this));
		touchSpaceToggle = (ToggleButton) findViewById(R.id.webview_setting_touchspace_toggle);
		touchSpaceToggle.setOnCheckedChangeListener(new TouchSpaceToggleListener(this));
		scrollViewToggle = (ToggleButton) findViewById(R.id.webview_setting_scrollview_toggle);
		scrollViewToggle.setOnCheckedChangeListener(new ScrollModeToggleListener(this));
		userStyleToggle = (ToggleButton)findViewById(R.id.webview_setting_userstyle_toggle);
		userStyleToggle.setOnCheckedChangeListener(new UserStyleToggleListener(this));
		nightModeToggle = (ToggleButton)findViewById(R.id.webview_setting_nightmode_toggle);
		nightModeToggle.setOnCheckedChangeListener(new SensorToggleListener(this));
		brightToggle = (ToggleButton) findViewById(R.id.webview_setting_bright_toggle);
		brightToggle.setOnCheckedChangeListener(new DisplayPrefToggleListener(this));
	}


/**
 * Detects when progress changed and changes brightness.
 */
@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Values below 10 snap to 0 and values above 1000 are capped. For example, progress 500
        // becomes a level of 0.5f in setBrightness.
        if(progress < 10) progress = 0;
        else if(progress > 1000) progress = 1000;
        setBrightness(progress);

}

/**
 * Turns on the brightness toggle when the user starts dragging.
 */
@Override
public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a drag first switches the brightness toggle on, which fires
        // DisplayPrefToggleListener if it was off.
        if (brightToggle.isChecked() == false) brightToggle.setChecked(true);
}

/**
 * Do nothing.
 */
@Override
public void onStopTrackingTouch(SeekBar seekBar) {

}

private void setBrightness(int brightness) {
        // Maps the 0–1000 progress range onto 0.0–1.0, so 250 gives 0.25f, then hands the value to
        // the listener and stores it in preferences.
        float f_brightness = brightness / 1000f;
        listener.setBrightnessLevel(f_brightness);
        PreferenceStore.setScreenBrightness(getContext(), f_brightness);

}


	private void setupFontFamilySpinner(Spinner inS, int inSrcId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
				inSrcId,
				android.R.layout.simple_spinner_item);

		// The drop-down rows use the same item layout that loadSettings uses for its replacement
		// adapter.
		adapter.setDropDownViewResource(R.layout.webview_setting_spinner_item);
		inS.setAdapter(adapter);
	}


	/**
	 * Stores the listener, then fills the controls only if onCreate has created them; before that
	 * fontFamilySpinner is null and only the listener is kept.
	 */
	public void loadSettings(IprEpubViewerParam prefs, SettingsListener listener, ArrayList<ChapterInfo> chapterNamesList)
	{
		// The listener is set before any setChecked or setProgress below, because those can fire
		// this dialog's callbacks, and onProgressChanged calls the listener.
		this.listener = listener;

		if(fontFamilySpinner != null) {
			// The spinner list is built only on the first call; later calls keep the first chapter
			// names even if a different list is passed.
			if (fontFamilyNames == null)
			{
				fontFamilyNames = new ArrayList<String>();
				fontFamilyNames.add("원본 폰트");
				for (int i = 0; i < chapterNamesList.size(); i++) {
					fontFamilyNames.add(chapterNamesList.get(i).getName());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.webview_setting_spinner_item, fontFamilyNames);

				adapter.setDropDownViewResource(R.layout.webview_setting_spinner_item);
				fontFamilySpinner.setAdapter(adapter);
			}

			// With null prefs, the static size, gap and font index keep their current values and
			// the scroll toggle is left as it is.
			if (prefs != null)
			{
				IprEpubViewerParam.ViewOptionInfo viewOption = prefs.viewOptionInfo;
				fontSize = viewOption.textSizeIndex;
				fontIndex = viewOption.fontSelectionIndex;
				pageGap = viewOption.pageGapIndex;

				fontFamilySpinner.setSelection(fontIndex);

				// Any nonzero scrollModeIndex turns the scroll toggle on.
				if(prefs.viewOptionInfo.scrollModeIndex == 0)
					scrollViewToggle.setChecked(false);
				else
					scrollViewToggle.setChecked(true);

			}

			screenRotateToggle.setChecked(PreferenceStore.getScreenRotate(getContext()));
			volumeKeyToggle.setChecked(PreferenceStore.getMoveToVolumeKey(getContext()));
			ttsTimerToggle.setChecked(PreferenceStore.getTtsTimerUse(getContext()));
			touchSpaceToggle.setChecked(PreferenceStore.getTouchSpace(getContext()));
			userStyleToggle.setChecked(PreferenceStore.getUserstyleUse(getContext()));
			nightModeToggle.setChecked(PreferenceStore.getNightMode(getContext()));
			brightToggle.setChecked(PreferenceStore.getScreenBrightUse(getContext()));
			// Saved brightness is stored as 0.0–1.0, so it is scaled by 1000 back to progress;
			// 0.5f gives 500.
			brightSeekBar.setProgress((int)(PreferenceStore.getScreenBrightness(getContext())*1000));

		}

	}

	public void notifySettingsChanged()
	{
		// Spread mode is always AUTO here; the other four values come from the dialog's current
		// fields.
		ViewerSettings settings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO, scrollMode, fontSize, pageGap, fontIndex);
		listener.onSettingsChanged(settings);
	}

	/**
	 * Callbacks the host supplies. Of these, the dialog's own methods call onSettingsChanged,
	 * onThemeSelected and setBrightnessLevel, and none of the others are called from this class
	 * itself.
	 */
	public static interface SettingsListener {
		void onSettingsChanged(ViewerSettings settings);

		void onThemeSelected(int themeIndex);

		void setScrollMode(boolean b);

		void setFontSize(int size);

		void setVolumeKeyPaging(boolean b);

		void setScreenRotate(boolean b) ;

		void setBrightnessLevel(float brightnessLevel);

		void setTouchSpacePaging(boolean b);

		void setNightMode(boolean b);
	}
}
