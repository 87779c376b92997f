/*
 * Holds an item's identity, start and end times, names, note, source, price, currency and stock
 * counts, plus an optional linked BookInfo. It moves between components as a Parcel: writeToParcel
 * fixes a field order that BookItemCreator reads back verbatim.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BookItem implements Parcelable{
	
	private long id;
	private String title;
	private long startTime;
	private long endTime;
	private int count;
	private String name;
	private String displayName;
	private String link;
	private String note;
	private String source;
	private float price;
	private String currency;
	private int quantity;
	private int available;
	
	/**
	 * Not written by writeToParcel, so an item rebuilt from a Parcel always has a null book, even
	 * if one was set before sending.
	 */
	private BookInfo book;
	
	/**
	 * Android locates the creator through this public static field; BookItemCreator mirrors the
	 * order used by writeToParcel.
	 */
	public static final Parcelable.Creator<BookItem> CREATOR = new BookItemCreator();
	/**
	 * A shared Joda formatter for a four-digit year, a hyphen and a two-digit month. Joda
	 * formatters are immutable and thread-safe, so one instance can serve all callers.
	 */
	public static final DateTimeFormatter monthFormat = DateTimeFormat.forPattern("yyyy-MM");
	
	
	public void setEndTime(long l) {
		this.endTime = l;
	}

	public void setStartTime(long l) {
		this.startTime = l;
	}

	public void setId(long long1) {
		this.id = long1;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLink() {
		return link;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getAvailable() {
		return this.available;
	}

	public void setName(String string) {
		this.name = string;
	}

	public String getTitle() {
		return title;
	}

	public void setNote(String string) {
		this.note = string;
		
	}
	
	public String getCurrency() {
		return currency;
	}

	
	public long getId() {
		return id;
	}

	
	public int getQuantity() {
		return quantity;
	}

	
		public String getSource() {
			return source;
		}

		
		public float getPrice() {
			return price;
		}

		
		public String getName() {
			return name;
		}

		
		public int getCount() {
			return count;
		}

		
		public String getNote() {
			return note;
		}

		
		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		
		public BookInfo getBook() {
			return book;
		}

		public void setBook(BookInfo book) {
			this.book = book;
		}

		/**
		 * Returns displayName rather than title, so anything that prints the item shows the
		 * display name; it is null when unset.
		 */
		@Override
		public String toString() {
			return displayName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes fourteen values in a fixed order, with price as a float and currency as a
		 * separate string. The linked book is left out.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(this.id);
			dest.writeString(this.title);
			dest.writeLong(this.startTime);
			dest.writeLong(this.endTime);
			dest.writeInt(this.count);
			dest.writeString(this.name);
			dest.writeString(this.displayName);
			dest.writeString(this.link);
			dest.writeString(this.note);
			dest.writeString(this.source);
			dest.writeFloat(this.price);
			dest.writeString(this.currency);
			dest.writeInt(this.quantity);
			dest.writeInt(this.available);
		}

		public void setDisplayName(String name) {
			this.displayName = name;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setQuantity(int i) {
			this.quantity = i;
		}

		public void setCount(int int1) {
			this.count = int1;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setCurrency(String str) {
			this.currency = str;
		}

		public void setPrice(float float1) {
			this.price = float1;
		}

		public void setAvailable(int i) {
			this.available = i;
		}


}
