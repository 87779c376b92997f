/*
 * Stand-in for the PDF engine (native renderer, not served): the open document, read with PDFBox.
 * Page numbers are 1-based. Methods touching the document are synchronized, so the search thread
 * and the UI thread take turns.
 */
package udk.android.reader.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFFile {

    private PDDocument doc;
    private final float[] widths;
    private final float[] heights;
    private final String outline;

    private PDFFile(PDDocument doc) throws IOException {
        this.doc = doc;
        int count = doc.getNumberOfPages();
        widths = new float[count];
        heights = new float[count];
        for (int i = 0; i < count; i++) {
            PDPage p = doc.getPage(i);
            PDRectangle box = p.getCropBox();
            boolean turned = p.getRotation() % 180 != 0;
            widths[i] = turned ? box.getHeight() : box.getWidth();
            heights[i] = turned ? box.getWidth() : box.getHeight();
        }
        outline = buildOutline();
    }

    public static PDFFile open(File file) throws IOException {
        return new PDFFile(PDDocument.load(file));
    }

    public static PDFFile open(InputStream in) throws IOException {
        return new PDFFile(PDDocument.load(in));
    }

    public int getPageCount() {
        return widths.length;
    }

    /** Width of the page as shown (rotation applied), in points. */
    public float getPageWidth(int page) {
        return widths[page - 1];
    }

    public float getPageHeight(int page) {
        return heights[page - 1];
    }

    /**
     * The outline as XML: one outline element per entry, nested as in the document, with the
     * attributes page, title and open ("1" or "0"); null when the document has none.
     */
    public String getOutline() {
        return outline;
    }

    public synchronized void close() {
        if (doc != null) {
            try {
                doc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            doc = null;
        }
    }

    /** The text of one page, or null once the document is closed. */
    public synchronized String getPageText(int page) throws IOException {
        if (doc == null) {
            return null;
        }
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    /**
     * The link under a point of the shown page, given as fractions of its width and height from
     * the top left corner; null if there is none.
     */
    public synchronized Link getLinkAt(int page, float fx, float fy) {
        if (doc == null || page < 1 || page > widths.length) {
            return null;
        }
        try {
            PDPage p = doc.getPage(page - 1);
            PDRectangle box = p.getCropBox();
            float w = box.getWidth();
            float h = box.getHeight();
            float x;
            float y;
            switch ((p.getRotation() % 360 + 360) % 360) {
                case 90:
                    x = box.getLowerLeftX() + fy * w;
                    y = box.getLowerLeftY() + fx * h;
                    break;
                case 180:
                    x = box.getUpperRightX() - fx * w;
                    y = box.getLowerLeftY() + fy * h;
                    break;
                case 270:
                    x = box.getUpperRightX() - fy * w;
                    y = box.getUpperRightY() - fx * h;
                    break;
                default:
                    x = box.getLowerLeftX() + fx * w;
                    y = box.getUpperRightY() - fy * h;
                    break;
            }
            for (PDAnnotation a : p.getAnnotations()) {
                if (!(a instanceof PDAnnotationLink) || a.getRectangle() == null
                        || !a.getRectangle().contains(x, y)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) a;
                PDAction action = link.getAction();
                if (action instanceof PDActionURI) {
                    return new Link(((PDActionURI) action).getURI(), 0);
                }
                PDDestination dest = action instanceof PDActionGoTo
                        ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                int target = pageOf(dest);
                if (target > 0) {
                    return new Link(null, target);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int pageOf(PDDestination dest) throws IOException {
        if (dest instanceof PDNamedDestination) {
            dest = doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
        }
        if (!(dest instanceof PDPageDestination)) {
            return 0;
        }
        PDPageDestination pd = (PDPageDestination) dest;
        int index = pd.retrievePageNumber();
        if (index < 0 && pd.getPage() != null) {
            index = doc.getPages().indexOf(pd.getPage());
        }
        return index + 1;
    }

    private String buildOutline() {
        PDDocumentOutline root = doc.getDocumentCatalog().getDocumentOutline();
        if (root == null || !root.hasChildren()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><outlines>");
        appendItems(root, sb, 0);
        return sb.append("</outlines>").toString();
    }

    private void appendItems(PDOutlineNode node, StringBuilder sb, int level) {
        // A cyclic outline would never end; the level cap stops it.
        if (level > 32) {
            return;
        }
        for (PDOutlineItem item : node.children()) {
            int page = 0;
            try {
                PDPage p = item.findDestinationPage(doc);
                if (p != null) {
                    page = doc.getPages().indexOf(p) + 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            sb.append("<outline page=\"").append(page).append("\" title=\"")
                    .append(escape(item.getTitle())).append("\" open=\"")
                    .append(item.isNodeOpen() ? "1" : "0").append("\">");
            appendItems(item, sb, level + 1);
            sb.append("</outline>");
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    // Control characters are not allowed in XML 1.0.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    } else {
                        sb.append(' ');
                    }
            }
        }
        return sb.toString();
    }
}
