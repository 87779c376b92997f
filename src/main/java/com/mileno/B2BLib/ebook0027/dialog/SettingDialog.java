/*
 * Shows reader settings for font type, font size scale, line spacing, background theme and
 * brightness, and sends each change at once through SettingListener while keeping the working
 * values in fields. onCreate loads the starting values from the BookInfo given to newInstance and
 * from dataComponent. initViews binds the widgets to those values, and onClick, FontTypeListener
 * and BrightnessListener edit them. The positive button writes the values back only when they
 * differ from the stored ones, and the negative button sends back the brightness read in onCreate;
 * both then dismiss.
 */
package com.mileno.B2BLib.ebook0027.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.base.BaseDialogFragment;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.d.FontMenuPopup;
import com.mileno.B2BLib.ebook0027.utils.AppUtils;
import com.mileno.B2BLib.ebook0027.utils.ViewerSettings2;

public class SettingDialog extends BaseDialogFragment implements View.OnClickListener {

  public static final String TAG = "j";

  /**
   * In this dialog's code, every onSettingsChanged call passes all four current values with a null
   * fontFamily.
   */
  public interface SettingListener {
    /**
     * 조절한 뷰어 설정을 반영하기 위해 호출
     * 
     * @param fontType 글꼴 종류
     * @param fontFamily 글씨체
     * @param fontSizeScale 글자크기 배율
     * @param lineSpacing 줄간격
     * @param backgroundColor 배경색(0, 1, 7)
     */
    void onSettingsChanged(int fontType, String fontFamily, float fontSizeScale,
        float lineSpacing, int backgroundColor);

    /**
     * 뷰어 밝기 설정이 변경될 때 호출
     * 
     * @param brightness 0 ~ 255 사이 값
     */
    void onBrightnessChanged(int brightness);

    /** 뷰어 설정이 저장될 때 호출 */
    void onSettingsSaved();

    /** 뷰어 설정이 닫히거나 취소될 때 호출 */
    void onSettingsClosed();
  }

  private FrameLayout settingsContainer;
  private LinearLayout reflowableLayout;
  Button fontButton;
  private FontMenuPopup fontPopup;
  private ImageButton fontSizeMinus;
  private ImageButton fontSizePlus;
  private RadioButton lineSpacingRadio1;
  private RadioButton lineSpacingRadio2;
  private RadioButton lineSpacingRadio3;
  private RadioButton lineSpacingRadio4;
  private RadioButton backgroundRadio1;
  private RadioButton backgroundRadio2;
  private RadioButton backgroundRadio3;
  private ImageView backgroundImage1;
  private ImageView backgroundImage2;
  private ImageView backgroundImage3;
  private SeekBar brightnessBar;
  private Button positiveButton;
  private Button negativeButton;

  /**
   * These are working values edited by the controls and the package listener classes; onCreate
   * fills them from settingsStore and dataComponent, and the positive button compares them against
   * those sources.
   */
  int fontType;
  float fontSizeScale;
  float lineSpacing;
  int backgroundColor;
  int currentBrightness;

  private ViewerSettings2 host;
  /**
   * Decides whether initViews shows the reflowable block, and is kept across recreation through
   * onSaveInstanceState.
   */
  private boolean reflowable;
  /**
   * This is the book the dialog starts from and saves into; it must be set before onCreate, which
   * reads it without a null check.
   */
  private BookInfo settingsStore;
  /**
   * Holds the brightness read in onCreate, or 150 when none is stored; the negative button sends
   * it back to undo changes made while the dialog was open.
   */
  private int savedBrightness;
  SettingListener listener;

  /**
   * Syncs the three background radios and their marker images to backgroundColor, handling only 0,
   * 1 and 7; any other value leaves the widgets as they were, but notify still fires.
   */
  private void updateBackgroundColor(boolean notify) {
    switch (backgroundColor) {
      case 0:
        backgroundRadio1.setChecked(true);
        backgroundRadio2.setChecked(false);
        backgroundRadio3.setChecked(false);
        backgroundImage1.setVisibility(View.VISIBLE);
        backgroundImage2.setVisibility(View.INVISIBLE);
        backgroundImage3.setVisibility(View.INVISIBLE);
        break;
      case 1:
        backgroundRadio1.setChecked(false);
        backgroundRadio2.setChecked(true);
        backgroundRadio3.setChecked(false);
        backgroundImage1.setVisibility(View.INVISIBLE);
        backgroundImage2.setVisibility(View.VISIBLE);
        backgroundImage3.setVisibility(View.INVISIBLE);
        break;
      case 7:
        backgroundRadio1.setChecked(false);
        backgroundRadio2.setChecked(false);
        backgroundRadio3.setChecked(true);
        backgroundImage1.setVisibility(View.INVISIBLE);
        backgroundImage2.setVisibility(View.INVISIBLE);
        backgroundImage3.setVisibility(View.VISIBLE);
        break;
    }
    if (notify) {
      if (listener != null) {
        listener.onSettingsChanged(fontType, null, fontSizeScale, lineSpacing, backgroundColor);
      }
    }
  }

