/*
 * Wraps the app's default SharedPreferences in typed getters and setters for session data (auth
 * key, host URL, client and library codes, logged-in user), viewer settings (EPUB theme, help
 * overlays, PDF fit and RTL, lock viewer, brightness, storage) and text-to-speech speed and timer.
 * Every setter opens its own editor and calls commit(), so each value is written synchronously
 * before the call returns, and setting several values costs one disk write per call. Getters fall
 * back to per-key defaults, null for most strings, so callers must treat a null string as never
 * set. Login state is derived from the stored user id; no separate flag is kept.
 */
package com.mileno.B2BLib.ebook0027.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Backing store set once in the constructor; instances built from any Context of the same app
     * read and write the same default preferences file.
     */
    private SharedPreferences prefs;
    /**
     * Defaults for the string getters below; all are null, so an unset key reads back as null
     * rather than an empty string.
     */
    public static final String DEFAULT_AUTH_KEY = null;
    public static final String DEFAULT_BOOK_ID = null;
    public static final String DEFAULT_CLIENT_CODE = null;
    public static final String DEFAULT_HOST_URL = null;
    public static final String DEFAULT_LIB_CODE = null;
    public static final String DEFAULT_LOGINED_USER_NAME = null;
    public static final String DEFAULT_USER_LOGO_NAME = null;

    public AppPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True only when a key is stored and non-empty: a missing key (null default) and an explicit
     * empty string both count as no key.
     */
    public boolean hasAuthKey() {
        String authKey = this.getAuthKey();
        return null != authKey && !authKey.equals("");
    }

    public boolean isUseDataNetwork() {
        return this.prefs.getBoolean("use_data_network", false);
    }

    /**
     * Removes every key, including the auth key and logged-in user id, so afterwards hasAuthKey()
     * and isLoggedIn() both return false and every getter returns its default.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Shared write helpers: each builds a one-off editor and commits synchronously; the boolean
     * from commit() is ignored, so a failed write goes unreported.
     */
    protected void putBooleanValue(String key, boolean b) {
        this.prefs.edit().putBoolean(key, b).commit();
    }

    protected void putFloatValue(String key, float f) {
        this.prefs.edit().putFloat(key, f).commit();
    }

    protected void putIntValue(String key, int i) {
        this.prefs.edit().putInt(key, i).commit();
    }

    protected void putStringValue(String key, String str) {
        this.prefs.edit().putString(key, str).commit();
    }

    /**
     * Passing null is treated by SharedPreferences.Editor as removing the key, so getAuthKey()
     * then returns the null default.
     */
    public void setAuthKey(String key) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("auth_key", key);
        editor.commit();
    }

    public void setBookId(String id) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("book_id", id);
        editor.commit();
    }

    public void setCheckMode(boolean check) {
        this.putBooleanValue("check_mode", check);
    }

    public void setClientCode(String code) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("client_code", code);
        editor.commit();
    }

    public void setContentDownloadDirectory(String directory) {
        this.putStringValue("content_download_directory", directory);
    }

    public void setDeviceMode(boolean check) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("device_mode", check);
        editor.commit();
    }

    public void setDiaryCalendarShow(boolean show) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("diary_calendar_show", show);
        editor.commit();
    }

    public void setEpubViewerHelpShowing(boolean b) {
        this.putBooleanValue("epub_viewer_help_showing", b);
    }

    public void setEpubViewerTheme(int value) {
        this.putIntValue("epub_viewer_theme", value);
    }

    public void setHostUrl(String url) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("host_url", url);
        editor.commit();
    }

    public void setLibCode(String code) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("lib_code", code);
        editor.commit();
    }

    /**
     * Any value other than -1 makes isLoggedIn() true, so logging out means writing -1 or clearing
     * preferences; a real id of -1 would read as logged out.
     */
    public void setLoginedUserId(long id) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("logined_user_id", id);
        editor.commit();
    }

    public void setLoginedUserName(String name) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("logined_user_name", name);
        editor.commit();
    }

    public void setUserLogoName(String name) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("user_logo_name", name);
        editor.commit();
    }

    public void setPdfViewerHelpShowing(boolean b) {
        this.putBooleanValue("pdf_viewer_help_showing", b);
    }

    public void setServiceMode(boolean check) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("service_mode", check);
        editor.commit();
    }

    public void setSettingDisplayBright(int value) {
        this.putIntValue("setting_display_bright", value);
    }

    public void setSettingStorage(String value) {
        this.putStringValue("setting_storage", value);
    }

    public void setSettingUseLockViewer(boolean value) {
        this.putBooleanValue("setting_use_lock_viewer", value);
    }

    public void setTtsSpeed(float value) {
        this.putFloatValue("viewer_tts_set_speed", value);
    }

    public void setTtsTimerHour(int value) {
        this.putIntValue("viewer_tts_timer_hour", value);
    }

    public void setTtsTimerMinute(int value) {
        this.putIntValue("viewer_tts_timer_minute", value);
    }

    public String getAuthKey() {
        return this.prefs.getString("auth_key", DEFAULT_AUTH_KEY);
    }

    public String getBookId() {
        return this.prefs.getString("book_id", DEFAULT_BOOK_ID);
    }

    public String getClientCode() {
        return this.prefs.getString("client_code", DEFAULT_CLIENT_CODE);
    }

    public int getEpubViewerTheme() {
        return this.prefs.getInt("epub_viewer_theme", 0);
    }

    public String getHostUrl() {
        return this.prefs.getString("host_url", DEFAULT_HOST_URL);
    }

    public String getLibCode() {
        return this.prefs.getString("lib_code", DEFAULT_LIB_CODE);
    }

    /**
     * -1 marks no user; isLoggedIn() compares against this same sentinel.
     */
    public long getLoginedUserId() {
        return this.prefs.getLong("logined_user_id", -1);
    }

    public String getLoginedUserName() {
        return this.prefs.getString("logined_user_name", DEFAULT_LOGINED_USER_NAME);
    }

    public String getUserLogoName() {
        return this.prefs.getString("user_logo_name", DEFAULT_USER_LOGO_NAME);
    }

    /**
     * No setter in this class writes the password key; when it is absent the fixed fallback string
     * is returned.
     */
    public String getPassword() {
        return this.prefs.getString("password", "0000");
    }

    public String getSettingStorage() {
        // Falls back to the inner-storage identifier when no storage choice has been saved;
        // setSettingStorage writes the same key.
        return this.prefs.getString("setting_storage", "storage_inner");
    }

    public boolean isSettingUsePdfFit() {
        return this.prefs.getBoolean("setting_use_pdf_fit", false);
    }

    public boolean isSettingUsePdfRtl() {
        return this.prefs.getBoolean("setting_use_pdf_rtl", false);
    }

    public boolean isSettingUseLockViewer() {
        // Lock viewer defaults to on, unlike the two PDF flags above, which default to off.
        return this.prefs.getBoolean("setting_use_lock_viewer", true);
    }

    public float getTtsSpeed() {
        // TTS speed reads 1.6 until setTtsSpeed stores a value under the same viewer_tts_set_speed
        // key.
        return this.prefs.getFloat("viewer_tts_set_speed", 1.6f);
    }

    /**
     * Timer hour and minute are separate int keys, both 0 when unset.
     */
    public int getTtsTimerHour() {
        return this.prefs.getInt("viewer_tts_timer_hour", 0);
    }

    public int getTtsTimerMinute() {
        return this.prefs.getInt("viewer_tts_timer_minute", 0);
    }

    public boolean isCheckMode() {
        return this.prefs.getBoolean("check_mode", false);
    }

    /**
     * Device mode, service mode, diary calendar and both help overlays default to true, so a fresh
     * install shows help and the calendar until a setter stores false.
     */
    public boolean isDeviceMode() {
        return this.prefs.getBoolean("device_mode", true);
    }

    public boolean isDiaryCalendarShow() {
        return this.prefs.getBoolean("diary_calendar_show", true);
    }

    public boolean isEpubViewerHelpShowing() {
        return this.prefs.getBoolean("epub_viewer_help_showing", true);
    }

    /**
     * Derived purely from getLoginedUserId(): a stored id of 42 gives true, while an absent key
     * reads -1 and gives false.
     */
    public boolean isLoggedIn() {
        return this.getLoginedUserId() != -1L;
    }

    public boolean isPdfViewerHelpShowing() {
        return this.prefs.getBoolean("pdf_viewer_help_showing", true);
    }

    public boolean isServiceMode() {
        return this.prefs.getBoolean("service_mode", true);
    }

    public int getSettingDisplayBright() {
        // -1 when no brightness has been saved, so callers can tell never set from a saved level
        // unless -1 itself was stored.
        return this.prefs.getInt("setting_display_bright", -1);
    }
}
