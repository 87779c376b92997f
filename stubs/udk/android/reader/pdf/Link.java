/*
 * Stand-in for the PDF engine (native renderer, not served): a link annotation of a page, either
 * to a URI or to a page of the same document (1-based).
 */
package udk.android.reader.pdf;

public class Link {

    private final String destURI;
    private final int destPage;

    public Link(String destURI, int destPage) {
        this.destURI = destURI;
        this.destPage = destPage;
    }

    public boolean isForURI() {
        return destURI != null;
    }

    public String getDestURI() {
        return destURI;
    }

    public boolean isForPage() {
        return destURI == null && destPage > 0;
    }

    public int getDestPage() {
        return destPage;
    }
}
