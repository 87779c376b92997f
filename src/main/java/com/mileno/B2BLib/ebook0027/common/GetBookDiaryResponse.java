package com.mileno.B2BLib.ebook0027.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.mileno.B2BLib.ebook0027.model.BookItem;

import java.util.List;

/**
 * 노트 조회 API
 * get_book_diary
 */
class GetBookDiaryResponse extends AjaxCallback<XmlDom> {
	EbookApiClient context;
	Handler handler;
	GetBookDiaryResponse(EbookApiClient theContext, Handler theHandler) {
		super();
		context = theContext;
		handler = theHandler;
	}
	@Override
	public void callback(String theAddress, XmlDom theResult, AjaxStatus theResponse) {
		if (theResponse.getCode() != 200) {
			Message message = Message.obtain(handler, 200);
			handler.sendMessage(message);
			return;
		}

		Log.d("get_book_diary", theResult.toString(4));

		String resultCode = theResult.text("result_code");
		theResult.tag("result_message").text();

		int code = 0;

		try {
			code = Integer.parseInt(resultCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// An unparsable result_code notifies the handler and returns.
			handler.sendMessage(Message.obtain(handler, 200));
			return;
		}

		List<XmlDom> noteArray = theResult.tags("note");
		if (code == 200) {
			context.bookDatabase.openDatabase();
			for (XmlDom r: noteArray) {
				// A note stored here already (by its diary id) is kept; a new one is stored as
				// saveDiary stores an entry, already on the server. Only notes are asked for (type 0).
				if (context.bookDatabase.getDiaryById(r.text("diary_id")) != null)
					continue;
				BookItem diary = new BookItem();
				diary.setTitle(r.text("diary_id"));
				try {
					diary.setStartTime(Long.parseLong(r.text("book_id")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
				if (context.bookDatabase.getBookById(diary.getStartTime()) == null)
					continue;
				diary.setName(context.bookDatabase.getBookById(diary.getStartTime()).getTitle());
				diary.setDisplayName(r.text("draft"));
				diary.setLink(r.text("create_date"));
				// A note never edited has no update date: its last-saved time is its creation time.
				diary.setNote(StringUtil.isEmpty(r.text("update_date")) ? diary.getLink() : r.text("update_date"));
				diary.setCurrency(DateUtil.formatWith(BookItem.monthFormat, diary.getLink()));
				context.bookDatabase.insertDiary(diary);
			}
			context.bookDatabase.close();
		}

		Message message = Message.obtain(handler, 200);
		handler.sendMessage(message);
	}
}