  /**
   * Disables minus at the 0.5 floor and plus at the 2.0 ceiling; for example, a scale of 2.0
   * leaves only minus enabled.
   */
  private void updateFontSize(boolean notify) {
    fontSizeMinus.setEnabled(fontSizeScale > 0.5f);
    fontSizePlus.setEnabled(fontSizeScale < 2.0f);
    if (notify) {
      if (listener != null) {
        listener.onSettingsChanged(fontType, null, fontSizeScale, lineSpacing, backgroundColor);
      }
    }
  }

  private void updateLineSpacing(boolean notify) {
    // Checks the first bucket whose upper bound the spacing doesn't exceed (1.0, 1.3, 1.6, then
    // above); for example, a stored 1.45 checks the third radio, though clicking that radio stores
    // 1.6.
    lineSpacingRadio1.setChecked(lineSpacing <= 1.0f);
    lineSpacingRadio2.setChecked(lineSpacing > 1.0f
      && lineSpacing <= 1.3f);
    lineSpacingRadio3.setChecked(lineSpacing > 1.3f
      && lineSpacing <= 1.6f);
    lineSpacingRadio4.setChecked(lineSpacing > 1.6f);
    if (notify) {
      if (listener != null) {
        listener.onSettingsChanged(fontType, null, fontSizeScale, lineSpacing, backgroundColor);
      }
    }
  }

