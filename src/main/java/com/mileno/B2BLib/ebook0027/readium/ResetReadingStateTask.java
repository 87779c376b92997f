package com.mileno.B2BLib.ebook0027.readium;

class ResetReadingStateTask implements Runnable {
    final EpubWebViewActivity activity;

    ResetReadingStateTask(EpubWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // clearSegment gets the current index, so it must run before the index is reset to 0.
        activity.readerController.clearSegment(EpubWebViewActivity.ttsSegmentIndex);
        EpubWebViewActivity.ttsSegmentIndex = 0;
        activity.ttsSegmentCount = 0;
        activity.ttsActive = false;
        // ttsActive is already false here, so the TTS layout is switched off.
        activity.menuLayer.setTTSLayout(activity.ttsActive);
        activity.menuLayer.showDefaultBar();
        activity.menuLayer.setShowMenu(activity);
    }
}
