/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.EPub3, the entry point that
 * opens and closes EPUB containers. Plain Java over java.util.zip, no native engine.
 */
package org.readium.sdk.android;

import java.io.IOException;

public final class EPub3 {

    private EPub3() {
    }

    /** Opens the EPUB file at path; null when it is not a readable EPUB. */
    public static Container openBook(String path) {
        try {
            return new Container(path);
        } catch (IOException e) {
            System.err.println("EPub3.openBook failed for " + path + ": " + e);
            return null;
        }
    }

    public static void closeBook(Container container) {
        if (container != null) {
            container.close();
        }
    }
}
