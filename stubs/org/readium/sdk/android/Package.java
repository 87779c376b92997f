/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.Package, the package
 * document (OPF) of an EPUB: metadata, manifest, spine, rendition properties, the table of
 * contents (EPUB 3 nav document, else EPUB 2 NCX), resource streams from the zip, and the JSON
 * package description handed to the reader page.
 */
package org.readium.sdk.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.util.ResourceInputStream;
import org.w3c.dom.Element;

public class Package {

    private static final String OPS_NS = "http://www.idpf.org/2007/ops";

    private final ZipFile zip;
    private final String folder;
    private String title = "";
    private String fullTitle = "";
    private String identifier = "";
    private String language = "";
    private String renditionLayout = "";
    private String renditionSpread = "";
    private String renditionOrientation = "";
    private String renditionFlow = "";
    private String pageProgressionDirection = "default";
    private String ncxId = "";
    private final Map<String, ManifestItem> manifestById = new LinkedHashMap<String, ManifestItem>();
    private final Map<String, ManifestItem> manifestByPath = new HashMap<String, ManifestItem>();
    private final List<SpineItem> spineItems = new ArrayList<SpineItem>();
    private NavigationTable tableOfContents;
    private String rootUrl;
    private String rootUrlMO;

    Package(ZipFile zip, String opfPath) throws IOException {
        this.zip = zip;
        this.folder = EpubXml.folderOf(opfPath);
        Element root = EpubXml.parse(zip, opfPath).getDocumentElement();
        readMetadata(root, EpubXml.firstChild(root, "metadata"));
        for (Element item : EpubXml.children(EpubXml.firstChild(root, "manifest"), "item")) {
            String href = item.getAttribute("href");
            if (href.isEmpty()) {
                continue;
            }
            String path = EpubXml.resolve(folder, href);
            ManifestItem manifestItem = new ManifestItem(item.getAttribute("id"), href,
                    item.getAttribute("media-type"), item.getAttribute("properties"), path);
            manifestById.put(manifestItem.getId(), manifestItem);
            manifestByPath.put(path, manifestItem);
        }
        Element spine = EpubXml.firstChild(root, "spine");
        if (spine != null) {
            String direction = spine.getAttribute("page-progression-direction").trim();
            if (!direction.isEmpty()) {
                pageProgressionDirection = direction;
            }
            ncxId = spine.getAttribute("toc");
        }
        for (Element itemref : EpubXml.children(spine, "itemref")) {
            ManifestItem item = manifestById.get(itemref.getAttribute("idref"));
            if (item != null) {
                boolean linear = !"no".equals(itemref.getAttribute("linear").trim());
                spineItems.add(new SpineItem(item.getId(), item, linear, itemref.getAttribute("properties")));
            }
        }
    }

    private void readMetadata(Element root, Element metadata) {
        // refines="#id" meta: which dc:title is the main title, a subtitle, the expanded title
        Map<String, String> titleTypes = new HashMap<String, String>();
        for (Element meta : EpubXml.descendants(metadata, "meta")) {
            String property = meta.getAttribute("property");
            String refines = meta.getAttribute("refines");
            String value = EpubXml.text(meta);
            if (refines.startsWith("#")) {
                if (property.equals("title-type")) {
                    titleTypes.put(refines.substring(1), value);
                }
            } else if (property.equals("rendition:layout")) {
                renditionLayout = value;
            } else if (property.equals("rendition:spread")) {
                renditionSpread = value;
            } else if (property.equals("rendition:orientation")) {
                renditionOrientation = value;
            } else if (property.equals("rendition:flow")) {
                renditionFlow = value;
            }
        }
        String mainTitle = null;
        String expanded = null;
        StringBuilder joined = new StringBuilder();
        for (Element dcTitle : EpubXml.descendants(metadata, "title")) {
            String value = EpubXml.text(dcTitle);
            String type = titleTypes.get(dcTitle.getAttribute("id"));
            if ("expanded".equals(type)) {
                expanded = value;
                continue;
            }
            if (mainTitle == null || "main".equals(type)) {
                mainTitle = value;
            }
            if (value.length() > 0 && (type == null || "main".equals(type) || "subtitle".equals(type))) {
                joined.append(joined.length() > 0 ? ": " : "").append(value);
            }
        }
        title = mainTitle != null ? mainTitle : "";
        fullTitle = expanded != null ? expanded : (joined.length() > 0 ? joined.toString() : title);

        String uniqueId = root.getAttribute("unique-identifier");
        for (Element dcIdentifier : EpubXml.descendants(metadata, "identifier")) {
            if (identifier.isEmpty() || dcIdentifier.getAttribute("id").equals(uniqueId)) {
                identifier = EpubXml.text(dcIdentifier);
            }
        }
        List<Element> languages = EpubXml.descendants(metadata, "language");
        language = languages.isEmpty() ? "" : EpubXml.text(languages.get(0));
    }

