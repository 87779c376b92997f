/*
 * Holds the reader's options as public mutable fields with defaults, plus the small types they
 * use: padding, theme colours and drawables, border style and several mode enums. A settings
 * object is handed to the factory's provider and view constructors. The padding, border and theme
 * fields hold objects, so two settings objects share them unless one is given a copy, such as one
 * made by BorderStyle.clone.
 */
package com.mitabex.epub;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mitabex.epub.model.attr.PageProgressionDirection;
import com.mitabex.epub.model.attr.RenditionSpread;

import common.core.util.TextUtils2;

public class EpubSettings
{
    /**
     * Four page margins read through getters; ZeroPadding, the default, returns 0 for each of
     * them.
     */
    public static interface Padding
    {
        public int getInner();
        public int getTop();
        public int getBottom();
        public int getOuter();
    }
    /**
     * Colours and drawables of a reading theme; an implementation must supply the id, name, main
     * colours and the five drawable and border getters, while page, border and divider colours,
     * handles and the annotation icon fall back to the defaults here.
     */
    public static interface Theme
    {
        public int getId();
        /** The text colour handed to the pages as CSS ("none" keeps the book's own). */
        public String getName();
        public int getTextColor();
        public int getBackgroundColor();
        public int getSelectionColor();
        /** Colour of a highlight being drawn. */
        public int getHighlightColor();
        public int getShadowColor();
        /** Colour behind a page; the background colour unless a theme says otherwise. */
        public default int getPageColor()
        {
            return getBackgroundColor();
        }
        /**
         * Border and divider default to the same value, so a theme that overrides only one of them
         * makes the two differ.
         */
        public default int getBorderColor()
        {
            return 0x66666666;
        }
        public default int getDividerColor()
        {
            return 0x66666666;
        }
        /** Selection handles and the memo icon of an annotation; none unless a theme has them. */
        public default Drawable getStartHandle(ViewDirection viewDirection)
        {
            return null;
        }
        public default Drawable getEndHandle(ViewDirection viewDirection)
        {
            return null;
        }
        public default Drawable getAnnotationIcon()
        {
            return null;
        }
        public Drawable getBackgroundDrawable();
        public Drawable getDirectionDrawable(ViewDirection viewDirection);
        public Drawable getFrameDrawable(FrameType type);
        public Drawable getDirectionBorder(ViewDirection viewDirection);
        public Drawable getFrameBorder(FrameType type);
    }
    /**
     * Theme used when none is set: id 0, the name "none", black text on white, and every drawable
     * getter, inherited or overridden, returns null.
     */
    public static class DefaultTheme implements Theme
    {
        @Override
        public int getId() {
            return 0;
        }
        /**
         * Gives the same white as getBackgroundColor, as the interface default would, but the two
         * are now separate, so changing one here does not change the other.
         */
        @Override
        public int getPageColor()
        {
            return Color.WHITE;
        }
        @Override
        public int getTextColor()
        {
            return Color.BLACK;
        }
        @Override
        public int getBackgroundColor()
        {
            return Color.WHITE;
        }
        @Override
        public int getBorderColor()
        {
            return 0x66666666;
        }
        @Override
        public int getDividerColor()
        {
            return 0x66666666;
        }
        @Override
        public String getName()
        {
            return "none";
        }
        @Override
        public int getSelectionColor()
        {
            return 0x6633B5E5;
        }
        @Override
        public int getHighlightColor()
        {
            return 0x66FFFF00;
        }
        @Override
        public int getShadowColor()
        {
            return 0;
        }
        @Override
        public Drawable getBackgroundDrawable()
        {
            return null;
        }
        @Override
        public Drawable getDirectionDrawable(ViewDirection viewDirection)
        {
            return null;
        }
        @Override
        public Drawable getFrameDrawable(FrameType type)
        {
            return null;
        }
        @Override
        public Drawable getDirectionBorder(ViewDirection viewDirection)
        {
            return null;
        }
        @Override
        public Drawable getFrameBorder(FrameType type)
        {
            return null;
        }        
    }
    
