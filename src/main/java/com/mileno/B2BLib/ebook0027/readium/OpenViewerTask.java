/*
 * Runnable that fills the activity's settings dialog from the shared static viewer parameters and
 * the activity's font faces by calling loadSettings, with the activity passed as the second
 * argument; settingsDialog must be non-null when it runs.
 */
package com.mileno.B2BLib.ebook0027.readium;

import com.mileno.B2BLib.ebook0027.readium.frame.SettingsDialog;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;

class OpenViewerTask implements Runnable {
    final EpubWebViewActivity.Webview2JsBridge activityHolder;

    OpenViewerTask(EpubWebViewActivity.Webview2JsBridge activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void run() {
        SettingsDialog settingsDialog = this.activityHolder.activity.settingsDialog;
        IprEpubViewerParam param = EpubWebViewActivity.viewerParam;
        EpubWebViewActivity activity = this.activityHolder.activity;
        settingsDialog.loadSettings(param, activity, activity.fontFaces);
    }
}