  @Override
  public void onStart() {
    // 보여질 때 다이얼로그의 크기 설정
    Activity host = getActivity();
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = ((WindowManager) host.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    display.getMetrics(metrics);

    // 가로 길이 설정 - 태블릿은 가로화면의 경우 60%, 나머지는 80%
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    // For example, a 1080 px wide portrait screen gives 864 px; when isApiSupported holds and the
    // display is rotated 90 or 270 degrees, 1920 px gives 1152 px. Only the width is set, so the
    // window keeps its height.
    float widthScale = 0.8f;
    if (AppUtils.isApiSupported(getActivity())) {
      if ((display.getRotation() == Surface.ROTATION_90) || (display.getRotation() == Surface.ROTATION_270)) {
        widthScale = 0.6f;
      }
    }
    params.width = (int) (metrics.widthPixels * widthScale);
    getDialog().getWindow().setAttributes(params);

    // The brightness being tried is read again every time the dialog is shown (-1, none stored,
    // gives 150 as in onCreate); the one Cancel restores stays as onCreate read it. If reading
    // fails, the error is logged and currentBrightness keeps its previous value.
    try {
      currentBrightness = dataComponent.getSettingDisplayBright() == -1 ? 150 : dataComponent.getSettingDisplayBright();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // When this value differs from the bar's progress, BrightnessListener runs and forwards it, so
    // the listener gets onBrightnessChanged as the dialog is shown.
    brightnessBar.setProgress(currentBrightness);
    super.onStart();
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    settingsContainer = (FrameLayout) findView(R.id.layout_viewer_setting);
    reflowableLayout = (LinearLayout) findView(R.id.layout_set_reflowable);
    // When the block is GONE it still exists, and onClick keeps using it as the anchor view for
    // the font popup.
    reflowableLayout.setVisibility(reflowable ? View.VISIBLE : View.GONE);

    fontButton = (Button) findView(R.id.button_set_font);
    fontPopup = new FontMenuPopup(getActivity());
    // Selections in the popup come back through FontTypeListener, which edits fontType and the
    // button label.
    fontPopup.setFontSelectListener(new FontTypeListener(this));
    fontButton.setOnClickListener(this);
    // fontType indexes font_type_labels, so it must lie within that array's bounds.
    fontButton.setText(appState.getStringArray(R.array.font_type_labels)[fontType]);

    fontSizeMinus = (ImageButton) findView(R.id.button_set_font_size_minus);
    fontSizeMinus.setOnClickListener(this);
    fontSizePlus = (ImageButton) findView(R.id.button_set_font_size_plus);
    fontSizePlus.setOnClickListener(this);
    // The update helpers read their widgets, so each helper runs only after those widgets are
    // looked up; passing false keeps this first sync from calling the listener.
    updateFontSize(false);

    lineSpacingRadio1 = (RadioButton) findView(R.id.radio_set_line_spacing1);
    lineSpacingRadio1.setOnClickListener(this);
    lineSpacingRadio2 = (RadioButton) findView(R.id.radio_set_line_spacing2);
    lineSpacingRadio2.setOnClickListener(this);
    lineSpacingRadio3 = (RadioButton) findView(R.id.radio_set_line_spacing3);
    lineSpacingRadio3.setOnClickListener(this);
    lineSpacingRadio4 = (RadioButton) findView(R.id.radio_set_line_spacing4);
    lineSpacingRadio4.setOnClickListener(this);
    updateLineSpacing(false);

    backgroundRadio1 = (RadioButton) findView(R.id.radio_set_background_color1);
    backgroundRadio1.setOnClickListener(this);
    backgroundRadio2 = (RadioButton) findView(R.id.radio_set_background_color2);
    backgroundRadio2.setOnClickListener(this);
    backgroundRadio3 = (RadioButton) findView(R.id.radio_set_background_color3);
    backgroundRadio3.setOnClickListener(this);
    backgroundImage1 = (ImageView) findView(R.id.image_set_background_color1);
    backgroundImage2 = (ImageView) findView(R.id.image_set_background_color2);
    backgroundImage3 = (ImageView) findView(R.id.image_set_background_color3);
    updateBackgroundColor(false);

    brightnessBar = (SeekBar) findView(R.id.seek_set_brightness);
    brightnessBar.setMax(255);
    // Progress is set before the change listener is attached, so this first value doesn't reach
    // BrightnessListener; the 255 maximum matches the 0 to 255 range onBrightnessChanged
    // documents.
    brightnessBar.setProgress(savedBrightness);
    brightnessBar.setOnSeekBarChangeListener(new BrightnessListener(this));

    positiveButton = (Button) findView(R.id.button_positive);
    positiveButton.setOnClickListener(this);
    negativeButton = (Button) findView(R.id.button_negative);
    negativeButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_set_font: {
        if (fontPopup.isShowing()) {
          fontPopup.dismiss();
        } else {
          Rect rect = new Rect();
          // The popup takes the button's width, opens at the button's bottom-left in screen
          // coordinates, and preselects the current type.
          fontButton.getGlobalVisibleRect(rect);
          fontPopup.selectItem(fontType);
          fontPopup.setWidth(rect.width());
          fontPopup.showAtLocation(reflowableLayout, Gravity.NO_GRAVITY, rect.left, rect.bottom);
        }
        break;
      }

      case R.id.button_set_font_size_minus: {
        // Steps down by 0.25 with a floor of 0.5: 1.0 gives 0.75, 0.6 gives 0.35, which is clamped
        // to 0.5, and 0.5 stays put, so the method returns without notifying.
        float size = fontSizeScale;
        if (size > 0.5f) {
          size -= 0.25f;
        }
        if (size < 0.5f) {
          size = 0.5f;
        }
        if (size == fontSizeScale) {
          return;
        }
        fontSizeScale = size;
        updateFontSize(true);
        break;
      }

      case R.id.button_set_font_size_plus: {
        // Steps up by 0.25 with a cap of 2.0: 1.9 gives 2.15, which is clamped to 2.0, and 2.0 is
        // unchanged, so the method returns.
        float size = fontSizeScale;
        if (size < 2.0f) {
          size += 0.25f;
        }
        if (size > 2.0f) {
          size = 2.0f;
        }
        if (size == fontSizeScale) {
          return;
        }
        fontSizeScale = size;
        updateFontSize(true);
        break;
      }

      case R.id.radio_set_line_spacing1: {
        // Each spacing radio stores one fixed value (1.0, 1.3, 1.6 or 1.9) and returns early when
        // that value is already set, so clicking it again doesn't notify.
        if (lineSpacing == 1.0f) {
          return;
        }
        lineSpacing = 1.0f;
        updateLineSpacing(true);
        break;
      }

      case R.id.radio_set_line_spacing2: {
        if (lineSpacing == 1.3f) {
          return;
        }
        lineSpacing = 1.3f;
        updateLineSpacing(true);
        break;
      }

      case R.id.radio_set_line_spacing3: {
        if (lineSpacing == 1.6f) {
          return;
        }
        lineSpacing = 1.6f;
        updateLineSpacing(true);
        break;
      }

      case R.id.radio_set_line_spacing4: {
        if (lineSpacing == 1.9f) {
          return;
        }
        lineSpacing = 1.9f;
        updateLineSpacing(true);
        break;
      }

      case R.id.radio_set_background_color1: {
        // The background radios store only 0, 1 or 7, the values updateBackgroundColor handles,
        // and return early in the same way.
        if (backgroundColor == 0) {
          return;
        }
        backgroundColor = 0;
        updateBackgroundColor(true);
        break;
      }

      case R.id.radio_set_background_color2: {
        if (backgroundColor == 1) {
          return;
        }
        backgroundColor = 1;
        updateBackgroundColor(true);
        break;
      }

      case R.id.radio_set_background_color3: {
        if (backgroundColor == 7) {
          return;
        }
        backgroundColor = 7;
        updateBackgroundColor(true);
        break;
      }

      case R.id.button_positive: {
        // 설정이 변경된 경우에만 저장
        boolean isChanged = (fontType != settingsStore.getFontFamily())
          || (fontSizeScale != settingsStore.getFontSize())
          || (lineSpacing != settingsStore.getLineHeight())
          || (backgroundColor != dataComponent.getEpubViewerTheme());
        if (isChanged) {
          // The book fields are set on settingsStore and then written between openDatabase and
          // close, while the theme is stored separately through dataComponent.
          settingsStore.setFontFamily(fontType);
          settingsStore.setFontSize(fontSizeScale);
          settingsStore.setLineHeight(lineSpacing);
          prefs.openDatabase();
          prefs.updateBookFields(settingsStore);
          prefs.close();

          dataComponent.setEpubViewerTheme(backgroundColor);
          if (listener != null) {
            listener.onSettingsSaved();
          }
        } else {
          if (listener != null) {
            listener.onSettingsClosed();
          }
        }
        dismiss();
        break;
      }

      case R.id.button_negative: {
        if (listener != null) {
          // Sends back the brightness read in onCreate before closing; with no listener the dialog
          // just dismisses.
          listener.onBrightnessChanged(savedBrightness);
          listener.onSettingsClosed();
        }
        dismiss();
        break;
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside touches don't cancel the dialog, so the user leaves through the two
    // buttons handled in onClick.
    setCancelable(false);
    // settingsStore is set by newInstance, or restored here when the system recreates the dialog.
    if (savedInstanceState != null) {
      settingsStore = savedInstanceState.getParcelable("settings_store");
      reflowable = savedInstanceState.getBoolean("reflowable");
    }
    // The working values start equal to the stored ones, so the positive button sees no change
    // until a control edits them.
    fontType = settingsStore.getFontFamily();
    fontSizeScale = settingsStore.getFontSize();
    lineSpacing = settingsStore.getLineHeight();
    backgroundColor = dataComponent.getEpubViewerTheme();
    if (dataComponent.getSettingDisplayBright() == -1) {
      savedBrightness = 150;
    } else {
      savedBrightness = dataComponent.getSettingDisplayBright();
    }
    currentBrightness = savedBrightness;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("settings_store", settingsStore);
    outState.putBoolean("reflowable", reflowable);
  }

  /**
   * Values are stored in fields, not in the arguments Bundle, so the dialog must be created here;
   * onSaveInstanceState keeps the book and the layout flag across a recreation.
   */
  public static SettingDialog newInstance(ViewerSettings2 host, BookInfo settings, boolean reflowable) {
    SettingDialog dialog = new SettingDialog();
    dialog.createArguments(TAG);
    dialog.host = host;
    dialog.settingsStore = settings;
    dialog.reflowable = reflowable;

    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // If the activity implements SettingListener, it replaces any listener set earlier through
    // setSettingListener.
    if(activity instanceof SettingListener){   
    	listener = (SettingListener)activity;
    }
  }
  
  /**
   * Returns this for chaining, and a call made after attach replaces the listener set in onAttach.
   */
  public SettingDialog setSettingListener(SettingListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_viewer_setting;
  }
}
