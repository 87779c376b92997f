/*
 * Builds EPUB reader settings from the application and a book. The constructor fills inherited
 * EpubSettings fields with fixed behavior values, installs a padding provider, copies the book's
 * font settings into border, and selects the theme saved in preferences. The eight theme objects
 * are inner-class instances bound to this object, and they read its context and colorResolver each
 * time a color is requested.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mitabex.epub.EpubSettings;
import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

public class ViewerSettings2 extends EpubSettings {

    /**
     * Field initializers run before the constructor body, so these themes exist while context and
     * colorResolver are still null, and theme constructors must not read them.
     */
    private final ViewerThemeBase theme0 = new ViewerTheme0(this);
    private final ViewerThemeBase theme1 = new ViewerTheme1(this);
    private final ViewerThemeBase theme2 = new ViewerTheme2(this);
    private final ViewerThemeBase theme3 = new ViewerTheme3(this);
    private final ViewerThemeBase theme4 = new ViewerTheme4(this);
    private final ViewerThemeBase theme5 = new ViewerTheme5(this);
    private final ViewerThemeBase theme6 = new ViewerTheme6(this);
    private final ViewerThemeBase theme7 = new ViewerTheme7(this);

    private BaseApplication application;
    Context context;
    /**
     * Package-private because the themes and PaddingSettingsProvider resolve colors and dimensions
     * through it.
     */
    BaseApplication.ResourceHelper colorResolver;

    private AppPreferences preferences;

    public ViewerSettings2(BaseApplication application, BookInfo bookInfo) {

        this.application = application;
        this.colorResolver = application.getResourceHelper();
        this.context = application.getApplicationContext();

        smoothScroll = true;

        scaleMode = ScaleMode.OFF;
        animationDuration = 100;

        thumbnailCount = 50;
        preloadRadius = 50;
        thumbnailMode = ThumbnailMode.ON;
        scrollThreshold = 100;
        leftInset = 1000;
        rightInset = 1000;
        enableZoom = true;

        preferences = application.getPreferences();


        loadingMode = LoadingMode.SHOW_THUMBNAIL;

        swipeThreshold = 300;
        flingThreshold = 300;

        initPaddingProvider();

        fontName = "custom.css";
        int fontFamily = bookInfo.getFontFamily();
        // Family 0 stores "none". Any other value is used as an index into
        // R.array.font_type_labels and must lie inside that array, or the lookup throws.
        if(fontFamily == 0) {
            border.style = "none";
        } else {
            border.style = context.getResources().getStringArray(R.array.font_type_labels)[fontFamily];
        }

        // The book's font size and line height are carried in border.width and border.spacing.
        border.width = bookInfo.getFontSize();
        border.spacing = bookInfo.getLineHeight();

        theme = getThemeByIndex(preferences.getEpubViewerTheme());
    }


    private void initPaddingProvider() {
        padding = new PaddingSettingsProvider(this);
    }


    /**
     * An inner class, so each subclass constructor must bind it to an enclosing ViewerSettings2.
     * Its defaults give a highlight color from resources, no frame, direction or background
     * drawables, and a shadow color of 0.
     */
    public abstract class ViewerThemeBase implements Theme {

        @Override
        public int getHighlightColor() {
            return colorResolver.getColor2(context, R.color.highlight_yellow);
        }

        @Override
        public Drawable getFrameBorder(FrameType frameType) {
            return null;
        }

        @Override
        public Drawable getDirectionBorder(ViewDirection viewDirection) {
            return null;
        }

        @Override
        public Drawable getDirectionDrawable(ViewDirection viewDirection) {
            return null;
        }

        @Override
        public Drawable getBackgroundDrawable() {
            return null;
        }

        @Override
        public int getShadowColor() {
            return 0;
        }
    }

    /**
     * Out-of-range indexes, such as 8 or -1, fall back to theme0.
     */
    public Theme getThemeByIndex(int index) {
        switch (index) {
            case 0: return theme0;
            case 1: return theme1;
            case 2: return theme2;
            case 3: return theme3;
            case 4: return theme4;
            case 5: return theme5;
            case 6: return theme6;
            case 7: return theme7;
            default: return theme0;
        }
    }
}
