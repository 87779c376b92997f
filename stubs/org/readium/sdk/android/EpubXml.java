/*
 * Stand-in for the Readium SDK (not served): helpers of the plain-Java replacement (no SDK
 * counterpart). Parses XML entries of the EPUB zip with DOM (namespace-aware, external DTDs never
 * fetched) and resolves hrefs to zip entry names.
 */
package org.readium.sdk.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class EpubXml {

    private EpubXml() {
    }

    static Document parse(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName + " is not in the EPUB");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // not every parser knows the feature; the entity resolver below covers it
        }
        InputStream in = zip.getInputStream(entry);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(entryName + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && localName(n).equals(name)) {
                    result.add((Element) n);
                }
            }
        }
        return result;
    }

    static Element firstChild(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Elements named name below parent, in document order. */
    static List<Element> descendants(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent != null) {
            collect(parent, name, result);
        }
        return result;
    }

    private static void collect(Element parent, String name, List<Element> result) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (localName(n).equals(name)) {
                    result.add((Element) n);
                }
                collect((Element) n, name, result);
            }
        }
    }

    /** Text content with runs of white space collapsed; "" for null. */
    static String text(Element element) {
        if (element == null) {
            return "";
        }
        return element.getTextContent().replaceAll("\\s+", " ").trim();
    }

    static boolean hasToken(String list, String token) {
        for (String t : list.trim().split("\\s+")) {
            if (t.equals(token)) {
                return true;
            }
        }
        return false;
    }

    /** The folder part of a zip entry name, with its trailing '/', or "". */
    static String folderOf(String entryName) {
        return entryName.substring(0, entryName.lastIndexOf('/') + 1);
    }

    /**
     * The zip entry name an href points at, seen from folder (a folder part as folderOf gives).
     * Drops the query and fragment, percent-decodes, and folds "." and "..".
     */
    static String resolve(String folder, String href) {
        String path = href;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        try {
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep it as written
        }
        if (!path.startsWith("/")) {
            path = folder + path;
        }
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
