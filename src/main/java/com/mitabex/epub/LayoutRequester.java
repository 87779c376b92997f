package com.mitabex.epub;

class LayoutRequester implements Runnable {

    final PageSpreadView reader;

    LayoutRequester(PageSpreadView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.requestLayout();
    }
}
