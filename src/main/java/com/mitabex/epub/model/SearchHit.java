package com.mitabex.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One full-text search result: the spine item, the keyword with the text around it, and the
 * range CFI of the match.
 */
public class SearchHit implements Parcelable {

    private int spineIndex;
    private String keyword;
    private String prevText;
    private String nextText;
    private String cfi;

    public SearchHit() {
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    public void setSpineIndex(int spineIndex) {
        this.spineIndex = spineIndex;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /** The text just before the match. */
    public String getPrevText() {
        return prevText;
    }

    /** The text just after the match. */
    public String getNextText() {
        return nextText;
    }

    public void setPrevText(String prevText) {
        this.prevText = prevText;
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
    }

    /** The match as a CFI to go to, or null when it does not parse. */
    public EpubCFI getCfi() {
        try {
            return cfi == null ? null : new EpubCFI(cfi);
        } catch (EpubCFI.EpubCFIException e) {
            return null;
        }
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(spineIndex);
        dest.writeString(keyword);
        dest.writeString(prevText);
        dest.writeString(nextText);
        dest.writeString(cfi);
    }

    public static final Parcelable.Creator<SearchHit> CREATOR = new Parcelable.Creator<SearchHit>() {
        @Override
        public SearchHit createFromParcel(Parcel in) {
            SearchHit hit = new SearchHit();
            hit.spineIndex = in.readInt();
            hit.keyword = in.readString();
            hit.prevText = in.readString();
            hit.nextText = in.readString();
            hit.cfi = in.readString();
            return hit;
        }

        @Override
        public SearchHit[] newArray(int size) {
            return new SearchHit[size];
        }
    };
}
