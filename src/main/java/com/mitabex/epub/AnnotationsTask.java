/*
 * Sends a set of annotations to the page's script: run wraps them in a JSON request named
 * calculateAnnotations and passes it to the web view's runFunction.
 */
package com.mitabex.epub;

import org.json.JSONArray;
import org.json.JSONObject;

class AnnotationsTask implements Runnable {
    final PageWebView webView;
    final JSONArray annotations;

    AnnotationsTask(PageWebView webView, JSONArray annotations) {
        this.webView = webView;
        this.annotations = annotations;
    }

    @Override
    public void run() {
        // Any exception while building or sending the request is swallowed.
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "calculateAnnotations");
            data.put("annotations", annotations);
            webView.runFunction(data, true);
        } catch (Exception e) {
        }
    }
}
