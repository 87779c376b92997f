package com.mitabex.epub.model;

import com.mitabex.epub.model.EpubCFI.EpubCFIException;
import com.mitabex.epub.model.attr.Dir;
import com.mitabex.epub.model.attr.IntPair;
import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.PageSpread;
import com.mitabex.epub.model.attr.RenditionFlow;
import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionOrientation;
import com.mitabex.epub.model.attr.RenditionSpread;
import com.mitabex.epub.model.attr.Version;

import common.core.util.TextUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One parsed OPF package document (a rootfile of the container): metadata, manifest, spine,
 * bindings and its navigation document. Paths are book paths from the container root.
 */
public class PackageDocument {

    private final String fullPath;
    private Version version = Version.getDefault();
    private String uniqueIdentifier;
    private String prefix;
    private String xmlLang;
    private Dir dir = Dir.getDefault();
    private String id;
    private int index;
    private String mediaType;
    private long dbId = -1;
    private long epubDbId = -1;

    private final Metadata metadata = new Metadata();
    private final Manifest manifest = new Manifest();
    private final Spine spine = new Spine();
    private Bindings bindings;
    private final NavigationDocument navigationDocument = new NavigationDocument();

    public PackageDocument(String fullPath) {
        this.fullPath = fullPath;
    }

    /** The OPF file's path, e.g. "OEBPS/content.opf". */
    public String getFullPath() {
        return fullPath;
    }

