/*
 * Owns the app's SQLite database file, creating six tables (book, bookmark, diary,
 * epub_paging_info, company_info, notice) on first open and rebuilding tables on schema upgrades.
 * SQLiteOpenHelper compares the version stored in the file with the 15 passed to the constructor
 * and calls onCreate for a new file or onUpgrade when the stored version is lower. Upgrades move
 * no rows: tables are dropped and recreated, so their cached data is lost and must be refetched by
 * callers. The same book and bookmark DDL is repeated in onCreate and both upgrade paths, so a
 * column change must be made in every copy to keep fresh and upgraded installs identical.
 */
package com.mileno.B2BLib.ebook0027.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookDbHelper extends SQLiteOpenHelper {
    /**
     * Kept only so deleteDatabaseFile can reach Context.deleteDatabase; the superclass holds its
     * own reference for opening the database.
     */
    private Context context;

    public BookDbHelper(Context context) {
        // Version 15 drives the choice between onCreate and onUpgrade; raising it passes the old
        // stored version to onUpgrade, whose version checks must then be adjusted. The null
        // factory selects the default cursor factory.
        super(context, "eincEbook.db", null, 15);
        this.context = context;
    }

    /**
     * Deletes the database file by name; the next open through a helper finds no file and runs
     * onCreate again.
     */
    public void deleteDatabaseFile() {
        this.context.deleteDatabase("eincEbook.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // book: book_id and book_detail_id are each unique, so a second insert for the same book
        // fails unless the caller updates or replaces. Counters and style columns default to 0 or
        // 1, so a new row starts unopened, not favourite, not hidden, with zero reading time and a
        // font size and line height of 1.
        db.execSQL("create table book (_id integer primary key autoincrement, book_id integer not null unique, book_detail_id text not null unique, product integer not null, type integer not null, comcode text not null, contents_pv text not null, file_path text not null, file_ext text, file_size integer, thumbnail_path text not null, thumbnail_ext text, thumbnail_size integer, detail_image_path text not null, detail_image_ext text, detail_image_size integer, link_url text not null, title text not null, author text not null, publisher text not null, introduction_book text, introduction_author text, introduction_contents text, review_media text, review_publisher text, created_time date not null, updated_time date, last_sync_time date, owned_time date not null, due_time date not null, recent_read_time date, reading_time integer not null default 0, favorite integer not null default 0, opened integer not null default 0, hidden integer not null default 0, secret_title text, total_pages integer, total_percentage float, current_chapter text, current_percentage float, history_chapter text, history_percentage float, authkey text not null, username text not null, client_code text not null, lib_code text not null, book_style_font_family integer not null default 0, book_style_font_size float not null default 1, book_style_line_height float not null default 1, history_readingtime integer not null default 0,book_style_readium text)");
        // bookmark: bookmark_id is unique text; book_id matches book rows by value only, with no
        // foreign key, so deleting a book leaves its bookmarks in place unless they are removed
        // separately.
        db.execSQL("create table bookmark (_id integer primary key autoincrement, bookmark_id text not null unique, book_id integer not null, book_detail_id integer not null, chapter integer, percentage float not null, total_percentage float, page integer not null default 0, currentitemref integer not null default 0, created_time date not null )");
        // diary rows carry a group key, sync times and separate insert and delete flag columns;
        // only diary_id is unique.
        db.execSQL("create table diary (_id integer primary key autoincrement, diary_id text not null unique, book_id integer, book_detail_id integer not null, type integer not null, title text, contents text not null, created_time date not null, diary_group_key text not null, updated_time date, last_sync_time date, percentage float, diary_insert_flag integer, diary_delete_flag integer )");
        // epub_paging_info stores pages per book and per layout combination (font type, size, line
        // height, orientation, columns, padding); no constraint stops duplicate combinations.
        db.execSQL("create table epub_paging_info (_id integer primary key autoincrement, book_id integer not null, font_type text not null, font_size text not null, line_height text not null, orientation integer not null, columns_count integer not null, padding text not null, pages text not null )");

        db.execSQL("create table company_info (_id integer primary key autoincrement, company_code text not null, company_name text not null, company_logo text not null, company_loption text not null )");
        Log.d("SRman", "Create Company Table!!");

        db.execSQL("create table notice (_id integer primary key autoincrement, notice_id text not null, title text not null, edit_mode text not null, contents text not null, private_yn text not null, notice_yn text not null )");
        Log.d("SRman", "Create Notice Table OK");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored versions below 14 get every table rebuilt except diary, which keeps its rows; an
        // upgrade from 12 drops and recreates book, bookmark, epub_paging_info, notice and
        // company_info.
        if(oldVersion < 14) {
            this.migrateLegacyTables(db);
        }

        // onUpgrade runs only when the stored version is below 15, so this branch runs on every
        // upgrade: from 12 the book table is dropped and recreated again right after
        // migrateLegacyTables, and from 14 only book is rebuilt.
        if(oldVersion <= 15) {
            this.createBookTable(db);
        }

    }

    /**
     * Each create is preceded by a drop, so the step works whether or not the table exists; a
     * plain create table would throw if the table were still there.
     */
    private void migrateLegacyTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists book");
        db.execSQL("drop table if exists bookmark");
        db.execSQL("create table book (_id integer primary key autoincrement, book_id integer not null unique, book_detail_id text not null unique, product integer not null, type integer not null, comcode text not null, contents_pv text not null, file_path text not null, file_ext text, file_size integer, thumbnail_path text not null, thumbnail_ext text, thumbnail_size integer, detail_image_path text not null, detail_image_ext text, detail_image_size integer, link_url text not null, title text not null, author text not null, publisher text not null, introduction_book text, introduction_author text, introduction_contents text, review_media text, review_publisher text, created_time date not null, updated_time date, last_sync_time date, owned_time date not null, due_time date not null, recent_read_time date, reading_time integer not null default 0, favorite integer not null default 0, opened integer not null default 0, hidden integer not null default 0, secret_title text, total_pages integer, total_percentage float, current_chapter text, current_percentage float, history_chapter text, history_percentage float, authkey text not null, username text not null, client_code text not null, lib_code text not null, book_style_font_family integer not null default 0, book_style_font_size float not null default 1, book_style_line_height float not null default 1, history_readingtime integer not null default 0,book_style_readium text)");
        db.execSQL("create table bookmark (_id integer primary key autoincrement, bookmark_id text not null unique, book_id integer not null, book_detail_id integer not null, chapter integer, percentage float not null, total_percentage float, page integer not null default 0, currentitemref integer not null default 0, created_time date not null )");
        db.execSQL("drop table if exists epub_paging_info");
        db.execSQL("create table epub_paging_info (_id integer primary key autoincrement, book_id integer not null, font_type text not null, font_size text not null, line_height text not null, orientation integer not null, columns_count integer not null, padding text not null, pages text not null )");
        db.execSQL("drop table if exists notice");
        db.execSQL("create table notice (_id integer primary key autoincrement, notice_id text not null, title text not null, edit_mode text not null, contents text not null, private_yn text not null, notice_yn text not null )");
        db.execSQL("drop table if exists company_info");
        db.execSQL("create table company_info (_id integer primary key autoincrement, company_code text not null, company_name text not null, company_logo text not null, company_loption text not null )");

    }

    /**
     * Rebuilds only the book table; bookmarks, diary entries and the other tables keep their rows
     * even though the book rows they point to are gone.
     */
    private void createBookTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists book");
        db.execSQL("create table book (_id integer primary key autoincrement, book_id integer not null unique, book_detail_id text not null unique, product integer not null, type integer not null, comcode text not null, contents_pv text not null, file_path text not null, file_ext text, file_size integer, thumbnail_path text not null, thumbnail_ext text, thumbnail_size integer, detail_image_path text not null, detail_image_ext text, detail_image_size integer, link_url text not null, title text not null, author text not null, publisher text not null, introduction_book text, introduction_author text, introduction_contents text, review_media text, review_publisher text, created_time date not null, updated_time date, last_sync_time date, owned_time date not null, due_time date not null, recent_read_time date, reading_time integer not null default 0, favorite integer not null default 0, opened integer not null default 0, hidden integer not null default 0, secret_title text, total_pages integer, total_percentage float, current_chapter text, current_percentage float, history_chapter text, history_percentage float, authkey text not null, username text not null, client_code text not null, lib_code text not null, book_style_font_family integer not null default 0, book_style_font_size float not null default 1, book_style_line_height float not null default 1, history_readingtime integer not null default 0,book_style_readium text)");
    }

}
