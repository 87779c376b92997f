/*
 * Stores a record with a title, author, update time, location string, note, float position and
 * progress, chapter index and page number, and orders records by position. Its Parcel form puts
 * the BaseFlags flags first, then these fields. The private Parcel constructor and writeToParcel
 * must keep the same order, and CREATOR is the only outside way to build a record from a Parcel.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.os.Parcel;

public class BookProgress extends BookBase implements Comparable<BookProgress>{

	private long id;
	private String title;
	private String author;
	private long updatedTime;
	private String location;
	private String note;
	private float position;
	private float progress;
	private int chapterIndex;
	private int pageNumber;

	public BookProgress() {
	}

	/**
	 * super(in) has to run first because writeToParcel writes the inherited enabled and visible
	 * ints before this class's fields.
	 */
	private BookProgress(Parcel in) {
		super(in);
		id = in.readLong();
		title = in.readString();
		author = in.readString();
		updatedTime = in.readLong();
		location = in.readString();
		note = in.readString();
		position = in.readFloat();
		progress = in.readFloat();
		chapterIndex = in.readInt();
		pageNumber = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeLong(updatedTime);
		dest.writeString(location);
		dest.writeString(note);
		dest.writeFloat(position);
		dest.writeFloat(progress);
		dest.writeInt(chapterIndex);
		dest.writeInt(pageNumber);
	}

	/**
	 * An anonymous creator that hands the Parcel to the private constructor.
	 */
	public static final Creator<BookProgress> CREATOR = new Creator<BookProgress>() {
		@Override
		public BookProgress createFromParcel(Parcel in) {
			return new BookProgress(in);
		}

		@Override
		public BookProgress[] newArray(int size) {
			return new BookProgress[size];
		}
	};
	

	/**
	 * Scales the position difference by 10000 and truncates it to an int: positions 0.25 and 0.2
	 * give about 500, while differences below 0.0001 truncate to 0 and compare as equal. A null
	 * argument sorts after this record.
	 */
	@Override
	public int compareTo(BookProgress another) {
		if(another!=null)
			return (int) ((this.position-another.getPosition())*10000.0f);
		else 
			return -1;
	}

	
	
	
	public String getTitle() {
		return title;
	}

	public long getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getNote() {
		return note;
	}

	public int getPageNumber() {
		return pageNumber;
	}




	public void setId(long id) {
		this.id = id;
		
	}


	public void setLocation(String location) {
		this.location = location;
	}



	public String getAuthor() {
		return author;
	}
	
	public long getUpdatedTime() {
		return updatedTime;
	}
	

	public int getChapterIndex() {
		return chapterIndex;
	}

	public float getProgress() {
		return progress;
	}

	public float getPosition() {
		return position;
	}

	

	public void setUpdatedTime(long modifiedTime) {
		this.updatedTime = modifiedTime;
	}

	


	public void setTitle(String title) {
		this.title = title;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAuthor(String strAuthor) {
		this.author = strAuthor;
	}

	public void setPosition(float parseFloat) {
		this.position = parseFloat;		
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
		
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}


	
}
