/*
 * Runnable that re-applies the theme index held in the shared static viewer parameters by passing
 * it to the activity's onThemeSelected.
 */
package com.mileno.B2BLib.ebook0027.readium;

class ApplyThemeTask implements Runnable {
    final EpubWebViewActivity.ReaderJsBridge viewerHolder;

    ApplyThemeTask(EpubWebViewActivity.ReaderJsBridge viewerHolder) {
        this.viewerHolder = viewerHolder;
    }

    @Override
    public void run() {
        this.viewerHolder.activity.onThemeSelected(EpubWebViewActivity.viewerParam.viewOptionInfo.themeIndex);
    }
}