    public void setRootUrls(String rootUrl, String rootUrlMO) {
        this.rootUrl = rootUrl;
        this.rootUrlMO = rootUrlMO;
    }

    public String getTitle() {
        return title;
    }

    public String getFullTitle() {
        return fullTitle;
    }

    /** The package document's folder inside the zip, e.g. "OEBPS/"; "/" when it is at the top. */
    public String getBasePath() {
        return folder.isEmpty() ? "/" : folder;
    }

    /** "ltr", "rtl" or "default". */
    public String getPageProgressionDirection() {
        return pageProgressionDirection;
    }

    /** The package's rendition:layout ("reflowable", "pre-paginated") or "". */
    String getRenditionLayout() {
        return renditionLayout;
    }

    public List<SpineItem> getSpineItems() {
        return spineItems;
    }

    public SpineItem getSpineItem(String idref) {
        for (SpineItem item : spineItems) {
            if (item.getIdRef().equals(idref)) {
                return item;
            }
        }
        return null;
    }

    /** The manifest item at an href relative to the package document, or null. */
    public ManifestItem getManifestItem(String relativeHref) {
        if (relativeHref == null) {
            return null;
        }
        return manifestByPath.get(EpubXml.resolve(folder, relativeHref));
    }

    /**
     * A stream over the resource at a path relative to the package document (a path naming the
     * zip entry from the top also works); null when the EPUB has no such file. Every stream can
     * read both sequentially and by range, whatever isRange says.
     */
    public ResourceInputStream getInputStream(String relativePath, boolean isRange) {
        ZipEntry entry = zip.getEntry(EpubXml.resolve(folder, relativePath));
        if (entry == null || entry.isDirectory()) {
            entry = zip.getEntry(EpubXml.resolve("", relativePath));
        }
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        return new ResourceInputStream(zip, entry);
    }

    public synchronized NavigationTable getTableOfContents() {
        if (tableOfContents == null) {
            tableOfContents = readNavDocument();
            if (tableOfContents == null) {
                tableOfContents = readNcx();
            }
            if (tableOfContents == null) {
                tableOfContents = new NavigationTable("", "");
            }
        }
        return tableOfContents;
    }

    /** EPUB 3: the manifest item with the "nav" property, its <nav epub:type="toc">. */
    private NavigationTable readNavDocument() {
        for (ManifestItem item : manifestById.values()) {
            if (!item.hasProperty("nav")) {
                continue;
            }
            try {
                Element html = EpubXml.parse(zip, item.getPath()).getDocumentElement();
                for (Element nav : EpubXml.descendants(html, "nav")) {
                    String type = nav.getAttributeNS(OPS_NS, "type");
                    if (type.isEmpty()) {
                        type = nav.getAttribute("epub:type");
                    }
                    if (!EpubXml.hasToken(type, "toc")) {
                        continue;
                    }
                    String heading = "";
                    for (int level = 1; level <= 6 && heading.isEmpty(); level++) {
                        heading = EpubXml.text(EpubXml.firstChild(nav, "h" + level));
                    }
                    NavigationTable table = new NavigationTable(heading, item.getHref());
                    readNavList(EpubXml.firstChild(nav, "ol"), table);
                    return table;
                }
            } catch (IOException e) {
                System.err.println("Package: nav document unreadable, " + e);
            }
        }
        return null;
    }

