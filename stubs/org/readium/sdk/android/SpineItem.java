/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.SpineItem, one <itemref> of
 * the package document's spine, with its manifest item and rendition properties.
 */
package org.readium.sdk.android;

public class SpineItem {

    private final String idRef;
    private final ManifestItem item;
    private final boolean linear;
    private final String properties;

    SpineItem(String idRef, ManifestItem item, boolean linear, String properties) {
        this.idRef = idRef;
        this.item = item;
        this.linear = linear;
        this.properties = properties;
    }

    public String getIdRef() {
        return idRef;
    }

    public String getHref() {
        return item.getHref();
    }

    public String getMediaType() {
        return item.getMediaType();
    }

    public boolean isLinear() {
        return linear;
    }

    /** "left", "right", "center" or "" from the page-spread-* properties. */
    public String getPageSpread() {
        return propertyValue("page-spread-");
    }

    /** The item's own rendition:layout override, or "". */
    public String getRenditionLayout() {
        return propertyValue("rendition:layout-");
    }

    String getRenditionSpread() {
        return propertyValue("rendition:spread-");
    }

    String getRenditionFlow() {
        return propertyValue("rendition:flow-");
    }

    String getRenditionOrientation() {
        return propertyValue("rendition:orientation-");
    }

    /** True when this item (or, without an override, the whole package) is pre-paginated. */
    public boolean isFixedLayout(Package pkg) {
        String layout = getRenditionLayout();
        if (layout.isEmpty() && pkg != null) {
            layout = pkg.getRenditionLayout();
        }
        return "pre-paginated".equals(layout);
    }

    private String propertyValue(String prefix) {
        for (String token : properties.trim().split("\\s+")) {
            if (token.startsWith(prefix)) {
                return token.substring(prefix.length());
            }
            if (prefix.startsWith("page-spread-") && token.startsWith("rendition:" + prefix)) {
                return token.substring(prefix.length() + "rendition:".length());
            }
        }
        return "";
    }
}
