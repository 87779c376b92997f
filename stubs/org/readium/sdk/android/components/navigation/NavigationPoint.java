/*
 * Stand-in for the Readium SDK (not served): NavigationPoint, one entry of a navigation tree.
 * The content is the target href as written in the NCX or nav document (relative to it).
 */
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content != null ? content : "";
    }

    public String getContent() {
        return content;
    }
}
