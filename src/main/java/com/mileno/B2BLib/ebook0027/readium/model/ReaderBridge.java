package com.mileno.B2BLib.ebook0027.readium.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends commands to the reader page (assets readium-shared-js/reader.html): each command is one
 * "javascript:ReaderApi.name(args)" URL handed to the listener, which loads it into its WebView.
 * The page answers through window.LauncherUI.
 */
public class ReaderBridge {

    public interface ReaderBridgeListener {
        void loadUrl(String url);
    }

    private final ReaderBridgeListener listener;

    public ReaderBridge(ReaderBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * A '%' would be read as an escape in a javascript: URL; outside JSON strings none occurs,
     * and inside them \u0025 is the same character.
     */
    private void call(String function, String args) {
        listener.loadUrl("javascript:ReaderApi." + function + "(" + args.replace("%", "\\u0025") + ")");
    }

    private void call(String function) {
        call(function, "");
    }

    private static String openData(JSONObject pkg, ViewerSettings settings, BookmarkLocation location) {
        JSONObject data = new JSONObject();
        try {
            data.put("package", pkg);
            data.put("settings", settings.toJSON());
            if (location != null) {
                data.put("openPageRequest", location.getJson());
            }
        } catch (JSONException e) {
            Log.e("ReaderBridge", "open data", e);
        }
        return data.toString();
    }

    /** Opens the package with the settings, at the location (the start when null). */
    public void openBook(JSONObject pkg, ViewerSettings settings, BookmarkLocation location) {
        call("openBook", openData(pkg, settings, location));
    }

    /** Opens the location, (re)opening the package first when the page holds another. */
    public void postPageData(JSONObject pkg, ViewerSettings settings, BookmarkLocation location) {
        call("openPage", openData(pkg, settings, location));
    }

    public void applySettings(ViewerSettings settings) {
        try {
            call("applySettings", settings.toJSON().toString());
        } catch (JSONException e) {
            Log.e("ReaderBridge", "settings", e);
        }
    }

    public void setTheme(int themeIndex) {
        call("setTheme", String.valueOf(themeIndex));
    }

    public void nextPage() {
        call("nextPage");
    }

    public void previousPage() {
        call("previousPage");
    }

    public void pageForward() {
        call("nextPage");
    }

    public void pageBack() {
        call("previousPage");
    }

    public void prevSegment() {
        call("previousMediaOverlay");
    }

    public void nextSegment() {
        call("nextMediaOverlay");
    }

    public void togglePlayPause() {
        call("toggleMediaOverlay");
    }

    public void addBookmark() {
        call("addBookmark");
    }

    public void addBookmarkFromMenu() {
        call("addBookmark");
    }

    public void refreshPage() {
        call("refreshPage");
    }

    public void startTts(int segment) {
        call("speakSegment", String.valueOf(segment));
    }

    public void stopTts() {
        call("stopTts");
    }

    public void resetTts() {
        call("resetTts");
    }

    public void resumeTts() {
        call("resumeTts");
    }

    public void clearSegment(int segment) {
        call("clearSegment", String.valueOf(segment));
    }

    public void speakSegment(int segment) {
        call("speakSegment", String.valueOf(segment));
    }

    public void playSegment(int segment) {
        call("speakSegment", String.valueOf(segment));
    }

    public void startSegment(int segment) {
        call("markSegment", String.valueOf(segment));
    }
}
