/*
 * Maps rows of the book, bookmark, diary, company_info and epub_paging_info tables to and from
 * model objects through one SQLiteDatabase handle got from BookDbHelper. Callers must call
 * openDatabase before any other data method and close when done, because every query, insert,
 * update and delete uses the shared database field. Query methods read each column by name into a
 * new model object per row and close the cursor; single-row lookups return the first list element
 * or null. Some updates match rows by the _id key (getId) and others by book_id (getBookId), so
 * the identifier a caller fills in decides which row changes.
 */
package com.mileno.B2BLib.ebook0027.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.model.BookProgress;
import com.mileno.B2BLib.ebook0027.model.Company;
import com.mileno.B2BLib.ebook0027.readium.util.IprEpubViewerParam;
import com.mileno.B2BLib.ebook0027.readium.util.SerializationUtil;

import java.util.ArrayList;

public class DbController {

    /**
     * Null until openDatabase runs; every data method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Created in the constructor; supplies the writable database for openDatabase and the file
     * deletion that closeHelper calls.
     */
    private BookDbHelper helper;

    /**
     * Only builds the helper; no database is opened until openDatabase.
     */
    public DbController(Context context) {
        helper = new BookDbHelper(context);
    }

    /**
     * The null check lets close run even if openDatabase never did; the field keeps the closed
     * handle, so call openDatabase before using this object again.
     */
    public void close() {
        if(database != null) {
            database.close();
        }
    }

    /**
     * Writes the time, flag and position columns of the row whose _id equals getId, not book_id,
     * and returns the number of rows changed, 0 when no row has that id. Each column takes the
     * getter that queryBooks fills from that same column (updated_time comes from getDownloadUrl,
     * which queryBooks sets from updated_time), so a BookInfo read, changed and written back keeps
     * its values; columns not listed here stay as they were.
     */
    public int updateBookTimes(BookInfo bookInfo) {
        ContentValues values = new ContentValues();

        values.put("updated_time", bookInfo.getDownloadUrl());
        values.put("last_sync_time", bookInfo.getRegion());
        values.put("owned_time", bookInfo.getOwnedTime());
        values.put("due_time", bookInfo.getDueDate());
        values.put("recent_read_time", bookInfo.getRecentReadTime());
        values.put("reading_time", bookInfo.getReadingTime());

        // Boolean values are stored as 1 or 0, which queryBooks turns back into true only for 1.
        values.put("favorite", bookInfo.isSample());
        values.put("opened", bookInfo.isOpened());

        values.put("total_pages", bookInfo.getLayoutMode());
        values.put("total_percentage", bookInfo.getMargin());

        values.put("current_chapter", bookInfo.getPriceText());
        values.put("current_percentage", bookInfo.getPrice());
        values.put("history_chapter", bookInfo.getNickname());
        values.put("history_percentage", bookInfo.getRating());

        String selection = "_id = ?";
        String[] whereArgs = {String.valueOf(bookInfo.getId())};

        return database.update("book", values, selection, whereArgs);
    }

    /**
     * Changes only file_path, on the row matched by _id; the value comes from getLanguage, the
     * property queryBooks fills from file_path.
     */
    public int updateFilePath(BookInfo bookInfo) {
        ContentValues values = new ContentValues();

        values.put("file_path", bookInfo.getLanguage());

        String selection = "_id = ?";
        String[] whereArgs = {String.valueOf(bookInfo.getId())};

        return database.update("book", values, selection, whereArgs);
    }

    /**
     * Only calls the helper's deleteDatabaseFile; the database field is not touched here.
     */
    public void closeHelper() {
        helper.deleteDatabaseFile();
    }

    /**
     * All-null arguments select every row of book in no set order; an empty table gives an empty
     * list.
     */
    public ArrayList<BookInfo> getAllBooks() {
        return queryBooks(null, null, null, null, null, null);
    }

    /**
     * Changes only due_time, on the row matched by _id.
     */
    public int updateDueTime(BookInfo bookInfo) {
        ContentValues values = new ContentValues();

        values.put("due_time", bookInfo.getDueDate());

        String selection = "_id = ?";
        String[] whereArgs = {String.valueOf(bookInfo.getId())};

        return database.update("book", values, selection, whereArgs);
    }

