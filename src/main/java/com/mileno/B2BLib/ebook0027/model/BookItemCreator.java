/*
 * Rebuilds a BookItem by reading the same fourteen values, in the same order, that
 * BookItem.writeToParcel writes. Reordering either side misaligns every later field, and the
 * linked book stays null.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;

class BookItemCreator implements Parcelable.Creator<BookItem> {

	@Override
	public BookItem createFromParcel(Parcel in) {
		BookItem item = new BookItem();
		item.setId(in.readLong());
		item.setTitle(in.readString());
		item.setStartTime(in.readLong());
		item.setEndTime(in.readLong());
		item.setCount(in.readInt());
		item.setName(in.readString());
		item.setDisplayName(in.readString());
		item.setLink(in.readString());
		item.setNote(in.readString());
		item.setSource(in.readString());
		item.setPrice(in.readFloat());
		item.setCurrency(in.readString());
		item.setQuantity(in.readInt());
		item.setAvailable(in.readInt());
		return item;
	}

	@Override
	public BookItem[] newArray(int size) {
		return new BookItem[size];
	}

}