    /** The folder of the OPF file with its trailing "/", e.g. "OEBPS/"; "" at the root. */
    public String getBasePath() {
        return fullPath == null ? "" : fullPath.substring(0, fullPath.lastIndexOf('/') + 1);
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = Version.fromString(version);
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getXmlLang() {
        return xmlLang;
    }

    public void setXmlLang(String xmlLang) {
        this.xmlLang = xmlLang;
    }

    public Dir getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = Dir.fromString(dir);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getEpubDbId() {
        return epubDbId;
    }

    public void setEpubDbId(long epubDbId) {
        this.epubDbId = epubDbId;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public Spine getSpine() {
        return spine;
    }

    /** Null unless the package has a 'bindings' element. */
    public Bindings getBindings() {
        return bindings;
    }

    public void setBindings(Bindings bindings) {
        this.bindings = bindings;
    }

    public NavigationDocument getNavigationDocument() {
        return navigationDocument;
    }

    /** The 'metadata' element: DCMES elements by name and 'meta' elements by property. */
    public static class Metadata {

        private final MultiMap<DcmesElement.Name, DcmesElement> dcmesElements = new MultiMap<DcmesElement.Name, DcmesElement>();
        private final MultiMap<String, Meta> metaEntries = new MultiMap<String, Meta>();

        public MultiMap<DcmesElement.Name, DcmesElement> getDcmesElements() {
            return dcmesElements;
        }

        public MultiMap<String, Meta> getMetaEntries() {
            return metaEntries;
        }

        /** A Dublin Core element (dc:title, dc:identifier ...). */
        public static class DcmesElement {

            public enum Name {
                CONTRIBUTOR("contributor"), COVERAGE("coverage"), CREATOR("creator"), DATE("date"),
                DESCRIPTION("description"), FORMAT("format"), IDENTIFIER("identifier"), LANGUAGE("language"),
                PUBLISHER("publisher"), RELATION("relation"), RIGHTS("rights"), SOURCE("source"),
                SUBJECT("subject"), TITLE("title"), TYPE("type");

                private final String value;

                Name(String value) {
                    this.value = value;
                }

                public String getValue() {
                    return value;
                }

                /** The element of a local name, or null when it is not a DCMES name. */
                public static Name fromValue(String value) {
                    for (Name name : values()) {
                        if (name.value.equals(value)) {
                            return name;
                        }
                    }
                    return null;
                }
            }

            private final Name name;
            private String id;
            private String xmlLang;
            private Dir dir = Dir.getDefault();
            private String value;
            private int index;

            public DcmesElement(String name) {
                this.name = Name.fromValue(name);
            }

            /** Null when the element's name is not a DCMES name. */
            public Name getName() {
                return name;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getXmlLang() {
                return xmlLang;
            }

            public void setXmlLang(String xmlLang) {
                this.xmlLang = xmlLang;
            }

            public Dir getDir() {
                return dir;
            }

            public void setDir(String dir) {
                this.dir = Dir.fromString(dir);
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }

        /** A 'meta' element: property (or EPUB 2 name) and value. */
        public static class Meta {

            private final String property;
            private String value;
            private String refines;
            private String id;
            private String scheme;

            public Meta(String property) {
                this.property = property;
            }

            public String getProperty() {
                return property;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getRefines() {
                return refines;
            }

            public void setRefines(String refines) {
                this.refines = refines;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getScheme() {
                return scheme;
            }

            public void setScheme(String scheme) {
                this.scheme = scheme;
            }
        }
    }

    /** The 'manifest' element: its items by id, in document order. */
    public static class Manifest {

        private String id;
        private final Map<String, ManifestItem2> items = new LinkedHashMap<String, ManifestItem2>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Map<String, ManifestItem2> getItems() {
            return items;
        }

        /** A manifest 'item'. Its href is the resolved book path, e.g. "OEBPS/Text/ch1.xhtml". */
        public static class ManifestItem2 {

            private final String id;
            private final String href;
            private final String mediaType;
            private String fallback;
            private String mediaOverlay;
            private String fileName;
            private int index;
            private EpubCFI cfi;
            private String encodedHref;
            private int properties;
            private String[] fragments;
            private String resolvedUrl;

            public ManifestItem2(String id, String href, String mediaType) {
                this.id = id;
                this.href = href;
                this.mediaType = mediaType;
            }

            public String getId() {
                return id;
            }

            public String getHref() {
                return href;
            }

            public String getMediaType() {
                return mediaType;
            }

            /** The href decoded to the resource's path in the container, as it is requested. */
            public String getPath() {
                if (href == null) {
                    return null;
                }
                try {
                    return URLDecoder.decode(href.replace("+", "%2B"), "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return href;
                }
            }

            /** The file name, URL-encoded, as a page served at the item's own URL refers to it. */
            public String getSourcePath() {
                return TextUtils2.toPageLabel(TextUtils2.getFileName(getPath()));
            }

            public String getFallback() {
                return fallback;
            }

            public void setFallback(String fallback) {
                this.fallback = fallback;
            }

            public String getMediaOverlay() {
                return mediaOverlay;
            }

            public void setMediaOverlay(String mediaOverlay) {
                this.mediaOverlay = mediaOverlay;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public EpubCFI getCfi() {
                return cfi;
            }

            /** Parses the CFI; an unparsable one leaves the item without a CFI. */
            public void setCfi(String cfi) {
                this.cfi = parseCfi(cfi);
            }

            public String getEncodedHref() {
                return encodedHref;
            }

            public void setEncodedHref(String encodedHref) {
                this.encodedHref = encodedHref;
            }

            /** Bit flags of the 'properties' tokens (cover-image 1, mathml 2, nav 4 ...). */
            public int getProperties() {
                return properties;
            }

            public void setProperties(int properties) {
                this.properties = properties;
            }

            /** The element ids that the item's media overlay reads, or null. */
            public String[] getFragments() {
                return fragments;
            }

            /** Takes the ids comma-joined; null or "" leaves none. */
            public void setFragments(String fragments) {
                this.fragments = TextUtils2.isEmpty(fragments) ? null : fragments.split(",");
            }

            public String getResolvedUrl() {
                return resolvedUrl;
            }

            public void setResolvedUrl(String resolvedUrl) {
                this.resolvedUrl = resolvedUrl;
            }
        }
    }

    /** The 'spine' element: the reading order. */
    public static class Spine {

        private String id;
        private String toc;
        private PageProgressionDirection pageProgressionDirection = PageProgressionDirection.getDefault();
        /** Items added here belong to this spine (see SpineItem2.matchesDirection). */
        private final List<SpineItem2> items = new ArrayList<SpineItem2>() {
            @Override
            public boolean add(SpineItem2 item) {
                item.spine = Spine.this;
                return super.add(item);
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /** The manifest id of the NCX named by the 'toc' attribute. */
        public String getToc() {
            return toc;
        }

        public void setToc(String toc) {
            this.toc = toc;
        }

        public PageProgressionDirection getPageProgressionDirection() {
            return pageProgressionDirection;
        }

        public void setPageProgressionDirection(String pageProgressionDirection) {
            this.pageProgressionDirection = PageProgressionDirection.fromString(pageProgressionDirection);
        }

        public List<SpineItem2> getItems() {
            return items;
        }

        /**
         * An 'itemref' with its rendition properties and what the reader works out for it (page
         * count, offset in the book, spread).
         */
        public static class SpineItem2 {

            private final String idref;
            private String id;
            private int index;
            private EpubCFI cfi;
            private boolean linear = true;
            private RenditionLayout layout = RenditionLayout.getDefault();
            private RenditionOrientation orientation = RenditionOrientation.getDefault();
            private RenditionSpread spread = RenditionSpread.getDefault();
            private RenditionFlow flow = RenditionFlow.getDefault();
            private PageSpread pageSpread = PageSpread.getDefault();
            private IntPair viewport = new IntPair();
            private Manifest.ManifestItem2 manifestItem;
            private long dbId = -1;
            private long epubDbId = -1;
            private int pageCount = -1;
            private int offset;
            private int spreadIndex;
            private int pageState;
            private boolean spreadEnabled;
            private Spine spine;

            public SpineItem2(String idref) {
                this.idref = idref;
            }

            public String getIdref() {
                return idref;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public EpubCFI getCfi() {
                return cfi;
            }

            /** Parses the CFI; an unparsable one leaves the item without a CFI. */
            public void setCfi(String cfi) {
                this.cfi = parseCfi(cfi);
            }

            public boolean isLinear() {
                return linear;
            }

            public void setLinear(boolean linear) {
                this.linear = linear;
            }

            public RenditionLayout getRenditionLayout() {
                return layout;
            }

            public void setRenditionLayout(RenditionLayout layout) {
                this.layout = layout;
            }

            /** An 'itemref' property or stored value such as "pre-paginated". */
            public void setRenditionLayout(String layout) {
                this.layout = RenditionLayout.fromString(layout);
            }

            public RenditionOrientation getRenditionOrientation() {
                return orientation;
            }

            public void setRenditionOrientation(RenditionOrientation orientation) {
                this.orientation = orientation;
            }

            public void setRenditionOrientation(String orientation) {
                this.orientation = RenditionOrientation.fromString(orientation);
            }

            public RenditionSpread getRenditionSpread() {
                return spread;
            }

            public void setRenditionSpread(RenditionSpread spread) {
                this.spread = spread;
            }

            public void setRenditionSpread(String spread) {
                this.spread = RenditionSpread.fromString(spread);
            }

            public RenditionFlow getRenditionFlow() {
                return flow;
            }

            public void setRenditionFlow(RenditionFlow flow) {
                this.flow = flow;
            }

            public void setRenditionFlow(String flow) {
                this.flow = RenditionFlow.fromString(flow);
            }

            public PageSpread getPageSpread() {
                return pageSpread;
            }

            public void setPageSpread(PageSpread pageSpread) {
                this.pageSpread = pageSpread;
            }

            /** "page-spread-left", "page-spread-right" or "rendition:page-spread-center". */
            public void setPageSpread(String pageSpread) {
                this.pageSpread = PageSpread.fromString(pageSpread);
            }

            /** Takes the pair as it is; items without their own viewport may share one. */
            public void setViewport(IntPair viewport) {
                this.viewport = viewport;
            }

            /** The page's own size in CSS pixels (viewport of a fixed-layout page). */
            public void setSize(int width, int height) {
                IntPair size = new IntPair();
                size.first = width;
                size.second = height;
                this.viewport = size;
            }

            public int getViewportWidth() {
                return viewport.first;
            }

            public int getViewportHeight() {
                return viewport.second;
            }

            public Manifest.ManifestItem2 getManifestItem() {
                return manifestItem;
            }

            public void setManifestItem(Manifest.ManifestItem2 manifestItem) {
                this.manifestItem = manifestItem;
            }

            public long getDbId() {
                return dbId;
            }

            public void setDbId(long dbId) {
                this.dbId = dbId;
            }

            public void setEpubDbId(long epubDbId) {
                this.epubDbId = epubDbId;
            }

            /** The number of pages, or a negative marker while it is unknown (-1 unset). */
            public int getPageCount() {
                return pageCount;
            }

            public void setPageCount(int pageCount) {
                this.pageCount = pageCount;
            }

            /** The number of pages before this item in the book. */
            public int getOffset() {
                return offset;
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }

            public int getSpreadIndex() {
                return spreadIndex;
            }

            public void setSpreadIndex(int spreadIndex) {
                this.spreadIndex = spreadIndex;
            }

            /** The thumbnail state of the page (1 = a snapshot was written). */
            public int getPageState() {
                return pageState;
            }

            public void setPageState(int pageState) {
                this.pageState = pageState;
            }

            public boolean isPrePaginated() {
                return layout == RenditionLayout.PRE_PAGINATED;
            }

            public boolean isReflowable() {
                return layout == RenditionLayout.REFLOWABLE;
            }

            public boolean isCentered() {
                return pageSpread == PageSpread.CENTER;
            }

            /** True once the page count is known. */
            public boolean isReady() {
                return pageCount >= 0;
            }

            /** True when the item has a manifest item to serve. */
            public boolean isValid() {
                return manifestItem != null;
            }

            /** True when the item is a page a web view can show: XHTML, HTML, SVG or an image. */
            public boolean isLoadable() {
                if (manifestItem == null || manifestItem.getMediaType() == null) {
                    return false;
                }
                String type = manifestItem.getMediaType().toLowerCase(Locale.ENGLISH);
                return type.contains("html") || type.startsWith("image/");
            }

            /**
             * Works out whether the item is shown in a two-page spread for a display orientation
             * (Configuration.ORIENTATION_*). The item's own rendition:spread wins; "auto" takes
             * the reader's setting for its kind of layout.
             */
            public void updateSpread(int orientation, RenditionSpread readerSpread) {
                RenditionSpread effective = spread == RenditionSpread.AUTO ? readerSpread : spread;
                spreadEnabled = effective != null && effective.isAllowedFor(orientation);
            }

            /**
             * True when the item can be laid out in a reading direction: its spine's
             * page-progression-direction is that direction or "default".
             */
            public boolean matchesDirection(PageProgressionDirection direction) {
                PageProgressionDirection own = spine == null ? PageProgressionDirection.DEFAULT : spine.getPageProgressionDirection();
                return own == PageProgressionDirection.DEFAULT || own == direction;
            }

            /** The result of the last updateSpread. */
            public boolean isSpreadEnabled() {
                return spreadEnabled;
            }
        }
    }

    /** The EPUB 3 'bindings' element: a handler (manifest id) per foreign media type. */
    public static class Bindings {

        private final Map<String, BindingEntry> entries = new LinkedHashMap<String, BindingEntry>();

        /** The bindings by media type. */
        public Map<String, BindingEntry> getEntries() {
            return entries;
        }

        public static class BindingEntry {

            private final String mediaType;
            private final String handler;

            public BindingEntry(String mediaType, String handler) {
                this.mediaType = mediaType;
                this.handler = handler;
            }

            public String getMediaType() {
                return mediaType;
            }

            /** The manifest id of the handler page. */
            public String getHandler() {
                return handler;
            }
        }
    }

    private static EpubCFI parseCfi(String cfi) {
        if (TextUtils2.isEmpty(cfi)) {
            return null;
        }
        try {
            return new EpubCFI(cfi);
        } catch (EpubCFIException e) {
            return null;
        }
    }
}