    /**
     * Each call replaces the field with the helper's writable handle; this must come before any
     * query or write.
     */
    public void openDatabase() {
        database = helper.getWritableDatabase();
    }

    /**
     * Matches on book_id rather than _id, so every row sharing that book_id is changed; hidden
     * comes from isFinished, the property queryBooks sets when hidden is 1.
     */
    public int updateHiddenAndSecretTitle (BookInfo bookInfo) {
        ContentValues values = new ContentValues();

        values.put("hidden", bookInfo.isFinished());
        values.put("secret_title", bookInfo.getVolume());

        String selection = "book_id = ?";
        String[] whereArgs = {String.valueOf(bookInfo.getBookId())};

        return database.update("book", values, selection, whereArgs);
    }

    /**
     * Returns the bookmarks of one book in ascending total_percentage order, empty when it has
     * none. Columns go into BookProgress fields in the same pairing insertBookmark writes, for
     * example book_id into updatedTime and bookmark_id into title.
     */
    public ArrayList<BookProgress> getBookmarks(long bookId) {
        ArrayList<BookProgress> list = new ArrayList<BookProgress>();

        Cursor cursor = database.query(
                "bookmark", null, "book_id = ?", new String[] { String.valueOf(bookId) },
                null, null, "total_percentage asc" );

        // On an empty cursor moveToFirst leaves it after the last row, so the body never runs.
        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            BookProgress book = new BookProgress();

            book.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            book.setTitle(cursor.getString(cursor.getColumnIndex("bookmark_id")));
            book.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("book_id")));
            book.setAuthor(cursor.getString(cursor.getColumnIndex("book_detail_id")));
            book.setLocation(cursor.getString(cursor.getColumnIndex("chapter")));
            book.setProgress(cursor.getFloat(cursor.getColumnIndex("percentage")));
            book.setPosition(cursor.getFloat(cursor.getColumnIndex("total_percentage")));
            book.setNote(cursor.getString(cursor.getColumnIndex("created_time")));
            book.setChapterIndex(cursor.getInt(cursor.getColumnIndex("page")));
            book.setPageNumber(cursor.getInt(cursor.getColumnIndex("currentitemref")));

            list.add(book);
        }

        cursor.close();

        return list;
    }

    /**
     * All rows of company_info, through queryCompanies with no filter.
     */
    public ArrayList<Company> getAllCompanies() {
        return queryCompanies(null, null, null, null, null, null);
    }

    /**
     * Returns the first diary whose diary_id matches, or null when none does; if several match,
     * only the first in query order comes back.
     */
    public BookItem getDiaryById(String diaryId) {
        ArrayList<BookItem> list = queryDiaries(
                null, "diary_id = ?", new String[] { diaryId }, null, null, null);

        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Reads just the book_style_readium column of the first row with that book_id; the cursor is
     * closed on both the found and the not-found path, and null is returned when no row matches.
     */
    public String getBookStyleReadium(long bookId) {
        Cursor cursor = database.query("book", new String[] {
                        "book_style_readium" },
                "book_id = ?", new String[] { String.valueOf(bookId) },
                null, null, null);

        if (cursor.moveToFirst()) {
            String style = cursor.getString(cursor.getColumnIndex("book_style_readium"));
            cursor.close();
            return style;
        }

        cursor.close();
        return null;
    }

    /**
     * Looks up by book_id, not _id; returns the first matching row, or null when none matches.
     */
    public BookInfo getBookById(long bookId) {
        ArrayList<BookInfo> list = queryBooks(
                null, "book_id = ?", new String[] { String.valueOf(bookId) }, null, null, null);

        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Arguments go straight to SQLiteDatabase.query on the diary table, and each row becomes a
     * BookItem. Reading columns by name means columns must be null or name every column read
     * below, or getColumnIndex gives -1 and the read fails. After the diary cursor is closed, one
     * getBookById call per entry attaches its book, so N diary rows cost N more queries.
     */
    public ArrayList<BookItem> queryDiaries(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();

        Cursor cursor = database.query("diary", columns, selection, selectionArgs, groupBy, having, orderBy);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            BookItem book = new BookItem();

            book.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            book.setTitle(cursor.getString(cursor.getColumnIndex("diary_id")));
            // The diary's book_id lands in startTime; that is the value later passed to
            // getBookById.
            book.setStartTime(cursor.getLong(cursor.getColumnIndex("book_id")));
            book.setEndTime(cursor.getLong(cursor.getColumnIndex("book_detail_id")));
            book.setCount(cursor.getInt(cursor.getColumnIndex("type")));
            book.setName(cursor.getString(cursor.getColumnIndex("title")));
            book.setDisplayName(cursor.getString(cursor.getColumnIndex("contents")));
            book.setLink(cursor.getString(cursor.getColumnIndex("created_time")));
            book.setNote(cursor.getString(cursor.getColumnIndex("updated_time")));
            book.setSource(cursor.getString(cursor.getColumnIndex("last_sync_time")));
            book.setPrice(cursor.getFloat(cursor.getColumnIndex("percentage")));
            book.setCurrency(cursor.getString(cursor.getColumnIndex("diary_group_key")));
            book.setQuantity(cursor.getInt(cursor.getColumnIndex("diary_insert_flag")));
            book.setAvailable(cursor.getInt(cursor.getColumnIndex("diary_delete_flag")));

            list.add(book);
        }

        cursor.close();

        // attach the book each diary entry belongs to
        for (BookItem book : list) {
            // Set to null for an entry whose book_id has no row in book.
            book.setBook(getBookById(book.getStartTime()));
        }

        return list;
    }

    /**
     * A NULL diary_delete_flag makes the "!= 1" test unknown, so such rows are left out with the
     * flagged ones: flag 0 is returned, 1 and NULL are not.
     */
    public ArrayList<BookItem> getDiariesByGroupKey(String groupKey) {
        return queryDiaries(
                null, "diary_delete_flag!= 1 and diary_group_key = ?", new String[] { groupKey }, null, null, null);
    }

    /**
     * Same cursor-to-list pattern as queryBooks, on company_info, with debug logs before and after
     * that give the row count.
     */
    public ArrayList<Company> queryCompanies(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        ArrayList<Company> list = new ArrayList<Company>();

        Cursor cursor = database.query("company_info", columns, selection, selectionArgs, groupBy, having, orderBy);

        // On an empty table the cursor is already after the last row here, so the loop is skipped
        // and a count of 0 is logged.
        cursor.moveToFirst();
        Log.d("DbLog", "[DbController][266]getCompanyList");

        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            Company info = new Company();

            info.setCode(cursor.getString(cursor.getColumnIndex("company_code")));
            info.setName(cursor.getString(cursor.getColumnIndex("company_name")));
            // company_logo is kept as address and company_loption as phone; insertCompany writes
            // them back in the same pairing.
            info.setAddress(cursor.getString(cursor.getColumnIndex("company_logo")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("company_loption")));

            list.add(info);
        }

        cursor.close();

        Log.d("DbLog", "[DbController][271]getCompanyList[" + list.size() + "]");

        return list;
    }

    /**
     * BookInfo puts its own font family, size and line height into the values, which are written
     * to every row with that book_id. Any exception is printed and gives false; true does not mean
     * a row matched, since the update count is dropped.
     */
    public boolean updateBookFields(BookInfo bookInfo) {
        try {
            ContentValues values = new ContentValues();

            bookInfo.putFontFamily(values);
            bookInfo.putFontSize(values);
            bookInfo.putLineHeight(values);

            String where = "book_id = ?";
            String[] whereArgs = {String.valueOf(bookInfo.getBookId())};

            database.update("book", values, where, whereArgs);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the book rows by book_id, then the bookmarks and paging info of the same book_id,
     * and returns only the count from book. The three deletes do not run in one transaction, so an
     * exception in a later one leaves the earlier deletions in place.
     */
    public int deleteBook(long bookId) {
        String where = "book_id = ?";
        String[] whereArgs = {String.valueOf(bookId)};

        int count = database.delete("book", where, whereArgs);
        deleteBookmarksByBook(bookId);
        deletePagingInfo(bookId);

        return count;
    }

    public int deletePagingInfo(long bookId) {
        String where = "book_id = ?";
        String[] whereArgs = {String.valueOf(bookId)};

        int count = database.delete("epub_paging_info", where, whereArgs);

        return count;
    }

    /**
     * Clears bookmark, then epub_paging_info, then book, and returns only the book row count;
     * diary and company_info are not touched. An SQLException is printed and the count stays 0 if
     * it came before the book delete finished, for example a failure on bookmark returns 0 with
     * the other two tables untouched.
     */
    public int deleteAllData() {
        int count = 0;

        try {
            database.delete("bookmark", null, null);
            database.delete("epub_paging_info", null, null);
            count = database.delete("book", null, null);
        } catch (SQLException ex) {
            System.out.println("SQLException occured");
        }

        return count;
    }

    /**
     * Writes only the editable diary columns, on rows whose diary_id equals getTitle, the property
     * queryDiaries fills from diary_id; returns the number of rows changed.
     */
    public int updateDiary(BookItem book) {
        ContentValues values = new ContentValues();

        values.put("title", book.getName());
        values.put("contents", book.getDisplayName());
        values.put("updated_time", book.getNote());
        values.put("diary_delete_flag", book.getAvailable());
        values.put("diary_insert_flag", book.getQuantity());

        String selection = "diary_id = ?";
        String[] whereArgs = {book.getTitle()};

        return database.update("diary", values, selection, whereArgs);
    }

    /**
     * The serialized param is stored on bookInfo before the write, so the object changes even when
     * the update then fails. BookInfo puts its style values into ContentValues and they are
     * written to rows with its book_id; any exception is printed and gives false.
     */
    public boolean updateBookFromParam(BookInfo bookInfo, IprEpubViewerParam param) {
        try {
            bookInfo.setReadiumStyle(SerializationUtil.serialize(param));

            ContentValues values = new ContentValues();
            bookInfo.putReadiumStyle(values);

            String where = "book_id = ?";
            String[] whereArgs = {String.valueOf(bookInfo.getBookId())};

            database.update("book", values, where, whereArgs);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the number of diary rows removed, 0 when the id is unknown.
     */
    public int deleteDiary(String diaryId) {
        String where = "diary_id = ?";
        String[] whereArgs = {diaryId};
        return database.delete("diary", where, whereArgs);
    }

    /**
     * Arguments go straight to SQLiteDatabase.query on book. Since every column below is read by
     * name, columns must be null or name them all, or getColumnIndex gives -1 and the read fails;
     * getAllBooks and getBookById pass null.
     */
    public ArrayList<BookInfo> queryBooks(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        ArrayList<BookInfo> list = new ArrayList<BookInfo>();

        Cursor cursor = database.query("book", columns, selection, selectionArgs, groupBy, having, orderBy);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            BookInfo book = new BookInfo();

            book.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            book.setBookId(cursor.getLong(cursor.getColumnIndex("book_id")));
            book.setPath(cursor.getString(cursor.getColumnIndex("book_detail_id")));
            book.setKind(cursor.getInt(cursor.getColumnIndex("product")));
            book.setRevision(cursor.getInt(cursor.getColumnIndex("type")));
            book.setPublisher(cursor.getString(cursor.getColumnIndex("comcode")));
            book.setIsbn(cursor.getString(cursor.getColumnIndex("contents_pv")));
            book.setLanguage(cursor.getString(cursor.getColumnIndex("file_path")));
            book.setThumbUrl(cursor.getString(cursor.getColumnIndex("file_ext")));
            book.setDownloadTime(cursor.getLong(cursor.getColumnIndex("file_size")));
            book.setSummary(cursor.getString(cursor.getColumnIndex("thumbnail_path")));
            book.setSeries(cursor.getString(cursor.getColumnIndex("thumbnail_ext")));
            book.setFileSize(cursor.getLong(cursor.getColumnIndex("thumbnail_size")));
            book.setCoverPath(cursor.getString(cursor.getColumnIndex("detail_image_path")));
            book.setUrl(cursor.getString(cursor.getColumnIndex("detail_image_ext")));
            book.setExpireTime(cursor.getLong(cursor.getColumnIndex("detail_image_size")));
            book.setSubtitle(cursor.getString(cursor.getColumnIndex("link_url")));
            book.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));

            book.setGenre(cursor.getString(cursor.getColumnIndex("publisher")));
            book.setEdition(cursor.getString(cursor.getColumnIndex("introduction_book")));
            book.setTranslator(cursor.getString(cursor.getColumnIndex("introduction_author")));
            book.setIllustrator(cursor.getString(cursor.getColumnIndex("introduction_contents")));
            book.setCategory(cursor.getString(cursor.getColumnIndex("review_media")));
            book.setSourceName(cursor.getString(cursor.getColumnIndex("review_publisher")));

            book.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));
            book.setDownloadUrl(cursor.getString(cursor.getColumnIndex("updated_time")));
            book.setRegion(cursor.getString(cursor.getColumnIndex("last_sync_time")));
            book.setOwnedTime(cursor.getString(cursor.getColumnIndex("owned_time")));
            book.setDueDate(cursor.getString(cursor.getColumnIndex("due_time")));
            book.setRecentReadTime(cursor.getString(cursor.getColumnIndex("recent_read_time")));
            book.setReadingTime(cursor.getLong(cursor.getColumnIndex("reading_time")));

            // Only the stored value 1 reads as true; 0 or any other value reads as false.
            book.setSample(cursor.getInt(cursor.getColumnIndex("favorite")) == 1);
            book.setOpened(cursor.getInt(cursor.getColumnIndex("opened")) == 1);
            book.setFinished(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
            book.setVolume(cursor.getString(cursor.getColumnIndex("secret_title")));

            book.setLayoutMode(cursor.getInt(cursor.getColumnIndex("total_pages")));
            book.setMargin(cursor.getFloat(cursor.getColumnIndex("total_percentage")));
            book.setPriceText(cursor.getString(cursor.getColumnIndex("current_chapter")));
            book.setPrice(cursor.getFloat(cursor.getColumnIndex("current_percentage")));
            book.setNickname(cursor.getString(cursor.getColumnIndex("history_chapter")));
            book.setRating(cursor.getFloat(cursor.getColumnIndex("history_percentage")));

            // insertBook writes none of the style, reading_time or position columns; they get
            // values only through updateBookFields and updateBookTimes.
            book.setFontFamily(cursor.getInt(cursor.getColumnIndex("book_style_font_family")));
            book.setFontSize(cursor.getFloat(cursor.getColumnIndex("book_style_font_size")));
            book.setLineHeight(cursor.getFloat(cursor.getColumnIndex("book_style_line_height")));

            book.setContentUrl(cursor.getString(cursor.getColumnIndex("authkey")));
            book.setThumbnailPath(cursor.getString(cursor.getColumnIndex("username")));
            book.setSortName(cursor.getString(cursor.getColumnIndex("client_code")));
            book.setShelf(cursor.getString(cursor.getColumnIndex("lib_code")));

            list.add(book);
        }

        cursor.close();

        return list;
    }

    /**
     * Called by deleteBook; returns the number of bookmark rows removed for that book_id.
     */
    public int deleteBookmarksByBook(long bookId) {
        String where = "book_id = ?";
        String[] whereArgs = {String.valueOf(bookId)};

        return database.delete("bookmark", where, whereArgs);
    }

    /**
     * Writes every column but _id, in the pairing getBookmarks reads back. The new row id is
     * stored on the object and returned; SQLiteDatabase.insert gives -1 on failure, and that -1
     * becomes the id.
     */
    public long insertBookmark(BookProgress book) {
        ContentValues values = new ContentValues();

        values.put("bookmark_id", book.getTitle());
        values.put("book_id", book.getUpdatedTime());
        values.put("book_detail_id", book.getAuthor());
        values.put("chapter", book.getLocation());
        values.put("percentage", book.getProgress());
        values.put("total_percentage", book.getPosition());
        values.put("created_time", book.getNote());
        values.put("page", book.getChapterIndex());
        values.put("currentitemref", book.getPageNumber());

        book.setId(database.insert("bookmark", null, values));

        return book.getId();
    }

    /**
     * Matches bookmark_id, the value BookProgress holds as its title.
     */
    public int deleteBookmark(String itemId) {
        String where = "bookmark_id = ?";
        String[] whereArgs = {itemId};

        return database.delete("bookmark", where, whereArgs);
    }

    /**
     * Logs the code, inserts one row and stores the new row id on the object, -1 when the insert
     * fails.
     */
    public long insertCompany(Company info) {
        Log.d("DbLog", "CompanyInfo Insert[" + info.getCode() + "]");

        ContentValues values = new ContentValues();

        values.put("company_code", info.getCode());
        values.put("company_name", info.getName());
        values.put("company_logo", info.getAddress());
        values.put("company_loption", info.getPhone());

        info.setId(database.insert("company_info", null, values));

        return info.getId();
    }

    /**
     * Writes every diary column but _id, with diary_id from getTitle and book_id from getStartTime
     * as queryDiaries reads them; the new row id, or -1 on failure, is stored and returned.
     */
    public long insertDiary(BookItem book) {
        ContentValues values = new ContentValues();

        values.put("diary_id", book.getTitle());
        values.put("book_id", book.getStartTime());
        values.put("book_detail_id", book.getEndTime());
        values.put("type", book.getCount());
        values.put("title", book.getName());
        values.put("contents", book.getDisplayName());
        values.put("created_time", book.getLink());
        values.put("updated_time", book.getNote());
        values.put("last_sync_time", book.getSource());
        values.put("percentage", book.getPrice());
        values.put("diary_group_key", book.getCurrency());
        values.put("diary_insert_flag", book.getQuantity());
        values.put("diary_delete_flag", book.getAvailable());

        book.setId(database.insert("diary", null, values));

        return book.getId();
    }

    /**
     * Removes every company_info row and returns how many went.
     */
    public int deleteCompanyInfo() {
        return database.delete("company_info", null, null);
    }

    /**
     * Writes the identity, file, text, time and flag columns but no style, reading_time or
     * position columns. On a caught SQLException the id is not reassigned, so the return is
     * whatever id the object already held.
     */
    public long insertBook(BookInfo bookInfo) {
        try {
            ContentValues values = new ContentValues();

            values.put("book_id", bookInfo.getBookId());
            values.put("book_detail_id", bookInfo.getPath());
            values.put("product", bookInfo.getKind());
            values.put("type", bookInfo.getRevision());
            values.put("comcode", bookInfo.getPublisher());
            values.put("contents_pv", bookInfo.getIsbn());
            values.put("file_path", bookInfo.getLanguage());
            values.put("file_ext", bookInfo.getThumbUrl());
            values.put("file_size", bookInfo.getDownloadTime());
            values.put("thumbnail_path", bookInfo.getSummary());
            values.put("thumbnail_ext", bookInfo.getSeries());
            values.put("thumbnail_size", bookInfo.getFileSize());
            values.put("detail_image_path", bookInfo.getCoverPath());
            values.put("detail_image_ext", bookInfo.getUrl());
            values.put("detail_image_size", bookInfo.getExpireTime());
            values.put("link_url", bookInfo.getSubtitle());
            values.put("title", bookInfo.getTitle());
            values.put("author", bookInfo.getAuthor());

            values.put("publisher", bookInfo.getGenre());
            values.put("introduction_book", bookInfo.getEdition());
            values.put("introduction_author", bookInfo.getTranslator());
            values.put("introduction_contents", bookInfo.getIllustrator());
            values.put("review_media", bookInfo.getCategory());
            values.put("review_publisher", bookInfo.getSourceName());

            values.put("created_time", bookInfo.getCreatedTime());
            values.put("updated_time", bookInfo.getDownloadUrl());
            values.put("last_sync_time", bookInfo.getRegion());
            values.put("owned_time", bookInfo.getOwnedTime());
            values.put("due_time", bookInfo.getDueDate());
            values.put("recent_read_time", bookInfo.getRecentReadTime());

            values.put("favorite", bookInfo.isSample());
            values.put("opened", bookInfo.isOpened());
            values.put("hidden", bookInfo.isFinished());
            values.put("secret_title", bookInfo.getVolume());

            values.put("authkey", bookInfo.getContentUrl());
            values.put("username", bookInfo.getThumbnailPath());
            values.put("client_code", bookInfo.getSortName());
            values.put("lib_code", bookInfo.getShelf());

            // SQLiteDatabase.insert reports failure by returning -1, which is then stored as the
            // id.
            bookInfo.setId(database.insert("book", null, values));
        } catch (android.database.SQLException ex) {
            Log.d("BookDb", "SQLException " + ex.getMessage());
        }

        return bookInfo.getId();
    }
}
