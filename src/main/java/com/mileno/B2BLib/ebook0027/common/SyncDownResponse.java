package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

/**
 * Stores one synced book from the response fields into the local database and sends 777. Fields go
 * into BookInfo setters whose names differ from their source keys.
 */
class SyncDownResponse extends AjaxCallback<XmlDom> {

	EbookApiClient context;
	Handler handler;
	String userId;
	String bookmarkName;

	SyncDownResponse(EbookApiClient theContext, Handler theHandler, String userId, String bookmarkName) {
		super();

		this.context = theContext;
		this.handler = theHandler;
		this.userId = userId;
		this.bookmarkName = bookmarkName;
	}

	@Override
	public void callback(String theAddress, XmlDom theResult,
			AjaxStatus theResponse) {
		// Any value other than 200 from theResponse.getCode() returns without notifying the handler.
		if (theResponse.getCode() != 200) {
			return;
		}

		// result code
		String resultCode = theResult.tag("result_code").text();
		int code = 0;
		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			handler.sendEmptyMessage(10008);
			return;
		}

		switch (code) {
		case 200: {
			// bookidx
			String idx = theResult.tag("bookidx").text();
			// bookcode
			String code1 = theResult.tag("bookcode").text();
			// bookimage
			String image = theResult.tag("bookimage").text();
			// comcode
			String comcode = theResult.tag("comcode").text();
			// contents_pv
			String contentsPv = theResult.tag("contents_pv").text();
			// bookTitle
			String bookTitle = theResult.tag("bookname").text();
			// authour
			String bookAuthor = theResult.tag("bookauthor").text();
			// fileName
			String bookfilename = theResult.tag("filename").text();
			// fileType(format)
			String bookformat = theResult.tag("format").text();
			// fileSize
			String bookfilesize = theResult.tag("filesize").text();
			// type
			String booktype = theResult.tag("type").text();
			// bookPubName
			String bookPubName = theResult.tag("bookpubname").text();
			// ownedDate
			String ownedDate = theResult.tag("lenddt").text();
			// createDate
			String createdDate = DateUtil.formatNow();
			// dueDate
			String dueDate = theResult.tag("returnduedt").text();
			// sppid
			String coverPath = theResult.tag("sppid").text();
			// authkey
			String contentUrl = theResult.tag("authkey").text();

			// Fields the response does not supply are set to empty strings or 0. The subtitle
			// is the stored host URL, which the loan refresh asks (integration_book_refresh.html).
			BookInfo book = new BookInfo();
			book.setFileSize(0L);
			book.setCoverPath("");
			book.setUrl("");
			book.setExpireTime(0L);
			book.setDownloadUrl("");
			book.setSubtitle(context.preferences.getHostUrl());
			book.setEdition("");
			book.setTranslator("");
			book.setIllustrator("");
			book.setSourceName("");
			book.setCategory("");

			// bookidx, filesize and type must be numeric, or parsing throws
			// NumberFormatException, which is not caught here.
			book.setBookId(Long.parseLong(idx)); // bookidx
			book.setPath(code1); // bookCode
			book.setSummary(image); // bookImage
			book.setSeries("jpg");
			book.setPublisher(comcode); // comcode
			book.setIsbn(contentsPv); // contents_pv
			book.setTitle(bookTitle); // bookname
			book.setAuthor(bookAuthor); // bookauthor
			book.setLanguage(bookfilename); // filename
			book.setThumbUrl(bookformat); // format
			book.setDownloadTime(Long.parseLong(bookfilesize)); // filesize
			book.setRevision(Integer.parseInt(booktype)); // type
			book.setGenre(bookPubName); // bookpubname
			book.setKind(0);
			// ownedTime and dueDate keep the server strings as they are, while createdTime is the
			// local time from DateUtil.formatNow.
			book.setOwnedTime(ownedDate); // lenddt
			book.setCreatedTime(createdDate); // currentDate
			book.setDueDate(dueDate); // returnduedt
			book.setVolume(coverPath); // sppid
			book.setContentUrl(contentUrl); // authkey
			book.setThumbnailPath(userId);
			book.setSortName(context.preferences.getClientCode());
			book.setShelf(bookmarkName);
			context.bookDatabase.openDatabase();
			context.bookDatabase.insertBook(book);
			context.bookDatabase.close();

			// The last book index is recorded only after the insert, so it names the book just
			// stored.
			context.preferences.setBookId(idx);

			handler.sendEmptyMessage(777);
		}
			break;

		default:
			// Other result codes are only logged; the handler gets no message.
			Log.e("Sync Down", "resulCode : " + code);
		}
	}
}
