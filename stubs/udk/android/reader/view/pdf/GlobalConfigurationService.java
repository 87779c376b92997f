/*
 * Stand-in for the PDF engine (native renderer, not served): the viewer settings shared by all
 * PDFViews. This stand-in uses the background colour and the link action switch; the rest are
 * kept but have no effect on its plain page drawing.
 */
package udk.android.reader.view.pdf;

public class GlobalConfigurationService {

    private static GlobalConfigurationService instance;

    boolean useDefaultTextFunctionCopy = true;
    boolean ebookMode;
    boolean smartNavigation;
    int defaultBackgroundColor24 = 0x808080;
    int fittingMode = 1;
    boolean advancedMultimediaHandle;
    boolean linkHighlight = true;
    boolean useDefaultLinkAction = true;
    int continuousScrollMode;

    public static synchronized GlobalConfigurationService getInstance() {
        if (instance == null) {
            instance = new GlobalConfigurationService();
        }
        return instance;
    }

    public void setUseDefaultTextFunctionCopy(boolean use) {
        useDefaultTextFunctionCopy = use;
    }

    public void setEbookMode(boolean ebookMode) {
        this.ebookMode = ebookMode;
    }

    public void setSmartNavigation(boolean smartNavigation) {
        this.smartNavigation = smartNavigation;
    }

    /** The colour around the page, as 0xRRGGBB. */
    public void setDefaultBackgroundColor24(int rgb) {
        defaultBackgroundColor24 = rgb & 0xFFFFFF;
    }

    public void setFittingMode(int mode) {
        fittingMode = mode;
    }

    public void enableAdvancedMultimediaHandle(boolean enable) {
        advancedMultimediaHandle = enable;
    }

    public void setLinkHighlight(boolean highlight) {
        linkHighlight = highlight;
    }

    public void setUseDefaultLinkAction(boolean use) {
        useDefaultLinkAction = use;
    }

    public void setContinuousScrollMode(int mode) {
        continuousScrollMode = mode;
    }
}
