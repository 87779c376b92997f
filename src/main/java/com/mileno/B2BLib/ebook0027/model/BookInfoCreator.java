/*
 * Rebuilds a BookInfo from a Parcel by reading values in exactly the order BookInfo.writeToParcel
 * wrote them, so the two must change together. Reading one value out of step shifts every later
 * field. It also makes typed arrays for Android's Parcelable machinery.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;

class BookInfoCreator implements Parcelable.Creator<BookInfo> {

	@Override
	public BookInfo createFromParcel(Parcel in) {
		// Fields the parcel does not carry, such as status, hidden and publisher, keep the
		// constructor defaults. createdTime starts as the current time but is replaced by the
		// parceled value below.
		BookInfo item = new BookInfo();

		item.setId(in.readLong());
		item.setBookId(in.readLong());
		item.setPath(in.readString());
		item.setKind(in.readInt());
		item.setRevision(in.readInt());
		item.setIsbn(in.readString());
		item.setLanguage(in.readString());
		item.setThumbUrl(in.readString());
		item.setDownloadTime(in.readLong());
		item.setSummary(in.readString());
		item.setSeries(in.readString());
		item.setFileSize(in.readLong());
		item.setCoverPath(in.readString());
		item.setUrl(in.readString());
		item.setExpireTime(in.readLong());
		item.setSubtitle(in.readString());
		item.setTitle(in.readString());
		item.setAuthor(in.readString());
		item.setGenre(in.readString());
		item.setEdition(in.readString());
		item.setTranslator(in.readString());
		item.setIllustrator(in.readString());
		item.setCategory(in.readString());
		item.setSourceName(in.readString());
		item.setCreatedTime(in.readString());
		item.setDownloadUrl(in.readString());
		item.setRegion(in.readString());
		item.setOwnedTime(in.readString());
		item.setDueDate(in.readString());
		item.setRecentReadTime(in.readString());
		item.setReadingTime(in.readLong());
		// Only 1 counts as true, matching the 1 or 0 that writeToParcel writes for each flag.
		item.setSample(in.readInt()==1);
		item.setOpened(in.readInt()==1);
		item.setFinished(in.readInt()==1);
		item.setVolume(in.readString());
		item.setLayoutMode(in.readInt());
		item.setMargin(in.readFloat());
		item.setPriceText(in.readString());
		item.setPrice(in.readFloat());
		item.setNickname(in.readString());
		item.setRating(in.readFloat());
		item.setFontFamily(in.readInt());
		item.setFontSize(in.readFloat());
		item.setLineHeight(in.readFloat());
		item.setContentUrl(in.readString());
		item.setThumbnailPath(in.readString());
		item.setShelf(in.readString());
		item.setSortName(in.readString());
		
		return item;
	}

	@Override
	public BookInfo[] newArray(int size) {
		return new BookInfo[size];
	}

}
