/*
 * Stand-in for the PDF engine (native renderer, not served): receives text search events. They
 * arrive on the search thread, not on the UI thread.
 */
package udk.android.reader.pdf;

public interface TextSearchListener {

    void onTextSearchStarted(TextSearchEvent event);

    void onTextSearchedInPage(TextSearchEvent event);

    void onTextSearchFinished(TextSearchEvent event);

    void onTextSearchDisposed(TextSearchEvent event);
}
