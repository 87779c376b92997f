/*
 * Finishes text-to-speech setup once the engine reports its init status. On success it tries
 * Korean and, if Korean can be set, attaches a TtsProgressListener that drives segment-by-segment
 * reading. On an init error or an unusable language, it shows a not-supported toast and sets
 * ttsAvailable to false. Any other status does nothing.
 */
package com.mileno.B2BLib.ebook0027.readium;

import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final EpubWebViewActivity activity;

    TtsInitListener(EpubWebViewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
                int result = TextToSpeech.LANG_NOT_SUPPORTED;
                try {
                    // isLanguageAvailable returns a negative code for missing data or an
                    // unsupported language, so 0 or above means Korean can be used. Voice
                    // selection 0 is stored when Korean is set or when this check throws.
                    if (activity.tts.isLanguageAvailable(Locale.KOREAN) >= 0) {
                        result = activity.tts.setLanguage(Locale.KOREAN);
                        PreferenceStore.setTtsVoiceSelect(activity, 0);
                    } else {
                        result = TextToSpeech.LANG_NOT_SUPPORTED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceStore.setTtsVoiceSelect(activity, 0);
                    result = TextToSpeech.LANG_NOT_SUPPORTED;
                }
            // setLanguage can still report missing data, and that case is treated the same as no
            // support.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) { // language not supported

                Toast.makeText(activity,
                        activity.getString(R.string.tts_not_support), Toast.LENGTH_LONG).show();
                activity.ttsAvailable = false;
            } else {

                activity.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));


            }
        } else if (status == TextToSpeech.ERROR) {
            Log.e("tts", "error");
            activity.ttsAvailable = false;
            Toast.makeText(activity,
                    activity.getString(R.string.tts_not_support), Toast.LENGTH_SHORT).show();
        }
    }
}
