/*
 * Stand-in for the PDF engine (native renderer, not served): the engine's static switches. The
 * viewer sets them before the PDFView is inflated; PDFView reads USE_DEFAULT_LINK_ACTION.
 */
package udk.android.reader.env;

public class LibConfiguration {

    public static boolean USE_MEDIA_CONTROL_TOOLBAR = false;
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_OPTION = false;
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_TEXT_HIGHLIGHT = false;
    public static boolean USE_DEFAULT_LINK_ACTION = true;

    private LibConfiguration() {
    }
}
