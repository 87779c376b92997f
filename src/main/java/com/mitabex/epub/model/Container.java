package com.mitabex.epub.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.mitabex.epub.model.attr.RenditionLayout;
import com.mitabex.epub.model.attr.RenditionSpread;

/**
 * The OCF container of an EPUB file: META-INF/container.xml (the rootfiles), the optional
 * META-INF/encryption.xml (obfuscated fonts) and the optional display-options file.
 */
public class Container {

    private ContainerDocument containerDocument = new ContainerDocument();
    private DefaultRendition defaultRendition;
    private EncryptedData encryptedData;

    public ContainerDocument getContainerDocument() {
        return containerDocument;
    }

    /** Null unless a display-options file was read. */
    public DefaultRendition getDefaultRendition() {
        return defaultRendition;
    }

    public void setDisplayOptions(DefaultRendition defaultRendition) {
        this.defaultRendition = defaultRendition;
    }

    /** Null unless the container has an encryption file. */
    public EncryptedData getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(EncryptedData encryptedData) {
        this.encryptedData = encryptedData;
    }

    /** META-INF/container.xml. */
    public static class ContainerDocument {
        public static final String CONTAINER_PATH = "META-INF/container.xml";

        private List<Rootfile> rootfiles = new ArrayList<Rootfile>();

        public List<Rootfile> getRootfiles() {
            return rootfiles;
        }

        /** One package document named by container.xml, by its path from the container root. */
        public static class Rootfile {
            public static final String MEDIA_TYPE = "application/oebps-package+xml";

            private String fullPath;
            private int index;

            public Rootfile(String fullPath) {
                this.fullPath = fullPath;
            }

            public String getFullPath() {
                return fullPath;
            }

            public String getMediaType() {
                return MEDIA_TYPE;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }
    }

    /** The book-wide rendition defaults of the display-options file. */
    public static class DefaultRendition {
        public static final String DISPLAY_OPTIONS_PATH = "META-INF/com.apple.ibooks.display-options.xml";

        private RenditionLayout layout = RenditionLayout.getDefault();
        private RenditionSpread spread = RenditionSpread.getDefault();

        public RenditionLayout getLayout() {
            return layout;
        }

        public void setLayout(RenditionLayout layout) {
            this.layout = layout;
        }

        public RenditionSpread getSpread() {
            return spread;
        }

        public void setSpread(RenditionSpread spread) {
            this.spread = spread;
        }
    }

    /** META-INF/encryption.xml: the resources obfuscated with the IDPF font algorithm. */
    public static class EncryptedData {
        public static final String ENCRYPTION_PATH = "META-INF/encryption.xml";

        private List<EncryptedEntry> entries = new ArrayList<EncryptedEntry>();

        public List<EncryptedEntry> getEntries() {
            return entries;
        }

        public static class EncryptedEntry {
            private String cipherReference;

            /** The CipherReference URI, relative to the container root. */
            public EncryptedEntry(String uri) {
                this.cipherReference = uri;
            }

            public String getCipherReference() {
                return cipherReference;
            }

            /** The URI decoded to a book path, as resources are requested. */
            public String getPath() {
                try {
                    return URLDecoder.decode(cipherReference.replace("+", "%2B"), "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return cipherReference;
                }
            }
        }
    }
}
