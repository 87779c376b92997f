/*
 * Carries one book's catalog, loan, reading-state and reader-style fields, and travels as a Parcel
 * through BookInfoCreator, whose read order must mirror writeToParcel field for field. Sorting
 * uses the static sortKey shared by every instance, so changing it changes how all BookInfo lists
 * sort. Equality rests on bookId alone. The put methods copy single reader-style values into
 * ContentValues under fixed keys, and they and the style setters return this so calls can be
 * chained.
 */
package com.mileno.B2BLib.ebook0027.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.mileno.B2BLib.ebook0027.BaseApplication;
import com.mileno.B2BLib.ebook0027.common.DateUtil;

import java.io.File;

public class BookInfo extends BookBase implements Parcelable, Cloneable,
		Comparable<BookInfo> {

	/**
	 * Assigned a BookInfoCreator in the static block at the end of the class; Android finds
	 * Parcelable creators through this public static field.
	 */
	public static final Parcelable.Creator<BookInfo> CREATOR;

	public String getUrl() {
		return url;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private long id;
	private String path;
	private String coverPath;
	private long fileSize;
	private String title; // 책이름
	private String author; // 저자
	private String genre; // 장르
	private String summary; // 개요
	private String isbn; // International Standard Book Number
	private String publisher; // 출판사
	private String edition; // 판
	private String volume; // 권
	private String translator; // 번역가
	private String illustrator; // 삽화가
	private String series; // 시리즈
	private String language; // 언어
	private String category; // 카테고리
	private long addedTime; // 라이브러리에 추가한 시간
	private String ownedTime; // 소유한 시간
	private String sourceName; // 출처
	private String region; // 지역
	private long expireTime; // 대출 만료 시간
	private float rating; // 별
	private String nickname;
	private String downloadUrl; // 다운로드 url
	/**
	 * Filled with the current time when the object is built, but BookInfoCreator overwrites it
	 * with whatever was parceled, including null.
	 */
	private String createdTime = DateUtil.formatNow(); // 도서 등록된 시간
	private long downloadTime; // 다운로드 한 시간
	private String thumbUrl; // 썸네일 url
	private String url; // web 주소
	private String dueDate; // 대출 기한
	private String subtitle; // 부제목
	private long readingTime; // 열람 시간
	private String recentReadTime; // 최근 열람 시간
	private String priceText; // 가격
	private float price;

	private boolean sample = false; // 샘플 여부
	private boolean opened = false; // 열람 여부
	private boolean finished = false; // 다읽음 여부
	private boolean hidden = false; // 표시 여부
	private int status = 0; // 상태
	private int progress = 0; // 다운로드 진행률
	private int kind; // 종류
	private String thumbnailPath;
	/**
	 * The identity used by equals and as the folder name in getCoverFile; it is kept apart from
	 * id.
	 */
	private long bookId;
	private int revision; // 개정판
	private int orientation = 0; // 가로읽기
	private String contentUrl; // 내부저장소 위치
	private String shelf; // 책장
	private String sortName;

	// 앱에서 사용되는 정보
	private int layoutMode;
	private float margin;
	/**
	 * Reader display settings. fontFamily, fontSize and lineHeight can be copied into
	 * ContentValues with the matching put methods.
	 */
	private int fontFamily;
	private float fontSize;
	private float lineHeight;
	private String readiumStyle;
	private String syncToken;

	/**
	 * Selects the field that compareTo orders by. The recognized values are owned_time,
	 * created_time, recent_read_time, title, author and status, and any other value makes every
	 * pair compare equal. Because it is static, one setting applies to every comparison at once.
	 */
	public static String sortKey = "owned_time";

	public String getGenre() {
		return genre;
	}

	public long getReadingTime() {
		return readingTime;
	}

	public String getRecentReadTime() {
		return recentReadTime;
	}

	public String getCategory() {
		return this.category;
	}

	public String getSourceName() {
		return sourceName;
	}

	// value 비교연산 구현
	@Override
	public int compareTo(BookInfo o) {
		// A null argument sorts after this object.
		if (o == null)
			return -1;
		// Times are compared as strings with String.compareTo, so the order is lexicographic and
		// matches time order only when the stored format sorts that way. A null value on this side
		// sorts first.
		if (sortKey.equals("owned_time")) {
			if (this.ownedTime == null)
				return -1;
			if (o.getOwnedTime() == null)
				return 1;
			return this.ownedTime.compareTo(o.getOwnedTime());
		} else if (sortKey.equals("created_time")) {
			if (this.createdTime == null)
				return -1;
			if (o.getCreatedTime() == null)
				return 1;
			return this.createdTime.compareTo(o.getCreatedTime());
		} else if (sortKey.equals("recent_read_time")) {
			// The only descending key: the operands are swapped so the most recently read book
			// comes first, and null read times go last.
			if (this.recentReadTime == null)
				return 1;
			if (o.getRecentReadTime() == null)
				return -1;
			return o.getRecentReadTime().compareTo(this.recentReadTime);
		} else if (sortKey.equals("title")) {
			if (this.title == null)
				return -1;
			if (o.getTitle() == null)
				return 1;
			return this.title.compareTo(o.getTitle());
		} else if (sortKey.equals("author")) {
			if (this.author == null)
				return -1;
			if (o.getAuthor() == null)
				return 1;
			return this.author.compareTo(o.getAuthor());
		} else if(sortKey.equals("status")) {
			// Plain subtraction of status codes: status 3 against 1 gives 2, so this book sorts
			// after the other.
			return status-o.getStatus();
		} else {
			return 0;
		}
	}

	public String getSummary() {
		return summary;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Object.clone makes a shallow field-by-field copy, including the inherited flags. The method
	 * returns null only if CloneNotSupportedException is thrown, which Object.clone does only for
	 * classes that do not implement Cloneable.
	 */
	@Override
	public Object clone() {
		Object clone = null;

		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return clone;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public String getAuthor() {
		return author;
	}

	public float getMargin() {
		return margin;
	}

	/**
	 * Two books are equal when their bookId values match, whatever their id or other fields hold.
	 * A null argument is unequal.
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject != null) {
			BookInfo o = (BookInfo) otherObject;
			return this.bookId == o.getBookId();
		}
		return false;
	}

	public String getPath() {
		return path;
	}

	public int getRevision() {
		return revision;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getId() {
		return id;
	}

	public void setCreatedTime(String str) {
		this.createdTime = str;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public long getBookId() {
		return bookId;
	}

	public void setPriceText(String string) {
		this.priceText = string;
	}

	public String getShelf() {
		return shelf;
	}

	public void setSyncToken(String syncToken) {
		this.syncToken = syncToken;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getSortName() {
		return sortName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSample() {
		return sample;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public boolean isFinished() {
		return finished;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setThumbUrl(String url) {
		this.thumbUrl = url;
	}

	/**
	 * Builds the path from the shared storage root, the bookId as a folder and a file named cover;
	 * for example, bookId 42 gives 42/cover under BaseApplication.storagePath. The file is not
	 * checked for existence.
	 */
	public File getCoverFile() {
		return new File(BaseApplication.storagePath, String.valueOf(bookId)
				+ "/cover");
	}

	/**
	 * A null or empty dueDate counts as having no deadline and returns false without consulting
	 * DateUtil. Each call also writes the due date to the debug log.
	 */
	public boolean isOverdue() {
		Log.d("SRman", "OverDue : " + this.dueDate);
		if (dueDate == null || dueDate.equals("")) {
			return false;
		}
		return !DateUtil.isPast(this.dueDate);
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

	public void setNickname(String name) {
		this.nickname = name;
	}

	public void setTranslator(String str) {
		this.translator = str;
	}

	public void setEdition(String str) {
		this.edition = str;
	}

	public void setIllustrator(String str) {
		this.illustrator = str;
	}

	public void setRegion(String str) {
		this.region = str;
	}

	/**
	 * Returns the title, which is null when no title has been set.
	 */
	public String toString() {
		return this.title;
	}

	public void setSubtitle(String str) {
		this.subtitle = str;
	}

	public void setOwnedTime(String str) {
		this.ownedTime = str;
	}

	public void setGenre(String str) {
		this.genre = str;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the wire format: BookInfoCreator reads the same 48 values in the
	 * same order, so adding, removing or moving a field means changing both together. publisher,
	 * addedTime, hidden, status, progress, orientation, readiumStyle, syncToken and the inherited
	 * enabled and visible flags are not written, so they come back at their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.bookId);
		dest.writeString(this.path);
		dest.writeInt(this.kind);
		dest.writeInt(this.revision);
		dest.writeString(this.isbn);
		dest.writeString(this.language);
		dest.writeString(this.thumbUrl);
		dest.writeLong(this.downloadTime);
		dest.writeString(this.summary);
		dest.writeString(this.series);
		dest.writeLong(this.fileSize);
		dest.writeString(this.coverPath);
		dest.writeString(this.url);
		dest.writeLong(this.expireTime);
		dest.writeString(this.subtitle);
		dest.writeString(this.title);
		dest.writeString(this.author);
		dest.writeString(this.genre);
		dest.writeString(this.edition);
		dest.writeString(this.translator);
		dest.writeString(this.illustrator);
		dest.writeString(this.category);
		dest.writeString(this.sourceName);
		dest.writeString(this.createdTime);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.region);
		dest.writeString(this.ownedTime);
		dest.writeString(this.dueDate);
		dest.writeString(this.recentReadTime);
		dest.writeLong(this.readingTime);
		// Booleans travel as the ints 1 or 0, and the creator treats only 1 as true.
		dest.writeInt(this.sample ? 1 : 0);
		dest.writeInt(this.opened ? 1 : 0);
		dest.writeInt(this.finished ? 1 : 0);
		dest.writeString(this.volume);
		dest.writeInt(this.layoutMode);
		dest.writeFloat(this.margin);
		dest.writeString(this.priceText);
		dest.writeFloat(this.price);
		dest.writeString(this.nickname);
		dest.writeFloat(this.rating);
		dest.writeInt(this.fontFamily);
		dest.writeFloat(this.fontSize);
		dest.writeFloat(this.lineHeight);
		dest.writeString(this.contentUrl);
		dest.writeString(this.thumbnailPath);
		dest.writeString(this.shelf);
		dest.writeString(this.sortName);
	}

	public void setRecentReadTime(String str) {
		this.recentReadTime = str;
	}

	public void setCategory(String str) {
		this.category = str;
	}

	public void setSourceName(String str) {
		this.sourceName = str;
	}

	public void setVolume(String str) {
		this.volume = str;
	}

	public String getCoverPath() {
		return this.coverPath;
	}

	public long getExpireTime() {
		return this.expireTime;
	}

	public String getDueDate() {
		return this.dueDate;
	}

	public void setDownloadUrl(String str) {
		this.downloadUrl = str;
	}

	public void setThumbnailPath(String str) {
		this.thumbnailPath = str;
	}

	public void setShelf(String str) {
		this.shelf = str;
	}

	public void setExpireTime(long l) {
		this.expireTime = l;
	}

	public void setDownloadTime(long l) {
		this.downloadTime = l;
	}

	public void setSample(boolean b) {
		this.sample = b;
	}

	public void setReadingTime(long l) {
		this.readingTime = l;
	}

	public void setRevision(int i) {
		this.revision = i;
	}

	public int getFontFamily() {
		return this.fontFamily;
	}

	public float getFontSize() {
		return this.fontSize;
	}

	public float getLineHeight() {
		return this.lineHeight;
	}

	public String getCreatedTime() {
		return this.createdTime;
	}

	public String getPriceText() {
		return this.priceText;
	}

	public float getPrice() {
		return this.price;
	}

	public void setAuthor(String str) {
		this.author = str;
	}

	/**
	 * Writes the font size under the key book_style_font_size and returns this so puts can be
	 * chained, as in putFontSize(v).putLineHeight(v).putFontFamily(v).
	 */
	public BookInfo putFontSize(ContentValues values) {
		values.put("book_style_font_size", Float.valueOf(this.fontSize));
		return this;
	}

	public void setHidden(boolean b) {
		this.hidden = b;
	}

	public void setRating(float rank) {
		this.rating = rank;
	}

	public void setLayoutMode(int i) {
		this.layoutMode = i;
	}

	public void setFileSize(long l) {
		this.fileSize = l;
	}

	/**
	 * One of four chainable style setters, with setFontSize, setFontFamily and setReadiumStyle;
	 * the other setters return void.
	 */
	public BookInfo setLineHeight(float f) {
		this.lineHeight = f;
		return this;
	}

	public void setOrientation(int i) {
		this.orientation = i;
	}

	public void setStatus(int i) {
		this.status = i;
	}

	public void setSortName(String str) {
		this.sortName = str;
	}

	public void setOpened(boolean b) {
		this.opened = b;
	}

	public BookInfo putLineHeight(ContentValues values) {
		values.put("book_style_line_height", Float.valueOf(this.lineHeight));
		return this;
	}

	/**
	 * Stores readiumStyle under book_style_readium, which may be null if setReadiumStyle was never
	 * called.
	 */
	public BookInfo putReadiumStyle(ContentValues values) {
		values.put("book_style_readium", this.readiumStyle);
		return this;
	}

	public void setMargin(float f) {
		this.margin = f;
	}

	public BookInfo setReadiumStyle(String str) {
		this.readiumStyle = str;
		return this;
	}

	public void setBookId(long id) {
		this.bookId = id;
	}

	public void setContentUrl(String url) {
		this.contentUrl = url;
	}

	public BookInfo setFontFamily(int i) {
		this.fontFamily = i;
		return this;
	}

	public BookInfo putFontFamily(ContentValues values) {
		values.put("book_style_font_family", Integer.valueOf(this.fontFamily));
		return this;
	}

	public BookInfo setFontSize(float f) {
		this.fontSize = f;
		return this;
	}

	public String getThumbUrl() {
		return this.thumbUrl;
	}

	public String getLanguage() {
		return this.language;
	}

	public long getDownloadTime() {
		return this.downloadTime;
	}

	public String getNickname() {
		return this.nickname;
	}

	public float getRating() {
		return this.rating;
	}

	public long getAddedTime() {
		return this.addedTime;
	}

	public String getTranslator() {
		return this.translator;
	}

	public String getEdition() {
		return this.edition;
	}

	public String getIllustrator() {
		return this.illustrator;
	}

	public String getRegion() {
		return this.region;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getOwnedTime() {
		return this.ownedTime;
	}

	public int getKind() {
		return this.kind;
	}

	public int getOrientation() {
		return this.orientation;
	}

	public String getVolume() {
		return this.volume;
	}

	public int getStatus() {
		return this.status;
	}

	/** Download progress in percent (0..100), kept in memory only. */
	public int getProgress() {
		return this.progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getSeries() {
		return this.series;
	}

	public void setPrice(float f) {
		this.price = f;
	}

	public String getContentUrl() {
		return this.contentUrl;
	}

	public void setFinished(boolean b) {
		this.finished = b;
	}

	public void setPublisher(String str) {
		this.publisher = str;
	}

	static {
		// Runs once when the class loads, so CREATOR is set before any caller can read it.
		BookInfoCreator creator = new BookInfoCreator();
		CREATOR = creator;
	}
}