    private void readNavList(Element ol, NavigationElement parent) {
        for (Element li : EpubXml.children(ol, "li")) {
            Element link = EpubXml.firstChild(li, "a");
            Element label = link != null ? link : EpubXml.firstChild(li, "span");
            String text = EpubXml.text(label);
            if (text.isEmpty() && label != null) {
                text = label.getAttribute("title");
            }
            NavigationPoint point = new NavigationPoint(text, link != null ? link.getAttribute("href") : "");
            parent.appendChild(point);
            readNavList(EpubXml.firstChild(li, "ol"), point);
        }
    }

    /** EPUB 2: the NCX named by spine@toc, else the first NCX in the manifest. */
    private NavigationTable readNcx() {
        ManifestItem ncx = manifestById.get(ncxId);
        if (ncx == null) {
            for (ManifestItem item : manifestById.values()) {
                if (item.getMediaType().equals("application/x-dtbncx+xml")) {
                    ncx = item;
                    break;
                }
            }
        }
        if (ncx == null) {
            return null;
        }
        try {
            Element root = EpubXml.parse(zip, ncx.getPath()).getDocumentElement();
            String heading = EpubXml.text(EpubXml.firstChild(EpubXml.firstChild(root, "docTitle"), "text"));
            NavigationTable table = new NavigationTable(heading, ncx.getHref());
            readNavPoints(EpubXml.firstChild(root, "navMap"), table);
            return table;
        } catch (IOException e) {
            System.err.println("Package: NCX unreadable, " + e);
            return null;
        }
    }

    private void readNavPoints(Element parent, NavigationElement target) {
        for (Element navPoint : EpubXml.children(parent, "navPoint")) {
            String text = EpubXml.text(EpubXml.firstChild(EpubXml.firstChild(navPoint, "navLabel"), "text"));
            Element content = EpubXml.firstChild(navPoint, "content");
            NavigationPoint point = new NavigationPoint(text, content != null ? content.getAttribute("src") : "");
            target.appendChild(point);
            readNavPoints(navPoint, point);
        }
    }

    /**
     * The package description for the reader page: rootUrl, rendition_* of the package,
     * spine {direction, items[{href, idref, media_type, linear, page_spread, rendition_*}]},
     * an empty media_overlay, and metadata {title, identifier, language}.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("rootUrl", rootUrl != null ? rootUrl : "");
            if (rootUrlMO != null) {
                json.put("rootUrlMO", rootUrlMO);
            }
            json.put("rendition_layout", renditionLayout);
            json.put("rendition_spread", renditionSpread);
            json.put("rendition_orientation", renditionOrientation);
            json.put("rendition_flow", renditionFlow);

            JSONArray items = new JSONArray();
            for (SpineItem item : spineItems) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("href", item.getHref());
                itemJson.put("idref", item.getIdRef());
                itemJson.put("media_type", item.getMediaType());
                itemJson.put("linear", item.isLinear() ? "yes" : "no");
                itemJson.put("page_spread", item.getPageSpread());
                itemJson.put("rendition_layout", item.getRenditionLayout());
                itemJson.put("rendition_spread", item.getRenditionSpread());
                itemJson.put("rendition_orientation", item.getRenditionOrientation());
                itemJson.put("rendition_flow", item.getRenditionFlow());
                itemJson.put("media_overlay_id", "");
                items.put(itemJson);
            }
            JSONObject spine = new JSONObject();
            spine.put("direction", pageProgressionDirection);
            spine.put("items", items);
            json.put("spine", spine);

            // Media overlays are not read here, so every book gets no SMIL models and a zero
            // duration. The Readium SDK instead fills this object from the package's SMIL media
            // overlays.
            JSONObject mediaOverlay = new JSONObject();
            mediaOverlay.put("smil_models", new JSONArray());
            mediaOverlay.put("duration", 0);
            mediaOverlay.put("narrator", "");
            mediaOverlay.put("activeClass", "");
            mediaOverlay.put("playbackActiveClass", "");
            mediaOverlay.put("escapables", new JSONArray());
            mediaOverlay.put("skippables", new JSONArray());
            json.put("media_overlay", mediaOverlay);

            JSONObject metadata = new JSONObject();
            metadata.put("title", title);
            metadata.put("identifier", identifier);
            metadata.put("language", language);
            json.put("metadata", metadata);
        } catch (JSONException e) {
            // only non-null names and finite numbers are put
            throw new IllegalStateException(e);
        }
        return json;
    }
}
