package com.mitabex.epub;

import org.json.JSONArray;
import org.json.JSONObject;

class AnnotationsTask implements Runnable {
    final PageView webView;
    final JSONArray annotations;

    AnnotationsTask(PageView webView, JSONArray annotations) {
        this.webView = webView;
        this.annotations = annotations;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "calculateAnnotations");
            data.put("annotations", annotations);
            webView.runFunction(data, true);
        } catch (Exception e) {
        }
    }
}
