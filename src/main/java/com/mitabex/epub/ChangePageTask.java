/*
 * Asks the page's script to show a given page by sending a changePage request with the page number
 * through the web view's runFunction.
 */
package com.mitabex.epub;

import org.json.JSONObject;

class ChangePageTask implements Runnable {
    final PageWebView webView;
    final int page;

    ChangePageTask(PageWebView webView, int page) {
        this.webView = webView;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            JSONObject data = new JSONObject();
            data.put("functionName", "changePage");
            data.put("page", page);
            webView.runFunction(data, true);
        } catch (Exception e) {
        }
    }
}
