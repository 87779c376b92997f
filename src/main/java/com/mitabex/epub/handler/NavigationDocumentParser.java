/*
 * Parses an EPUB 3 navigation document with DOM, turning off external entities and DTD loading
 * where the parser allows it. For each nav element it picks a list (the document's existing
 * landmarks list for landmarks, otherwise a new one), labels it with epub:type, takes the first
 * direct heading as its identifier and flattens the ol and li tree into entries with a depth. Each
 * list is stored with putNavList under its type. currentSection and currentEntries are shared
 * between the loop and the recursive parseList, so parseList only works inside that loop. Any
 * failure is rethrown unchecked as an EpubParseException.
 */
package com.mitabex.epub.handler;

import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubParser;
import com.mitabex.epub.model.NavigationDocument;

import common.core.util.TextUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationDocumentParser extends BaseXmlHandler {
    private NavigationDocument.NavigationList currentSection;
    private List<NavigationDocument.NavigationList.NavigationPoint2> currentEntries;
    private NavigationDocument navDocument;

    public NavigationDocumentParser(EpubParser.ParseMode parseMode, NavigationDocument document) {
        super(parseMode);
        this.navDocument = document;
    }

    public void parseDocument(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A feature this parser does not know is skipped by trySetFeature, and the parser's
            // default applies for it.
            trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setExpandEntityReferences(false);
            // The factory is not namespace-aware, so "nav" matches the element name as written and
            // "epub:type" is read as the literal attribute name.
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList nl = doc.getElementsByTagName("nav");
            for (int i = 0; i < nl.getLength(); i++) {
                Element navElem = (Element) nl.item(i);
                String type = getAttribute(navElem, "epub:type");
                // Only landmarks reuses an existing list; currentSection is cleared after each
                // nav, so every other type gets a new list.
                if ("landmarks".equals(type)) {
                    this.currentSection = this.navDocument.getLandmarks();
                }
                if (this.currentSection == null) {
                    this.currentSection = new NavigationDocument.NavigationList();
                }
                this.currentSection.setLabel(type);
                this.currentEntries = this.currentSection.getEntries();
                // Only direct children count, so a heading or ol wrapped in another element is
                // skipped.
                List<Element> children = getChildElements(navElem, "h1", "h2", "h3", "h4", "h5", "h6", "ol");
                boolean findTitle = false;
                Iterator<Element> it = children.iterator();
                while (it.hasNext()) {
                    Element elem = it.next();
                    if (elem.getNodeName() != null) {
                        String tagName = elem.getNodeName().toLowerCase(Locale.ENGLISH);
                        // Only the first heading becomes the identifier; later headings are
                        // ignored.
                        if (!findTitle && "h1 h2 h3 h4 h5 h6".contains(tagName)) {
                            this.currentSection.setIdentifier(getElementText(elem));
                            findTitle = true;
                        } else if ("ol".equals(tagName)) {
                            // Every direct ol is read at depth 0 and appends to the same entries.
                            parseList(elem, 0);
                        }
                    }
                }
                this.navDocument.putNavList(type, this.currentSection);
                this.currentSection = null;
            }
        } catch (Exception e) {
            throw sneakyThrow(new EpubException.EpubParseException("An Error has occurred when parsing Navigation Document."));
        }
    }

    /**
     * Each direct span or a child of each li becomes one entry. Its page number is the entry count
     * at that moment, so it is a running index across nested levels: a top item with two nested
     * items gives indexes 0, 1 and 2 at depths 0, 1 and 1.
     */
    private void parseList(Element listElem, int depth) {
        List elems = getChildElements(listElem, "li");
        Iterator it = elems.iterator();
        while (it.hasNext()) {
            Element elem = (Element) it.next();
            List paths = getChildElements(elem, "span", "a");
            Iterator it2 = paths.iterator();
            while (it2.hasNext()) {
                Element span = (Element) it2.next();
                String tagName = span.getNodeName().toLowerCase(Locale.ENGLISH);
                if ("span".equals(tagName) || "a".equals(tagName)) {
                    String label = getElementText(span);
                    String href = null;
                    String pageLabel = null;
                    // Only an a element with a non-empty href gets a link, resolved against the
                    // base URL; span entries keep a null href and page label.
                    if ("a".equals(tagName) && span.hasAttribute("href") && !TextUtils2.isEmpty(href = getAttribute(span, "href"))) {
                        href = TextUtils2.resolvePath(this.navDocument.getBaseUrl(), href);
                        pageLabel = TextUtils2.toPageLabel(href);
                    }
                    NavigationDocument.NavigationList.NavigationPoint2 na = new NavigationDocument.NavigationList.NavigationPoint2();
                    // The entry's title comes from the element's epub:type and its label from its
                    // normalized text.
                    na.setTitle(getAttribute(span, "epub:type"));
                    na.setDepth(depth);
                    na.setLabel(label);
                    na.setPageNumber(this.currentEntries.size());
                    if (!TextUtils2.isEmpty(href)) {
                        na.setHref(href);
                        na.setPageLabel(pageLabel);
                    }
                    this.currentEntries.add(na);
                }
            }
            // Nested lists are followed only for the toc, so nested ol elements in other lists add
            // no entries.
            if ("toc".equals(this.currentSection.getLabel())) {
                List elems2 = getChildElements(elem, "ol");
                Iterator it3 = elems2.iterator();
                while (it3.hasNext()) {
                    Element el = (Element) it3.next();
                    parseList(el, depth + 1);
                }
            }
        }
    }

    /**
     * Returns direct element children whose names, lower-cased with the English locale so results
     * do not vary with the device language, match one of the names, in document order.
     */
    private List<Element> getChildElements(Node parent, String... elementNames) {
        List<Element> matchingElements = new ArrayList<>();
        NodeList childNodes = parent.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if ((node instanceof Element) && node.getNodeName() != null) {
                String nodeName = node.getNodeName().toLowerCase(Locale.ENGLISH);
                for (String str : elementNames) {
                    if (nodeName.equals(str)) {
                        matchingElements.add((Element) node);
                        break;
                    }
                }
            }
        }
        return matchingElements;
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser implementation.
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
