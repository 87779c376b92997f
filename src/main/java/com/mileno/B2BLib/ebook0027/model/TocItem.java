package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitabex.epub.model.NavigationDocument;
import com.mileno.B2BLib.ebook0027.common.StringUtil;

public class TocItem implements Parcelable {

    private String title;
    private int level;
    private String href;
    private String sourceText;
    private String playOrder;

    public TocItem() {}

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public String getHref() {
        return href;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeInt(level);
        out.writeString(href);
        out.writeString(sourceText);
        out.writeString(playOrder);
    }

    private TocItem(Parcel in) {
        title = in.readString();
        level = in.readInt();
        href = in.readString();
        sourceText = in.readString();
        playOrder = in.readString();
    }

    public static final Creator<TocItem> CREATOR = new Creator<TocItem>() {
        @Override
        public TocItem createFromParcel(Parcel in) {
            return new TocItem(in);
        }

        @Override
        public TocItem[] newArray(int size) {
            return new TocItem[size];
        }
    };

    /**
     * With hierarchy false the title is the entry's label unprefixed. This constructor never sets
     * sourceText, so it stays null and is parceled as null.
     */
    public TocItem(NavigationDocument.NavigationList.NavigationPoint2 navPoint, boolean hierarchy) {
        if (hierarchy) {
            // indent the label with repeated spaces to show the nesting
            title = StringUtil.repeat(navPoint.getDepth(), "    ") + navPoint.getLabel();
        } else {
            title = navPoint.getLabel();
        }
        level = navPoint.getDepth();
        // The content server's URL of the entry, which the reader goes to.
        href = navPoint.getResolvedUrl();
        // playOrder keeps the decimal string form of the entry's spine index.
        playOrder = String.valueOf(navPoint.getSpineIndex());
    }
}