    /**
     * Border around pages: a style name, width and spacing, by default "none", 1 and 1; clone
     * copies the three fields into a new object, so changing the copy leaves the original
     * untouched.
     */
    public static final class BorderStyle implements Cloneable
    {
        public String style = "none";
        public float width = 1.0f;
        public float spacing = 1.0f;
        @Override
        public Object clone()
        {
        	BorderStyle borderStyle = new BorderStyle();
        	borderStyle.style = this.style;
        	borderStyle.width = this.width;
        	borderStyle.spacing = this.spacing;
            return borderStyle;
        }
        /**
         * Two styles are equal when the names match by TextUtils2.isEqual and width and spacing
         * are exactly equal as floats; null or another type gives false.
         */
        public boolean equals(Object obj)
        {
            if(obj == null || !(obj instanceof BorderStyle))
            {
                return false;
            }
            BorderStyle borderStyle = (BorderStyle)obj;
            return TextUtils2.isEqual(this.style, borderStyle.style) && this.width == borderStyle.width && this.spacing == borderStyle.spacing;
        }
    }
    public static class ZeroPadding implements Padding
    {
        public int getInner()
        {
            return 0;
        }
        public int getTop()
        {
            return 0;
        }
        public int getBottom()
        {
            return 0;
        }
        public int getOuter()
        {
            return 0;
        }
    }
    
    /** Layout options of the reader; none are set yet. */
    public static class LayoutOptions
    {
    }

    /**
     * Selects which frame drawable or frame border a theme returns.
     */
    public enum FrameType
    {
        FULL,LEFT,RIGHT
    }

    /**
     * Passed to the theme's direction drawables and handles and to the annotation callbacks, so
     * each of them can differ by reading direction.
     */
    public enum ViewDirection
    {
        LTR,RTL,VERTICAL
    }
    
    public enum ScaleMode
    {
        OFF,
        ONLY_REFLOWABLE,
        ONLY_PRE_PAGINATED,
        ALL
    }
    public enum LoadingMode
    {
        SHOW_CURRENT,
        SHOW_THUMBNAIL,
        BLANK
    }
    public enum ThumbnailMode
    {
        ON,
        ON_DEMAND,
        OFF
    }

    
    
    public String fontName = null;
    public String backgroundImage = null;
    public PageProgressionDirection progressionDirection	= PageProgressionDirection.LTR;
    public RenditionSpread spread = RenditionSpread.LANDSCAPE;
    public RenditionSpread defaultSpread = RenditionSpread.LANDSCAPE;
    public boolean debugMode = false;
    public Padding padding = new ZeroPadding();
    public BorderStyle border = new BorderStyle();
    public Theme theme = new DefaultTheme();
    public int animationDuration = 1000;
    public int preloadRadius = 10;
    public int thumbnailCount = 10;
    public LoadingMode loadingMode = LoadingMode.SHOW_CURRENT;
    public ThumbnailMode thumbnailMode = ThumbnailMode.OFF;
	public int leftInset = 0;
	public int rightInset = 0;
	public boolean showProgress = false;
	public int topInset = 0;
	public int bottomInset = 0;
	public int maxColumns = 2;
	public int minColumns = 1;
	public boolean autoPlayMedia = false;
	public boolean enableAnnotations = true;
	/**
	 * Default for the class name that EpubView.open also takes as its own parameter.
	 */
	public String activeClassName = "namoepublibrary_active_class";
	public String startHref = null;

	public boolean smoothScroll = true;
	public ScaleMode scaleMode = ScaleMode.ALL;
	public float maxZoom = 2.0f;
	public boolean doubleTapZoom = false;
	public float zoomLimit = 3.0f;

	public boolean showToolbar = true;
	public boolean showPageNumbers = true;
	public boolean hideStatusBar = false;
	public int swipeThreshold = 50;
	public int scrollThreshold = 100;
	public int flingThreshold = 50;
	public boolean enableSwipe = true;
	public boolean enableZoom = false;
	public boolean invertColors = false;
	public String customStylesheet = null;
	public String cachePath = null;
	public String fontDirectory = null;
	
	public int lastPage = 0;
	public int savedPosition = 0;

	/** Full-text search: characters of context before and after a hit, and the most hits reported. */
	public int contextBefore = 30;
	public int contextAfter = 30;
	public int maxResults = 100;
	public LayoutOptions layoutOptions = new LayoutOptions();
	public int columnCount = 1;
	public int rowCount = 1;
	public int pageCacheSize = 3;
	/** Initial size of the reading area, until the first page view is laid out. */
	public int viewportWidth = 0;
	public int viewportHeight = 0;
	/** Line thickness of underline and strike annotations. */
	public float highlightStyle = 4.0f;
	public float strikeStyle = 3.0f;
}
