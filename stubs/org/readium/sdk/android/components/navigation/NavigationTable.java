/*
 * Stand-in for the Readium SDK (not served): NavigationTable, the root of a navigation tree
 * ("toc"). The source href is the NCX or nav document's href relative to the package document.
 */
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

    private final String sourceHref;

    public NavigationTable(String title, String sourceHref) {
        super(title);
        this.sourceHref = sourceHref != null ? sourceHref : "";
    }

    public String getSourceHref() {
        return sourceHref;
    }
}
