/*
 * Stand-in for the PDF engine (native renderer, not served): searches the open document page by
 * page on a background thread with PDFBox's text stripper and reports started, one event per page
 * with hits, and finished to its listeners.
 */
package udk.android.reader.pdf;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSearchService {

    private final List<TextSearchListener> listeners = new CopyOnWriteArrayList<TextSearchListener>();
    private volatile PDFFile file;
    private volatile Thread worker;

    public void addListener(TextSearchListener listener) {
        listeners.add(listener);
    }

    /** Set by the view when a document is opened (or null when it is closed). */
    public void setPDF(PDFFile file) {
        this.file = file;
    }

    public boolean isSearchingNow() {
        return worker != null;
    }

    /**
     * Starts a search unless one is running or no document is open. The flags ask for matching
     * case and for whole words only; the search runs from startPage (1-based; below 1 means the
     * first page) to the end.
     */
    public synchronized void startSearch(String text, boolean matchCase, boolean wholeWord, int startPage) {
        final PDFFile pdf = file;
        if (worker != null || pdf == null || text == null || text.length() == 0) {
            return;
        }
        String regex = Pattern.quote(text);
        if (wholeWord) {
            regex = "(?<![\\p{L}\\p{N}_])" + regex + "(?![\\p{L}\\p{N}_])";
        }
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        worker = new SearchThread(pdf, text, Pattern.compile(regex, flags), Math.max(1, startPage));
        worker.start();
    }

    /** Stops a running search and tells the listeners the service is disposed. */
    public void dispose() {
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
        file = null;
        TextSearchEvent e = new TextSearchEvent(this, null, 0, 0);
        for (TextSearchListener l : listeners) {
            l.onTextSearchDisposed(e);
        }
    }

    private class SearchThread extends Thread {

        final PDFFile pdf;
        final String keyword;
        final Pattern pattern;
        final int startPage;

        SearchThread(PDFFile pdf, String keyword, Pattern pattern, int startPage) {
            super("TextSearch");
            this.pdf = pdf;
            this.keyword = keyword;
            this.pattern = pattern;
            this.startPage = startPage;
        }

        @Override
        public void run() {
            TextSearchEvent started = new TextSearchEvent(TextSearchService.this, keyword, 0, 0);
            for (TextSearchListener l : listeners) {
                l.onTextSearchStarted(started);
            }
            try {
                for (int page = startPage; page <= pdf.getPageCount() && !isInterrupted(); page++) {
                    String text = pdf.getPageText(page);
                    if (text == null) {
                        break;
                    }
                    // Line breaks become spaces so a phrase broken over two lines is still found.
                    Matcher m = pattern.matcher(text.replaceAll("\\s+", " "));
                    int hits = 0;
                    while (m.find()) {
                        hits++;
                    }
                    if (hits > 0) {
                        TextSearchEvent e = new TextSearchEvent(TextSearchService.this, keyword, page, hits);
                        for (TextSearchListener l : listeners) {
                            l.onTextSearchedInPage(e);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                worker = null;
                TextSearchEvent finished = new TextSearchEvent(TextSearchService.this, keyword, 0, 0);
                for (TextSearchListener l : listeners) {
                    l.onTextSearchFinished(finished);
                }
            }
        }
    }
}
