/*
 * Stand-in for the Readium SDK (not served): NavigationTable, the root of a navigation tree
 * ("toc"). The source href is the NCX or nav document's href relative to the package document.
 */
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

    private final String type;
    private final String sourceHref;

    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        this.type = type;
        this.sourceHref = sourceHref != null ? sourceHref : "";
    }

    public String getType() {
        return type;
    }

    public String getSourceHref() {
        return sourceHref;
    }
}
