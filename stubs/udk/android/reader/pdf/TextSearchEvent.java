/*
 * Stand-in for the PDF engine (native renderer, not served): one text search event. For a page
 * result, page is the 1-based page and hits the number of matches on it; otherwise both are 0.
 */
package udk.android.reader.pdf;

public class TextSearchEvent {

    public final TextSearchService source;
    public final String keyword;
    public final int page;
    public final int hits;

    public TextSearchEvent(TextSearchService source, String keyword, int page, int hits) {
        this.source = source;
        this.keyword = keyword;
        this.page = page;
        this.hits = hits;
    }
}
