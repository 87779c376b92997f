/*
 * Reads and writes the e-book viewer's settings in the app's default SharedPreferences, with
 * static setters and getters keyed by string literals. Each call looks up the shared file from the
 * Context it is given, so no state is kept in this class. Setters write one value and call
 * commit(), which writes synchronously, so a getter called right after sees the new value. Getters
 * fall back to a fixed default when a key is absent: false for most flags, true for TTS auto-play
 * and the guide image, 1 for brightness and 0 for the TTS voice index. A setter and its getter
 * must use the same key spelling and value type.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 설정 정보를 Preference에 통제하는 메쏘드 모음
 * 
 */
public class PreferenceStore {

	/**
	 * Holds no fields; every method is static, so an instance adds nothing.
	 */
	public PreferenceStore() {
	}

	/**
	 * The float is stored as given, with no clamping to a range; getScreenBrightness returns it
	 * unchanged.
	 */
	public static void setScreenBrightness(Context context, float brightness) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("SCREEN_BRIGHTNESS", brightness);
		editor.commit();
	}
	public static void setMoveToVolumeKey(Context context, boolean moveToVolumeKey) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("MOVETOVOLUMEKEY", moveToVolumeKey);
		editor.commit();
	}
	public static void setNightMode(Context context, boolean nightMode) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NIGHT_MODE", nightMode);
		editor.commit();
	}
	/**
	 * Returns 1 when the key has never been written.
	 */
	public static float getScreenBrightness(Context context) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			float playingTimeFloat = sp.getFloat("SCREEN_BRIGHTNESS", 1);
			return playingTimeFloat;
		}
		// ClassCastException - if there is a preference with this name that is not a Float
		catch (java.lang.ClassCastException e) {
			// Overwriting the key with a float fixes the stored type, so later reads return
			// normally instead of throwing again.
			setScreenBrightness(context, (float) 1.0);
			return 1;
		}

	}
	/**
	 * Defaults to false; setScreenBrightUse, further down, writes this key.
	 */
	public static boolean getScreenBrightUse(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("SCREEN_BRIGHT_USE", false);
	}
	public static void setTtsAutoPlay(Context context, boolean autoPlay) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("TTS_AUTO_PLAY", autoPlay);
		editor.commit();
	}
	public static void setTtsTextFilter(Context context, boolean textFilter) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("TTS_TEXT_FILTER", textFilter);
		editor.commit();
	}
	public static boolean getTtsAutoPlay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so auto-play stays on until false is stored.
		return sp.getBoolean("TTS_AUTO_PLAY", true);
	}
	public static boolean getTtsTextFilter(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false until setTtsTextFilter stores true.
		return sp.getBoolean("TTS_TEXT_FILTER", false);
	}
	public static boolean getTtsTimerUse(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("TTS_TIMER_USE", false);
	}
	public static void setViewerPageSync(Context context, boolean pageSync) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("VIEWER_PAGESYNC", pageSync);
		editor.commit();
	}
	public static void setViewerType(Context context, boolean type) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("VIEWER_TYPE", type);
		editor.commit();
	}
	/**
	 * This key is lowercase, unlike the others, so the getter must match it exactly.
	 */
	public static void setWebviewViewmodeChecked(Context context, boolean webviewViewmodeChecked) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("webview_viewmode_checked", webviewViewmodeChecked);
		editor.commit();
	}
	public static boolean getViewerPageSync(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("VIEWER_PAGESYNC", false);
	}
	public static boolean getViewerType(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false; setViewerType writes the key as a plain boolean.
		return sp.getBoolean("VIEWER_TYPE", false);
	}	
	public static boolean getWebviewViewmodeChecked(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("webview_viewmode_checked", false);
	}
	public static void setScreenRotate(Context context, boolean screenRotate) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("SCREEN_ROTATE", screenRotate);
		editor.commit();
	}
	public static void setTtsTimerUse(Context context, boolean timerUse) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("TTS_TIMER_USE", timerUse);
		editor.commit();
	}
	/**
	 * The save argument is the value stored under TOUCH_SPACE, which getTouchSpace reads back with
	 * default false.
	 */
	public static void setTouchSpace(Context context, boolean save) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("TOUCH_SPACE", save);
		editor.commit();
	}
	public static void setUserstyleUse(Context context, boolean userstyleUse) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("USERSTYLE_USE", userstyleUse);
		editor.commit();
	}	
	public static void setScreenBrightUse(Context context, boolean screenBrightUse) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("SCREEN_BRIGHT_USE", screenBrightUse);
		editor.commit();
	}
	/**
	 * Stored as an int index; getTtsVoiceSelect returns 0 when it is unset.
	 */
	public static void setTtsVoiceSelect(Context context, int position) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("TTS_VOICE_SELECT", position);
		editor.commit();
	}
	public static boolean getMoveToVolumeKey(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("MOVETOVOLUMEKEY", false);
	}	
	public static boolean getNightMode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("NIGHT_MODE", false);
	}
	public static boolean getScreenRotate(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("SCREEN_ROTATE", false);
	}
	/**
	 * No method in this class writes WRITE_LOG_FILE, so it is false unless some other code writes
	 * a boolean to that key in the same preferences.
	 */
	public static boolean getWriteLogFile(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("WRITE_LOG_FILE", false);
	}
    public static int getTtsVoiceSelect(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("TTS_VOICE_SELECT", 0);
    }
    public static boolean getTouchSpace(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("TOUCH_SPACE", false);
    }
    public static boolean getUserstyleUse(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("USERSTYLE_USE", false);
    }
    /**
     * Stored as an int; this class has no getter for the key.
     */
    public static void setViewerThemeNum(Context context, int viewerThemeNum) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("VIEWER_THEME_NUM", viewerThemeNum);
        editor.commit();
    }
    public static void setShowGuideImage(Context context, boolean showGuideImage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SHOW_GUIDE_IMAGE_BOOLEAN", showGuideImage);
        editor.commit();
    }
    /**
     * Defaults to true, so the guide image is shown until false is stored.
     */
    public static boolean getShowGuideImage(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("SHOW_GUIDE_IMAGE_BOOLEAN", true);
    }
    /**
     * Stores the whole setting as one String under GLOBAL_SETTING; this class has no getter for
     * it.
     */
    public static void setGlobalSetting(Context context, String setting) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("GLOBAL_SETTING", setting);
		editor.commit();
    }
}
