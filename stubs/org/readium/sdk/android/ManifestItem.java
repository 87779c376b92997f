/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.ManifestItem, one <item> of
 * the package document's manifest. The media type is interned: callers compare it with == against
 * literals such as "text/html".
 */
package org.readium.sdk.android;

import java.util.Locale;

public class ManifestItem {

    private final String id;
    private final String href;
    private final String mediaType;
    private final String properties;
    private final String path;

    ManifestItem(String id, String href, String mediaType, String properties, String path) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType.trim().toLowerCase(Locale.ROOT).intern();
        this.properties = properties;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    /** The href as written in the package document (relative to its folder). */
    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    /** The zip entry name. */
    String getPath() {
        return path;
    }

    boolean hasProperty(String name) {
        return EpubXml.hasToken(properties, name);
    }
}
