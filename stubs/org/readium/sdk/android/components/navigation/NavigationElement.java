/*
 * Stand-in for the Readium SDK (not served): NavigationElement, a titled node of a navigation
 * tree (table of contents) with its children in document order.
 */
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        this.title = title != null ? title : "";
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }

    public void appendChild(NavigationElement child) {
        children.add(child);
    }
}
