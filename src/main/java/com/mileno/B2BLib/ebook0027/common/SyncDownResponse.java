package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.util.Log;

import c.a.b.b_2;
import c.a.b.c_2;
import c.a.c.e_2;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

/**
 * Stores one synced book from the response fields into the local database and sends 777. Fields go
 * into BookInfo setters whose names differ from their source keys.
 */
class SyncDownResponse extends b_2<e_2> {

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
	public void a(String theAddress, e_2 theResult,
			c_2 theResponse) {
		// Any value other than 200 from theResponse.b() returns without notifying the handler.
		if (theResponse.b() != 200) {
			return;
		}

		// result code
		String resultCode = theResult.b("result_code").a();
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
			String idx = theResult.b("bookidx").a();
			// bookcode
			String code1 = theResult.b("bookcode").a();
			// bookimage
			String image = theResult.b("bookimage").a();
			// comcode
			String comcode = theResult.b("comcode").a();
			// contents_pv
			String contentsPv = theResult.b("contents_pv").a();
			// bookTitle
			String bookTitle = theResult.b("bookname").a();
			// authour
			String bookAuthor = theResult.b("bookauthor").a();
			// fileName
			String bookfilename = theResult.b("filename").a();
			// fileType(format)
			String bookformat = theResult.b("format").a();
			// fileSize
			String bookfilesize = theResult.b("filesize").a();
			// bookPubName
			String bookPubName = theResult.b("bookpubname").a();
			// ownedDate
			String ownedDate = theResult.b("lenddt").a();
			// createDate
			String createdDate = DateUtil.formatNow();
			// dueDate
			String dueDate = theResult.b("returnduedt").a();
			// sppid
			String coverPath = theResult.b("sppid").a();
			// authkey
			String contentUrl = theResult.b("authkey").a();

			// Fields the response does not supply are set to empty strings or 0. The subtitle
			// comes from the stored user name.
			BookInfo book = new BookInfo();
			book.setFileSize(0L);
			book.setCoverPath("");
			book.setUrl("");
			book.setExpireTime(0L);
			book.setDownloadUrl("");
			book.setSubtitle(context.preferences.getUserName());
			book.setEdition("");
			book.setTranslator("");
			book.setIllustrator("");
			book.setSourceName("");
			book.setCategory("");

			// bookidx and filesize must be numeric, or Long.parseLong throws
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
			book.setSortName(context.preferences.getDeviceId());
			book.setShelf(bookmarkName);
			context.bookDatabase.beginTransaction();
			context.bookDatabase.insert(book);
			context.bookDatabase.endTransaction();

			// The last book index is recorded only after the insert, so it names the book just
			// stored.
			context.preferences.setLastBookIndex(idx);

			handler.sendEmptyMessage(777);
		}
			break;

		default:
			// Other result codes are only logged; the handler gets no message.
			Log.e("Sync Down", "resulCode : " + code);
		}
	}
}
