/*
 * Stores parsed EPUB books in a local SQLite database and reads them back, together with per-book
 * reading state, annotations, text inputs, thumbnail flags and cached page layouts. saveEpub
 * writes a book in one transaction that starts at the epub row and continues to rootfiles, package
 * documents and their metadata, manifest, spine, bindings and navigation rows; each child row
 * carries the generated row id of its parent. queryEpubs rebuilds the same object tree by
 * following those ids downward. The open connection and the default shared preferences live in
 * static fields, so open must run before any query method, and release closes the connection for
 * every instance. A new file gets the full version 6 schema from createAllTables, while older
 * files are brought forward by UpgradeTask, which applies each version step in order inside
 * onUpgrade.
 */
package com.mitabex.epub;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import common.core.util.Analytics;
import common.core.util.TextUtils2;

import com.mitabex.epub.PageCalculator.LayoutKey;
import com.mitabex.epub.model.Container;
import com.mitabex.epub.model.Container.ContainerDocument.Rootfile;
import com.mitabex.epub.model.Container.EncryptedData;
import com.mitabex.epub.model.Container.EncryptedData.EncryptedEntry;
import com.mitabex.epub.model.EpubAnnotation;
import com.mitabex.epub.model.EpubAnnotation.Type;
import com.mitabex.epub.model.EpubBook;
import com.mitabex.epub.model.EpubCFI;
import com.mitabex.epub.model.MultiMap;
import com.mitabex.epub.model.NavigationDocument;
import com.mitabex.epub.model.NavigationDocument.NavigationList;
import com.mitabex.epub.model.NavigationDocument.NavigationList.NavigationPoint2;
import com.mitabex.epub.model.NavigationTarget;
import com.mitabex.epub.model.PackageDocument;
import com.mitabex.epub.model.PackageDocument.Bindings;
import com.mitabex.epub.model.PackageDocument.Manifest;
import com.mitabex.epub.model.PackageDocument.Manifest.ManifestItem2;
import com.mitabex.epub.model.PackageDocument.Metadata;
import com.mitabex.epub.model.PackageDocument.Metadata.DcmesElement;
import com.mitabex.epub.model.PackageDocument.Metadata.Meta;
import com.mitabex.epub.model.PackageDocument.Spine;
import com.mitabex.epub.model.PackageDocument.Spine.SpineItem2;
import com.mitabex.epub.model.TextChangeEvent;
import com.mitabex.epub.model.attr.RenditionFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Public and package-private query methods are synchronized on the helper instance and all go
 * through the static connection that open assigns. The private load and insert helpers take the
 * database as a parameter, so the upgrade path can pass the connection that SQLiteOpenHelper hands
 * to onUpgrade.
 */
class EpubLibraryDatabase extends SQLiteOpenHelper implements ReaderCallbacks, AnnotationStore {

    /**
     * Set by open and cleared by release; every synchronized method dereferences it, so calling
     * one before open or after release fails inside its try block and returns that method's
     * fallback value.
     */
    private static SQLiteDatabase database;
    /**
     * Backs isTouchToPlay and getSkippability; like the connection, it is static and is only set
     * in open.
     */
    private static SharedPreferences preferences;

    private Context context;
    private ReaderCallbacks.Listener listener;
    /**
     * Set inside onUpgrade, which SQLiteOpenHelper calls from getWritableDatabase, and reported by
     * open; nothing in the class resets it to false.
     */
    private boolean upgraded;

    public EpubLibraryDatabase(Context context, ReaderCallbacks.Listener listener) {
        // The version passed here must match the db_version written by saveEpub and the highest
        // step in UpgradeTask.doInBackground; raising it without adding a step leaves an older
        // file on the earlier schema.
        super(context, "namo_epub_library.db", null, 6);

        this.context = context;
        this.listener = listener;
    }

    /**
     * The drop helpers use "if exists", so they do nothing when the table is absent;
     * migrateNavigation and resetPagesTable are the callers.
     */
    private void dropLandmarksItemTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists landmarks_item");
    }

    private void dropPageListTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists page_list");
    }

    private void dropPageListItemTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists page_list_item");
    }

    private void dropPagesTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists pages");
    }

    private void dropTocTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists toc");
    }

    private void dropTocItemTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists toc_item");
    }

    // Derives the manifest item and itemref CFIs from their indexes.
    private void setDefaultCfi(SQLiteDatabase db) {
        // Each manifest item gets its CFI rebuilt from _index: an item at _index 3 gives '/4/' ||
        // 8 || '!', that is '/4/8!'.
        db.execSQL("update manifest_item set cfi = '/4/' || ((_index + 1) * 2) || '!'");
        // Itemrefs follow the same rule under step 6: _index 0 gives '/6/2!' and _index 2 gives
        // '/6/6!'.
        db.execSQL("update itemref set cfi = '/6/' || ((_index + 1) * 2) || '!'");
    }

    // Moves the old toc, page_list and landmarks tables into nav and nav_item.
    private void migrateNavigation(SQLiteDatabase db) {
        // The new tables must exist before the loops below, because insertNavigation writes into
        // them while the old tables are still being read.
        createNavTable(db);
        createNavItemTable(db);

        // Each old toc row becomes one navigation list labelled "toc"; its heading becomes the
        // identifier, and its child rows are found through its db_id.
        Cursor c = db.query("toc", null, null, null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationList nav = new NavigationList();
            nav.setLabel("toc");
            nav.setIdentifier(getString(c, "heading"));

            loadTocItems(db, getLong(c, "db_id"), nav.getEntries());

            // The new nav row keeps the old epub and navigation document ids, so
            // loadNavigationDocument finds it later by navigation_document_db_id.
            insertNavigation(db, getLong(c, "epub_db_id"), getLong(c, "navigation_document_db_id"), nav);
        }
        c.close();

        // Page lists are copied with the label "page-list"; loadPageListItems sets neither depth
        // nor spine index on their entries.
        c = db.query("page_list", null, null, null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationList nav = new NavigationList();
            nav.setLabel("page-list");
            nav.setIdentifier(getString(c, "heading"));

            loadPageListItems(db, getLong(c, "db_id"), nav.getEntries());

            insertNavigation(db, getLong(c, "epub_db_id"), getLong(c, "navigation_document_db_id"), nav);
        }
        c.close();

        // Landmarks are copied with the label "landmarks"; unlike the other two, their items keep
        // epub_type through setTitle.
        c = db.query("landmarks", null, null, null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationList nav = new NavigationList();
            nav.setLabel("landmarks");
            nav.setIdentifier(getString(c, "heading"));

            loadLandmarkItems(db, getLong(c, "db_id"), nav.getEntries());

            insertNavigation(db, getLong(c, "epub_db_id"), getLong(c, "navigation_document_db_id"), nav);
        }
        c.close();

        // The old tables are dropped only after all three copy loops have finished, since each
        // loop still reads its item table.
        dropTocTable(db);
        dropTocItemTable(db);
        dropPageListTable(db);
        dropPageListItemTable(db);
        dropLandmarksTable(db);
        dropLandmarksItemTable(db);
    }

    /**
     * One row for each entry of a package document's bindings, keyed back to it by
     * package_document_db_id.
     */
    private void createMediaTypeTable(SQLiteDatabase db) {
        String sql = "create table media_type ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null, "
                + "media_type text not null, "
                + "handler text not null)";
        db.execSQL(sql);
    }

    /**
     * Unlike dcmes_element, this table has no _index column, and loadMetaEntries reads it without
     * an order by clause.
     */
    private void createMetaTable(SQLiteDatabase db) {
        String sql = "create table meta ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "metadata_db_id integer not null, "
                + "property text not null, "
                + "refines text, "
                + "id text, "
                + "scheme text, "
                + "value text)";
        db.execSQL(sql);
    }

    private void createMetadataTable(SQLiteDatabase db) {
        String sql = "create table metadata ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null)";
        db.execSQL(sql);
    }

    /**
     * nav_epub_type holds the navigation list label ("toc", "page-list", "landmarks" after
     * migration), and loadNavigationDocument uses it as the map key.
     */
    private void createNavTable(SQLiteDatabase db) {
        String sql = "create table nav ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "navigation_document_db_id integer not null, "
                + "heading text, "
                + "nav_epub_type text not null)";
        db.execSQL(sql);
    }

    /**
     * insertNavItems and loadNavItems use the columns as they are named here: _index holds the
     * entry's page number, encoded_href its page label, and epub_type its title.
     */
    private void createNavItemTable(SQLiteDatabase db) {
        String sql = "create table nav_item ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "nav_db_id integer not null, "
                + "epub_type text, "
                + "href text, "
                + "value text, "
                + "level integer not null, "
                + "_index integer not null, "
                + "itemref_index integer not null, "
                + "encoded_href text)";
        db.execSQL(sql);
    }

    /**
     * At most one navigation document per package document is read back, because
     * loadNavigationDocument limits its query to one row.
     */
    private void createNavigationDocumentTable(SQLiteDatabase db) {
        String sql = "create table navigation_document ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null, "
                + "file_type text not null, "
                + "full_path text)";
        db.execSQL(sql);
    }

    /**
     * _index keeps the order of package documents within a book; loadPackageDocuments sorts by it.
     */
    private void createPackageDocumentTable(SQLiteDatabase db) {
        String sql = "create table package_document ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "full_path text not null, "
                + "version text not null, "
                + "unique_identifier text, "
                + "prefix text, "
                + "xml_lang text, "
                + "dir text not null, "
                + "id text, "
                + "_index integer not null)";
        db.execSQL(sql);
    }

    /**
     * One row per layout: _key is LayoutKey.toString(). insertPage creates the row with both data
     * columns empty, and setPageCounts and setNavItemPages fill them later.
     */
    private void createPagesTable(SQLiteDatabase db) {
        String sql = "create table pages ("
                + "_key text primary key, "
                + "epub_db_id integer not null, "
                + "itemref_page_counts text, "
                + "nav_item_pages text)";
        db.execSQL(sql);
    }

    /**
     * _index keeps the container's rootfile order, which loadRootfiles restores.
     */
    private void createRootfileTable(SQLiteDatabase db) {
        String sql = "create table rootfile ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "full_path text not null, "
                + "_index integer not null)";
        db.execSQL(sql);
    }

    private void createSpineTable(SQLiteDatabase db) {
        String sql = "create table spine ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null, "
                + "id text, "
                + "toc text, "
                + "page_progression_direction text not null)";
        db.execSQL(sql);
    }

    /**
     * There is no primary key; saveReadingState keeps at most one row per package document by
     * updating when a row exists and inserting otherwise.
     */
    private void createStateTable(SQLiteDatabase db) {
        String sql = "create table state ("
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null, "
                + "itemref_index integer not null, "
                + "fragment text, "
                + "keyword text, "
                + "cfi text, "
                + "highlight_cfi integer not null, "
                + "percentage float not null, "
                + "media_overlay_playing integer not null)";
        db.execSQL(sql);
    }

    /**
     * The unique constraint on id covers the whole table, not one itemref; saveTextInput looks
     * rows up by both itemref_db_id and id.
     */
    private void createTextInputTable(SQLiteDatabase db) {
        String sql = "create table text_input ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "itemref_db_id integer not null, "
                + "id text not null unique, "
                + "value text)";
        db.execSQL(sql);
    }

    /**
     * flags holds a comma-joined int array written by insertThumbnail or updateThumbnail.
     */
    private void createThumbnailTable(SQLiteDatabase db) {
        String sql = "create table thumbnail ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "flags text)";
        db.execSQL(sql);
    }

    private void dropLandmarksTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists landmarks");
    }

    /**
     * Returns every saved input for one spine item; a book with none, or a failed query, yields an
     * empty list rather than null.
     */
    synchronized List<TextChangeEvent> getTextInputs(long itemrefDbId) {
        List<TextChangeEvent> inputs = new ArrayList<>();
        Cursor c = null;
        try {
            c = database.query("text_input", null, "itemref_db_id = ?",
                    new String[]{String.valueOf(itemrefDbId)}, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                TextChangeEvent event = new TextChangeEvent();
                event.setEpubId(getLong(c, "epub_db_id"));
                event.setItemrefId(getLong(c, "itemref_db_id"));
                event.setId(getString(c, "id"));
                event.setValue(getString(c, "value"));
                inputs.add(event);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return inputs;
    }

    /**
     * Returns null both when the book has no thumbnail row and when reading or parsing fails; only
     * the first matching row is read.
     */
    synchronized int[] getThumbnailFlags(long epubDbId) {
        Cursor c = null;
        try {
            int[] ret = null;
            c = database.query("thumbnail", new String[]{"flags"},
                    "epub_db_id = ?", new String[]{String.valueOf(epubDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                ret = TextUtils2.splitToInts(getString(c, "flags"), ",");
            }
            return ret;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Lets callers choose between insertThumbnail and updateThumbnail, since updateThumbnail
     * changes nothing when no row exists.
     */
    synchronized boolean hasThumbnail(long epubDbId) {
        Cursor c = null;
        try {
            boolean ret = false;
            c = database.query("thumbnail", new String[]{"epub_db_id"},
                    "epub_db_id = ?", new String[]{String.valueOf(epubDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                ret = true;
            }
            return ret;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new file, and then no upgrade step runs, so the created tables must
        // already match the newest schema.
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set before the steps run, so open reports an upgrade even if a step throws.
        upgraded = true;

        if (listener != null) {
            // The listener is stopped before any schema change and restarted in the finally block
            // below.
            listener.onStop(this);
        }

        // The task is run synchronously on the calling thread: doInBackground applies the steps,
        // and onPostExecute runs in finally so the listener is restarted even when a step throws.
        UpgradeTask task = new UpgradeTask(db, oldVersion, newVersion);
        try {
            // An exception from a step still propagates out of onUpgrade; SQLiteOpenHelper runs
            // onUpgrade inside a transaction, so the schema changes are rolled back and the file
            // keeps its old version.
            task.doInBackground();
        } finally {
            task.onPostExecute(null);
        }
    }

    /**
     * Appends rootfiles in _index order to the container's list; a failed query is logged and
     * leaves whatever rows were already added.
     */
    private void loadRootfiles(SQLiteDatabase db, long epubDbId, List<Container.ContainerDocument.Rootfile> rootfiles) {
        Cursor c = null;
        try {
            c = db.query("rootfile", null, "epub_db_id = ?",
                    new String[]{String.valueOf(epubDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Container.ContainerDocument.Rootfile rootfile = new Container.ContainerDocument.Rootfile(getString(c, "full_path"));
                rootfile.setIndex(getInt(c, "_index"));
                rootfiles.add(rootfile);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void createDcmesElementTable(SQLiteDatabase db) {
        String sql = "create table dcmes_element ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "metadata_db_id integer not null, "
                + "name text not null, "
                + "id text, "
                + "xml_lang text, "
                + "dir text not null, "
                + "value text, "
                + "_index integer not null)";
        db.execSQL(sql);
    }

    /**
     * Writes each package document and then its children; the generated row id is also stored on
     * the model so later calls, such as saveReadingState, can refer to it.
     */
    private void savePackageDocuments(SQLiteDatabase database, long epubDbId, List<PackageDocument> packageDocuments) {
        for (PackageDocument packageDocument : packageDocuments) {
            packageDocument.setEpubDbId(epubDbId);

            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("full_path", packageDocument.getFullPath());
            values.put("version", packageDocument.getVersion().getValue());
            values.put("unique_identifier", packageDocument.getUniqueIdentifier());
            values.put("prefix", packageDocument.getPrefix());
            values.put("xml_lang", packageDocument.getXmlLang());
            values.put("dir", packageDocument.getDir().getValue());
            values.put("id", packageDocument.getId());
            values.put("_index", packageDocument.getIndex());
            // The returned row id becomes package_document_db_id in every child table written
            // below.
            long id = database.insert("package_document", null, values);
            packageDocument.setDbId(id);

            insertMetadata(database, epubDbId, id, packageDocument.getMetadata());
            insertManifest(database, epubDbId, id, packageDocument.getManifest());
            insertSpine(database, epubDbId, id, packageDocument.getSpine());
            // Bindings and the navigation document are optional; when absent, no rows are written,
            // and the matching loaders leave the model unchanged.
            if (packageDocument.getBindings() != null) {
                insertMediaTypes(database, epubDbId, id, packageDocument.getBindings());
            }
            if (packageDocument.getNavigationDocument() != null) {
                insertNavigationDocument(database, epubDbId, id, packageDocument.getNavigationDocument());
            }
        }
    }

    /**
     * Because the connection is static, releasing any one instance closes it for every instance,
     * and each must call open again before querying.
     */
    public void release() {
        context = null;
        listener = null;
        if (database != null) {
            database.close();
            database = null;
        }
        // close() is the SQLiteOpenHelper method and releases the helper's own reference as well.
        close();
    }

    /**
     * Checks whether a book with this key is already stored; epub_key is unique, so the count is 0
     * or 1.
     */
    public synchronized boolean hasEpub(String key) {
        Cursor c = null;
        try {
            int size;
            try {
                c = database.query("epub", null, "epub_key = ?", new String[]{key}, null, null, null);
                size = c.getCount();
            } catch (Exception e) {
                logError(e);
                // A failed query reports true, so callers treat the key as present.
                return true;
            }
            return size > 0;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Reports whether a pages row exists for this layout; insertPage must run before setPageCounts
     * or setNavItemPages, which only update existing rows.
     */
    synchronized boolean hasPage(LayoutKey layoutKey) {
        Cursor c = null;
        try {
            boolean ret = false;
            c = database.query("pages", new String[]{"_key"}, "_key = ?",
                    new String[]{layoutKey.toString()}, null, null, null, "1");
            if (c.moveToFirst()) {
                ret = true;
            }
            return ret;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    public synchronized List<EpubAnnotation> getAnnotations(long itemrefDbId) {
        try {
            // Annotations for one spine item come newest first by created_time; a failure gives an
            // empty list.
            return queryAnnotations(database,"itemref_db_id = ?",
                    new String[]{String.valueOf(itemrefDbId)}, "created_time desc", null);
        } catch (Exception e) {
            logError(e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns an empty NavigationTarget when no state was saved for the package document, and null
     * only when the query fails.
     */
    synchronized NavigationTarget getReadingState(long packageDocumentDbId) {
        Cursor c = null;
        try {
            NavigationTarget readingState = new NavigationTarget();
            c = database.query("state", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null);
            if (c.moveToFirst()) {
                readingState.spineIndex = getInt(c, "itemref_index");
                readingState.fragment = getString(c, "fragment");
                readingState.keyword = getString(c, "keyword");

                // A stored CFI that does not parse leaves readingState.cfi unset, and the other
                // fields are still returned.
                try {
                    readingState.cfi = new EpubCFI(getString(c, "cfi"));
                } catch (EpubCFI.EpubCFIException ignored) {

                }
                // The flags were stored as 1 or 0 and are read back through getBoolean.
                readingState.highlightCfi = getBoolean(c, "highlight_cfi");
                readingState.progress = getFloat(c, "percentage");
                readingState.mediaPlaying = getBoolean(c, "media_overlay_playing");
            }
            return readingState;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Must run before any query method. getWritableDatabase is where SQLiteOpenHelper calls
     * onCreate or onUpgrade, so the return value tells the caller whether an upgrade ran while
     * opening.
     */
    public boolean open() {
        database = getWritableDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return upgraded;
    }

    /**
     * Inserts a whole book in one transaction; returns true only when nothing threw and the epub
     * row id is not negative.
     */
    synchronized boolean saveEpub(EpubBook epub) {
        long id = -1;
        try {
            // Nothing below is kept unless setTransactionSuccessful is reached; an exception skips
            // it, and endTransaction in finally rolls everything back.
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("epub_key", epub.getKey());
            // New books are stamped with the current schema version; rows that existed before step
            // 5 instead get the old version as the column default.
            values.put("db_version", 6);
            values.put("file_path", epub.getFilePath());
            values.put("encoded_file_path", epub.getEncodedFilePath());
            values.put("unzip_path", epub.getUnzipPath());
            id = database.insert("epub", null, values);
            epub.setDbId(id);
            epub.setDbVersion(6);

            for (Rootfile rootfile : epub.getContainer().getContainerDocument().getRootfiles()) {
                insertRootfile(database, id, rootfile);
            }
            savePackageDocuments(database, id, epub.getPackageDocuments());
            EncryptedData encryptedData = epub.getContainer().getEncryptedData();
            if (encryptedData != null) {
                for (EncryptedEntry entry : encryptedData.getEntries()) {
                    insertFontObfuscation(database, id, entry);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
            // After a rollback the model's id is reset to -1 as well, so it does not point at a
            // row that was never committed.
            id = -1;
            epub.setDbId(id);
        } finally {
            database.endTransaction();
        }
        return id >= 0;
    }

    private void createFontObfuscationTable(SQLiteDatabase db) {
        String sql = "create table font_obfuscation ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "cipher_reference text not null)";
        db.execSQL(sql);
    }

    /**
     * Builds one EpubBook per epub row and loads its whole tree with further queries per row; an
     * exception stops the loop and returns the books built so far.
     */
    private List<EpubBook> queryEpubs(SQLiteDatabase db, String selection,
                                      String[] selectionArgs, String orderBy, String limit) {
        List<EpubBook> epubs = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("epub", null, selection, selectionArgs, null, null, orderBy, limit);

            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                EpubBook epub = new EpubBook(getString(c, "epub_key"));
                epub.setDbVersion(getInt(c, "db_version"));
                epub.setDbId(getLong(c, "db_id"));
                epub.setFilePath(getString(c, "file_path"));
                epub.setEncodedFilePath(getString(c, "encoded_file_path"));
                epub.setUnzipPath(getString(c, "unzip_path"));
                // Child tables are matched by the epub row id, so setDbId must run before these
                // loads.
                loadRootfiles(db, epub.getDbId(), epub.getContainer().getContainerDocument().getRootfiles());
                loadPackageDocuments(db, epub.getDbId(), epub.getPackageDocuments());
                loadFontObfuscation(db, epub);

                epubs.add(epub);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return epubs;
    }

    /**
     * There is no primary key; getMediaOverlayFragments reads the first row for a manifest item.
     */
    private void createMediaOverlayFragmentsTable(SQLiteDatabase db) {
        String sql = "create table media_overlay_fragments ("
                + "manifest_item_db_id integer not null, "
                + "fragments text)";
        db.execSQL(sql);
    }

    /**
     * Package documents come back in _index order, each with its children loaded through its own
     * db_id.
     */
    private void loadPackageDocuments(SQLiteDatabase db, long epubDbId, List<PackageDocument> packageDocuments) {
        Cursor c = null;
        try {
            c = db.query("package_document", null, "epub_db_id = ?", new String[]{String.valueOf(epubDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                PackageDocument packageDocument = new PackageDocument(getString(c, "full_path"));
                packageDocument.setDbId(getLong(c, "db_id"));
                packageDocument.setEpubDbId(getLong(c, "epub_db_id"));
                packageDocument.setVersion(getString(c, "version"));
                packageDocument.setUniqueIdentifier(getString(c, "unique_identifier"));
                packageDocument.setPrefix(getString(c, "prefix"));
                packageDocument.setXmlLang(getString(c, "xml_lang"));
                packageDocument.setDir(getString(c, "dir"));
                packageDocument.setId(getString(c, "id"));
                packageDocument.setIndex(getInt(c, "_index"));

                loadMetadata(db, packageDocument.getDbId(), packageDocument.getMetadata());
                // The manifest must be loaded before the spine, because loadSpine links each
                // itemref to the manifest item with the same id.
                loadManifest(db, packageDocument.getDbId(), packageDocument.getManifest());
                loadSpine(db, packageDocument.getDbId(), packageDocument.getSpine(), packageDocument.getManifest().getItems());
                loadMediaTypes(db, packageDocument);
                loadNavigationDocument(db, packageDocument.getDbId(), packageDocument.getNavigationDocument());

                packageDocuments.add(packageDocument);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Looks up the column by name on each call; the helpers below do the same.
     */
    private Long getLong(Cursor c, String name) {
        return c.getLong(c.getColumnIndex(name));
    }

    private void createManifestItemTable(SQLiteDatabase db) {
        String sql = "create table manifest_item ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "manifest_db_id integer not null, "
                + "id text not null, "
                + "href text not null, "
                + "media_type text not null, "
                + "fallback text, "
                + "properties integer not null, "
                + "media_overlay text, "
                + "encoded_href text, "
                + "cfi text, "
                + "_index integer not null default 0)";
        db.execSQL(sql);
    }

    /**
     * Creates the version 6 schema in one go; any table or column added in an upgrade step must
     * also appear here, since new files never run the steps.
     */
    private void createAllTables(SQLiteDatabase db) {
        createEpubTable(db);
        createRootfileTable(db);
        createPackageDocumentTable(db);
        createMetadataTable(db);
        createDcmesElementTable(db);
        createMetaTable(db);
        createManifestTable(db);
        createManifestItemTable(db);
        createSpineTable(db);
        createItemrefTable(db);
        createMediaTypeTable(db);
        createNavigationDocumentTable(db);
        createNavTable(db);
        createNavItemTable(db);
        createPagesTable(db);
        createMediaOverlayFragmentsTable(db);
        createThumbnailTable(db);
        createTextInputTable(db);
        createAnnotationTable(db);
        createFontObfuscationTable(db);
        createStateTable(db);
    }

    private String getString(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    private void createAnnotationTable(SQLiteDatabase db) {
        // key is the primary key, so inserting a second annotation with the same key is rejected
        // by SQLite.
        String sql = "create table annotation ("
                + "key text primary key, "
                + "epub_db_id integer not null, "
                + "itemref_db_id integer not null, "
                + "cfi text not null, "
                + "selected_text text, "
                + "type text not null, "
                + "note text, "
                + "color integer, "
                + "created_time text not null, "
                + "updated_time text)";
        db.execSQL(sql);
    }

    /**
     * Reads the old toc item table; it has no try block, so a failure propagates into
     * migrateNavigation and the upgrade.
     */
    private void loadTocItems(SQLiteDatabase db, long tocDbId, List<NavigationPoint2> entries) {
        Cursor c = db.query("toc_item", null, "toc_db_id = ?", new String[]{String.valueOf(tocDbId)}, null, null, "_index");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationPoint2 item = new NavigationPoint2();
            item.setHref(getString(c, "href"));
            item.setLabel(getString(c, "value"));
            item.setDepth(getInt(c, "level"));
            item.setPageNumber(getInt(c, "_index"));
            item.setSpineIndex(getInt(c, "itemref_index"));
            item.setPageLabel(getString(c, "encoded_href"));
            entries.add(item);
        }
        c.close();
    }

    private void createManifestTable(SQLiteDatabase db) {
        String sql = "create table manifest ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "package_document_db_id integer not null, "
                + "id text)";
        db.execSQL(sql);
    }

    private void createItemrefTable(SQLiteDatabase db) {
        String sql = "create table itemref ("
                + "db_id integer primary key autoincrement, "
                + "epub_db_id integer not null, "
                + "spine_db_id integer not null, "
                + "idref text not null, "
                + "linear integer not null, "
                + "id text, "
                + "rendition_layout text not null, "
                + "rendition_orientation text not null, "
                + "rendition_spread text not null, "
                + "page_spread text not null, "
                + "rendition_flow text not null, "
                + "rendition_viewport_x integer not null, "
                + "rendition_viewport_y integer not null, "
                + "_index integer not null, "
                + "cfi text)";
        db.execSQL(sql);
    }

    private void createEpubTable(SQLiteDatabase db) {
        String sql = "create table epub ("
                + "db_id integer primary key autoincrement, "
                + "db_version integer not null, "
                + "epub_key text not null unique, "
                + "file_path text not null, "
                + "encoded_file_path text, "
                + "unzip_path text)";
        db.execSQL(sql);
    }

    /**
     * epub_key is unique, so the limit of one returns the single match; a missing key or an error
     * gives null.
     */
    public synchronized EpubBook getEpub(String key) {
        try {
            List<EpubBook> epubs = queryEpubs(database, "epub_key = ?", new String[]{key}, null, "1");
            return epubs.size() > 0 ? epubs.get(0) : null;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * Writes only db_version, matched by the book's row id.
     */
    synchronized void updateEpubVersion(EpubBook epub) {
        try {
            ContentValues values = new ContentValues();
            values.put("db_version", epub.getDbVersion());
            database.update("epub", values, "db_id = ?", new String[]{String.valueOf(epub.getDbId())});
        } catch (Exception e) {
            logError(e);
        }
    }

    private void insertRootfile(SQLiteDatabase db, long epubDbId, Rootfile rootfile) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("full_path", rootfile.getFullPath());
        values.put("_index", rootfile.getIndex());
        db.insert("rootfile", null, values);
    }

    boolean isTouchToPlay() {
        // Missing preference defaults to true.
        return preferences.getBoolean("namo_mo_touch_to_play", true);
    }

    /**
     * Old page list items carry no level or itemref index, so those setters are not called.
     */
    private void loadPageListItems(SQLiteDatabase db, long pageListDbId, List<NavigationPoint2> entries) {
        Cursor c = db.query("page_list_item", null, "page_list_db_id = ?", new String[]{String.valueOf(pageListDbId)}, null, null, "_index");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationPoint2 item = new NavigationPoint2();
            item.setHref(getString(c, "href"));
            item.setLabel(getString(c, "value"));
            item.setPageNumber(getInt(c, "_index"));
            item.setPageLabel(getString(c, "encoded_href"));
            entries.add(item);
        }
        c.close();
    }

    /**
     * Every meta row is added to the multimap under its property, so several entries with one
     * property are all kept.
     */
    private void loadMetaEntries(SQLiteDatabase db, long metadataDbId, MultiMap<String, Meta> metaEntries) {
        Cursor c = null;
        try {
            c = db.query("meta", null, "metadata_db_id = ?", new String[]{String.valueOf(metadataDbId)}, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Meta meta = new Meta(getString(c, "property"));
                meta.setRefines(getString(c, "refines"));
                meta.setId(getString(c, "id"));
                meta.setScheme(getString(c, "scheme"));
                meta.setValue(getString(c, "value"));
                metaEntries.put(meta.getProperty(), meta);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Creates an empty pages row for the layout; LayoutKey.getId() supplies the book id.
     */
    synchronized void insertPage(LayoutKey key) {
        try {
            ContentValues values = new ContentValues();
            values.put("_key", key.toString());
            values.put("epub_db_id", key.getId());
            database.insert("pages", null, values);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Only one metadata row per package document is read; its db_id then keys both element tables.
     */
    private void loadMetadata(SQLiteDatabase db, long packageDocumentDbId, Metadata metadata) {
        Cursor c = null;
        try {
            c = db.query("metadata", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                long metadataDbId = getLong(c, "db_id");
                loadDcmesElements(db, metadataDbId, metadata.getDcmesElements());
                loadMetaEntries(db, metadataDbId, metadata.getMetaEntries());
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private int getInt(Cursor c, String name) {
        return c.getInt(c.getColumnIndex(name));
    }

    /**
     * Discards every cached layout row; hasPage then reports false for any key until insertPage
     * runs again.
     */
    private void resetPagesTable(SQLiteDatabase db) {
        dropPagesTable(db);
        createPagesTable(db);
    }

    String[] getSkippability() {
        // The preference is a single comma-separated string.
        return TextUtils.split(preferences.getString("namo_mo_skippability", ""), ",");
    }

    /**
     * The metadata row must be inserted first, because its row id is the parent key for the
     * element and meta rows.
     */
    private void insertMetadata(SQLiteDatabase db, long epubDbId, long packageDocumentDbId, Metadata metadata) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("package_document_db_id", packageDocumentDbId);
        long metadataDbId = db.insert("metadata", null, values);
        insertDcmesElements(db, epubDbId, metadataDbId, metadata.getDcmesElements());
        insertMetaEntries(db, epubDbId, metadataDbId, metadata.getMetaEntries());
    }

    /**
     * Walks every list in the multimap, so each Meta is written as its own row.
     */
    private void insertMetaEntries(SQLiteDatabase db, long epubDbId, long metadataDbId,
                                   MultiMap<String, Meta> metaEntries) {
        for (String key : metaEntries.keySet()) {
            List<Meta> entries = metaEntries.get(key);
            for (Meta meta : entries) {
                ContentValues values = new ContentValues();
                values.put("epub_db_id", epubDbId);
                values.put("metadata_db_id", metadataDbId);
                values.put("property", meta.getProperty());
                values.put("refines", meta.getRefines());
                values.put("id", meta.getId());
                values.put("scheme", meta.getScheme());
                values.put("value", meta.getValue());
                db.insert("meta", null, values);
            }
        }
    }

    /**
     * Rows come back in _index order and are grouped in the multimap by element name.
     */
    private void loadDcmesElements(SQLiteDatabase db, long metadataDbId,
                                   MultiMap<DcmesElement.Name, DcmesElement> dcmesElements) {
        Cursor c = null;
        try {
            c = db.query("dcmes_element", null, "metadata_db_id = ?",
                    new String[]{String.valueOf(metadataDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                DcmesElement element = new DcmesElement(getString(c, "name"));
                element.setId(getString(c, "id"));
                element.setXmlLang(getString(c, "xml_lang"));
                element.setDir(getString(c, "dir"));
                element.setValue(getString(c, "value"));
                element.setIndex(getInt(c, "_index"));
                dcmesElements.put(element.getName(), element);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Each nav row becomes one NavigationList whose entries come from nav_item through the nav
     * row's db_id.
     */
    private List<NavigationList> loadNavigations(SQLiteDatabase db, long navigationDocumentDbId) {
        List<NavigationList> navs = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("nav", null, "navigation_document_db_id = ?",
                    new String[]{String.valueOf(navigationDocumentDbId)}, null, null, null);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                NavigationList nav = new NavigationList();
                nav.setLabel(getString(c, "nav_epub_type"));
                nav.setIdentifier(getString(c, "heading"));
                loadNavItems(db, getLong(c, "db_id"), nav.getEntries());
                navs.add(nav);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return navs;
    }

    private void insertDcmesElements(SQLiteDatabase db, long epubDbId, long metadataDbId,
                                     MultiMap<DcmesElement.Name, DcmesElement> dcmesElements) {
        for (DcmesElement.Name key : dcmesElements.keySet()) {
            List<DcmesElement> entries = dcmesElements.get(key);
            for (DcmesElement element : entries) {
                ContentValues values = new ContentValues();
                values.put("epub_db_id", epubDbId);
                values.put("metadata_db_id", metadataDbId);
                values.put("name", element.getName().getValue());
                values.put("id", element.getId());
                values.put("xml_lang", element.getXmlLang());
                values.put("dir", element.getDir().getValue());
                values.put("value", element.getValue());
                values.put("_index", element.getIndex());
                db.insert("dcmes_element", null, values);
            }
        }
    }

    /**
     * Entries are returned in the order of the _index column, which holds each entry's page
     * number.
     */
    private void loadNavItems(SQLiteDatabase db, long navigationListDbId, List<NavigationPoint2> entries) {
        Cursor c = null;
        try {
            c = db.query("nav_item", null, "nav_db_id = ?", new String[]{String.valueOf(navigationListDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                NavigationPoint2 item = new NavigationPoint2();
                item.setTitle(getString(c, "epub_type"));
                item.setHref(getString(c, "href"));
                item.setLabel(getString(c, "value"));
                item.setDepth(getInt(c, "level"));
                item.setPageNumber(getInt(c, "_index"));
                item.setSpineIndex(getInt(c, "itemref_index"));
                item.setPageLabel(getString(c, "encoded_href"));
                entries.add(item);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Only one manifest row per package document is read; its db_id keys the manifest items.
     */
    private void loadManifest(SQLiteDatabase db, long packageDocumentDbId, Manifest manifest) {
        Cursor c = null;
        try {
            c = db.query("manifest", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                manifest.setId(getString(c, "id"));
                loadManifestItems(db, getLong(c, "db_id"), manifest.getItems());
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertManifest(SQLiteDatabase db, long epubDbId, long packageDocumentDbId,
                                Manifest manifest) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("package_document_db_id", packageDocumentDbId);
        values.put("id", manifest.getId());
        long manifestDbId = db.insert("manifest", null, values);
        insertManifestItems(db, epubDbId, manifestDbId, manifest.getItems());
    }

    private void insertNavItems(SQLiteDatabase db, long epubDbId, long navigationListDbId,
                                List<NavigationPoint2> entries) {
        for (NavigationPoint2 item : entries) {
            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("nav_db_id", navigationListDbId);
            values.put("epub_type", item.getTitle());
            values.put("href", item.getHref());
            values.put("value", item.getLabel());
            values.put("level", item.getDepth());
            values.put("_index", item.getPageNumber());
            values.put("itemref_index", item.getSpineIndex());
            values.put("encoded_href", item.getPageLabel());
            db.insert("nav_item", null, values);
        }
    }

    /**
     * Items are put into the map by id, so a repeated id keeps the row read last.
     */
    private void loadManifestItems(SQLiteDatabase db, long manifestDbId, Map<String, ManifestItem2> items) {
        Cursor c = null;
        try {
            c = db.query("manifest_item", null, "manifest_db_id = ?",
                    new String[]{String.valueOf(manifestDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ManifestItem2 item = new ManifestItem2(getString(c, "id"),
                        getString(c, "href"), getString(c, "media_type"));
                item.setFallback(getString(c, "fallback"));
                item.setProperties(getInt(c, "properties"));
                item.setMediaOverlay(getString(c, "media_overlay"));
                item.setEncodedHref(getString(c, "encoded_href"));
                item.setCfi(getString(c, "cfi"));
                item.setIndex(getInt(c, "_index"));
                // Costs one extra query per manifest item; the fragments come back as the stored
                // comma-joined string.
                item.setFragments(getMediaOverlayFragments(db, getLong(c, "db_id")));
                items.put(item.getId(), item);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns null when there is no row for the layout, when nav_item_pages is still empty, or
     * when the stored text is not valid JSON.
     */
    synchronized JSONObject getNavItemPages(LayoutKey layoutKey) {
        Cursor c = null;
        try {
            JSONObject map = null;
            c = database.query("pages", new String[]{"nav_item_pages"},
                    "_key = ?", new String[]{layoutKey.toString()}, null, null, null, "1");
            if (c.moveToFirst() && getString(c, "nav_item_pages") != null) {
                map = new JSONObject(getString(c, "nav_item_pages"));
            }
            return map;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * The insertion order follows the map's key order; _index is stored so loadManifestItems can
     * restore item order.
     */
    private void insertManifestItems(SQLiteDatabase db, long epubDbId, long manifestDbId, Map<String, ManifestItem2> items) {
        for (String key : items.keySet()) {
            ManifestItem2 item = items.get(key);
            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("manifest_db_id", manifestDbId);
            values.put("id", item.getId());
            values.put("href", item.getHref());
            values.put("media_type", item.getMediaType());
            values.put("fallback", item.getFallback());
            values.put("properties", item.getProperties());
            values.put("media_overlay", item.getMediaOverlay());
            values.put("encoded_href", item.getEncodedHref());
            // Only the base path of the CFI is stored; loadManifestItems passes it back to setCfi
            // as a string.
            values.put("cfi", item.getCfi() != null ? item.getCfi().getBasePath().toString() : null);
            values.put("_index", item.getIndex());
            long manifestItemDbId = db.insert("manifest_item", null, values);

            // Fragments are stored only for items with a media overlay, so other items have no
            // media_overlay_fragments row.
            if (item.getMediaOverlay() != null)
                insertMediaOverlayFragments(db, manifestItemDbId, item.getFragments());
        }
    }

    /**
     * Updates an existing thumbnail row only; call insertThumbnail first when hasThumbnail is
     * false.
     */
    synchronized void updateThumbnail(long epubDbId, int[] flags) {
        try {
            ContentValues values = new ContentValues();
            values.put("flags", TextUtils2.joinInts(flags, ","));
            database.update("thumbnail", values, "epub_db_id = ?", new String[]{String.valueOf(epubDbId)});
        } catch (Exception e) {
            logError(e);
        }
    }

    private float getFloat(Cursor c, String name) {
        return c.getFloat(c.getColumnIndex(name));
    }

    // Fills the new _index column from the second step of each stored CFI.
    private void addManifestItemIndex(SQLiteDatabase database) {
        database.execSQL("alter table manifest_item add column _index integer not null default 0");

        Cursor c = database.query("manifest_item",
                new String[]{"db_id", "cfi"}, null, null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            try {
                String cfi = getString(c, "cfi");
                ContentValues values = new ContentValues();
                // Takes the digits of the second CFI step and turns them back into an index. For
                // example, "/4/8!" gives 8, and (8 - 2) / 2 = 3. A null CFI, or one the regex does
                // not match, makes this line throw; parseInt then sees the whole string. Such a
                // row keeps the column default of 0.
                values.put("_index", (Integer.parseInt(cfi.replaceAll("^/\\d+/(\\d+).*$", "$1")) - 2) / 2);
                database.update("manifest_item", values, "db_id = ?",
                        new String[]{String.valueOf(getLong(c, "db_id"))});
            } catch (Exception ignored) {

            }
        }
        if (c != null)
            c.close();
    }

    /**
     * Returns null when the item has no fragments row or the query fails.
     */
    private String getMediaOverlayFragments(SQLiteDatabase db, long manifestItemDbId) {
        Cursor c = null;
        try {
            String str = null;
            c = db.query("media_overlay_fragments", null, "manifest_item_db_id = ?",
                    new String[]{String.valueOf(manifestItemDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                str = getString(c, "fragments");
            }
            return str;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * The fragment ids are joined with commas into a single text column.
     */
    private void insertMediaOverlayFragments(SQLiteDatabase db, long manifestItemDbId, String[] fragments) {
        ContentValues values = new ContentValues();
        values.put("manifest_item_db_id", manifestItemDbId);
        values.put("fragments", TextUtils2.join(fragments, ","));
        db.insert("media_overlay_fragments", null, values);
    }

    /**
     * Only one spine row per package document is read; its db_id keys the itemrefs.
     */
    private void loadSpine(SQLiteDatabase db, long packageDocumentDbId, Spine spine, Map<String, ManifestItem2> items) {
        Cursor c = null;
        try {
            c = db.query("spine", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                spine.setId(getString(c, "id"));
                spine.setToc(getString(c, "toc"));

                spine.setPageProgressionDirection(getString(c, "page_progression_direction"));

                loadItemrefs(db, getLong(c, "db_id"), spine.getItems(), items);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertSpine(SQLiteDatabase db, long epubDbId, long packageDocumentDbId, Spine spine) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("package_document_db_id", packageDocumentDbId);
        values.put("id", spine.getId());
        values.put("toc", spine.getToc());
        values.put("page_progression_direction", spine.getPageProgressionDirection().getValue());

        long spineDbId = db.insert("spine", null, values);

        insertItemrefs(db, epubDbId, spineDbId, spine.getItems());
    }

    /**
     * Itemrefs come back in _index order; each is linked to the manifest item whose id equals its
     * idref.
     */
    private void loadItemrefs(SQLiteDatabase db, long spineDbId, List<SpineItem2> items, Map<String, ManifestItem2> manifestItems) {
        Cursor c = null;
        try {
            c = db.query("itemref", null, "spine_db_id = ?", new String[]{String.valueOf(spineDbId)}, null, null, "_index");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                SpineItem2 spineItem = new SpineItem2(getString(c, "idref"));
                spineItem.setDbId(getLong(c, "db_id"));
                spineItem.setEpubDbId(getLong(c, "epub_db_id"));
                spineItem.setLinear(getBoolean(c, "linear"));
                spineItem.setId(getString(c, "id"));
                spineItem.setRenditionLayout(getString(c, "rendition_layout"));
                spineItem.setRenditionOrientation(getString(c, "rendition_orientation"));
                spineItem.setRenditionSpread(getString(c, "rendition_spread"));
                spineItem.setPageSpread(getString(c, "page_spread"));
                spineItem.setRenditionFlow(getString(c, "rendition_flow"));
                spineItem.setSize(getInt(c, "rendition_viewport_x"), getInt(c, "rendition_viewport_y"));
                spineItem.setIndex(getInt(c, "_index"));
                spineItem.setCfi(getString(c, "cfi"));
                // Map.get gives null when no manifest item has this id, and the spine item is
                // still added.
                spineItem.setManifestItem(manifestItems.get(spineItem.getIdref()));
                items.add(spineItem);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertItemrefs(SQLiteDatabase db, long epubDbId, long spineDbId, List<SpineItem2> items) {
        for (SpineItem2 spineItem : items) {
            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("spine_db_id", spineDbId);
            values.put("idref", spineItem.getIdref());
            // ContentValues stores the boolean as 1 or 0, which getBoolean reads back.
            values.put("linear", spineItem.isLinear());
            values.put("id", spineItem.getId());
            values.put("rendition_layout", spineItem.getRenditionLayout().getValue());
            values.put("rendition_orientation", spineItem.getRenditionOrientation().getValue());
            values.put("rendition_spread", spineItem.getRenditionSpread().getValue());
            values.put("page_spread", spineItem.getPageSpread().getValue());
            values.put("rendition_flow", spineItem.getRenditionFlow().getValue());
            values.put("rendition_viewport_x", spineItem.getViewportWidth());
            values.put("rendition_viewport_y", spineItem.getViewportHeight());
            values.put("_index", spineItem.getIndex());
            // As with manifest items, only the CFI base path is stored.
            values.put("cfi", spineItem.getCfi() != null ? spineItem.getCfi().getBasePath().toString() : null);
            db.insert("itemref", null, values);
        }
    }

    /**
     * Changes only the viewport size of one itemref, matched by its row id.
     */
    synchronized void updateItemrefViewport(SpineItem2 item) {
        try {
            ContentValues values = new ContentValues();
            values.put("rendition_viewport_x", item.getViewportWidth());
            values.put("rendition_viewport_y", item.getViewportHeight());
            database.update("itemref", values, "db_id = ?", new String[]{String.valueOf(item.getDbId())});
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Bindings are created only when at least one row exists; a later row with the same media type
     * replaces an earlier one in the map.
     */
    private void loadMediaTypes(SQLiteDatabase db, PackageDocument packageDocument) {
        Cursor c = null;
        try {
            c = db.query("media_type", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocument.getDbId())}, null, null, null);
            if (c.moveToFirst()) {
                Bindings bindings = new Bindings();
                Map<String, Bindings.BindingEntry> entries = bindings.getEntries();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    Bindings.BindingEntry entry = new Bindings.BindingEntry(
                            getString(c, "media_type"), getString(c, "handler"));
                    entries.put(entry.getMediaType(), entry);
                }
                packageDocument.setBindings(bindings);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertMediaTypes(SQLiteDatabase db, long epubDbId, long packageDocumentDbId,
                                  Bindings bindings) {
        Map<String, Bindings.BindingEntry> entries = bindings.getEntries();
        for (String mediaType : entries.keySet()) {
            Bindings.BindingEntry entry = entries.get(mediaType);
            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("package_document_db_id", packageDocumentDbId);
            values.put("media_type", entry.getMediaType());
            values.put("handler", entry.getHandler());
            db.insert("media_type", null, values);
        }
    }

    /**
     * Restores file type and base URL, then adds each navigation list under its label.
     */
    private void loadNavigationDocument(SQLiteDatabase db, long packageDocumentDbId, NavigationDocument navDoc) {
        Cursor c = null;
        try {
            c = db.query("navigation_document", null, "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null, "1");
            if (c.moveToFirst()) {
                navDoc.setFileType(getString(c, "file_type"));
                navDoc.setBaseUrl(getString(c, "full_path"));
                List<NavigationList> navs = loadNavigations(db, getLong(c, "db_id"));
                for (NavigationList nav : navs) {
                    navDoc.putNavList(nav.getLabel(), nav);
                }
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertNavigationDocument(SQLiteDatabase db, long epubDbId, long packageDocumentDbId,
                                          NavigationDocument navDoc) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("package_document_db_id", packageDocumentDbId);
        values.put("file_type", navDoc.getFileType().getValue());
        values.put("full_path", navDoc.getBaseUrl());

        long navigationDocumentDbId = db.insert("navigation_document", null, values);

        // Each navigation list is written as a nav row plus its items, all under the new
        // navigation document id.
        for (String key : navDoc.getNavLists().keySet()) {
            NavigationList navigationList = navDoc.getNavLists().get(key);
            insertNavigation(db, epubDbId, navigationDocumentDbId, navigationList);
        }
    }

    /**
     * The nav row is inserted first, because its row id is the parent key for insertNavItems.
     */
    private void insertNavigation(SQLiteDatabase db, long epubDbId, long navigationDocumentDbId,
                                  NavigationList navigationList) {
        ContentValues nav = new ContentValues();
        nav.put("epub_db_id", epubDbId);
        nav.put("navigation_document_db_id", navigationDocumentDbId);
        nav.put("heading", navigationList.getIdentifier());
        nav.put("nav_epub_type", navigationList.getLabel());

        long navDbId = db.insert("nav", null, nav);

        insertNavItems(db, epubDbId, navDbId, navigationList.getEntries());
    }

    private void loadFontObfuscation(SQLiteDatabase db, EpubBook epub) {
        Cursor c = null;
        try {
            c = db.query("font_obfuscation", null, "epub_db_id = ?",
                    new String[]{String.valueOf(epub.getDbId())}, null, null, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                EncryptedData encryptedData = new EncryptedData();
                List<EncryptedEntry> entries = encryptedData.getEntries();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    entries.add(new EncryptedEntry(getString(c, "cipher_reference")));
                }
                epub.getContainer().setEncryptedData(encryptedData);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void insertFontObfuscation(SQLiteDatabase database, long epubDbId, EncryptedEntry entry) {
        ContentValues values = new ContentValues();
        values.put("epub_db_id", epubDbId);
        values.put("cipher_reference", entry.getCipherReference());
        database.insert("font_obfuscation", null, values);
    }

    /**
     * Returns null when no row exists for the layout or reading fails.
     */
    synchronized int[] getPageCounts(LayoutKey layoutKey) {
        Cursor c = null;
        try {
            int[] counts = null;
            c = database.query("pages", new String[]{"itemref_page_counts"},
                    "_key = ?", new String[]{layoutKey.toString()}, null, null, null, "1");
            if (c.moveToFirst()) {
                counts = TextUtils2.splitToInts(getString(c, "itemref_page_counts"), ",");
            }
            return counts;
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Updates an existing row only; with no pages row for the key, nothing is written.
     */
    synchronized void setPageCounts(LayoutKey layoutKey, int[] counts) {
        try {
            ContentValues values = new ContentValues();
            values.put("itemref_page_counts", TextUtils2.joinInts(counts, ","));
            database.update("pages", values, "_key = ?", new String[]{layoutKey.toString()});
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Same rule as setPageCounts: the row must already exist from insertPage.
     */
    synchronized void setNavItemPages(LayoutKey layoutKey, JSONObject map) {
        try {
            ContentValues values = new ContentValues();
            values.put("nav_item_pages", map.toString());
            database.update("pages", values, "_key = ?", new String[]{layoutKey.toString()});
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Adds a new row; calling it again for the same book adds another row, and the readers use
     * only the first match.
     */
    synchronized void insertThumbnail(long epubDbId, int[] flags) {
        try {
            ContentValues values = new ContentValues();
            values.put("epub_db_id", epubDbId);
            values.put("flags", TextUtils2.joinInts(flags, ","));
            database.insert("thumbnail", null, values);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Upsert keyed by itemref id and input id: an existing row gets its value replaced, otherwise
     * a full row is inserted.
     */
    public synchronized void saveTextInput(TextChangeEvent event) {
        Cursor c = null;
        try {
            c = database.query("text_input", new String[]{"db_id"}, "itemref_db_id = ? and id = ?",
                    new String[]{String.valueOf(event.getItemrefId()), event.getId()}, null, null, null, "1");
            boolean update = c.moveToFirst();
            ContentValues values = new ContentValues();
            values.put("value", event.getValue());
            if (update) {
                database.update("text_input", values, "itemref_db_id = ? and id = ?",
                        new String[]{String.valueOf(event.getItemrefId()), event.getId()});
            } else {
                values.put("epub_db_id", event.getEpubId());
                values.put("itemref_db_id", event.getItemrefId());
                values.put("id", event.getId());
                database.insert("text_input", null, values);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Builds EpubAnnotation objects from annotation rows; an exception stops the loop and returns
     * those built so far.
     */
    private List<EpubAnnotation> queryAnnotations(SQLiteDatabase db, String selection,
                                                  String[] selectionArgs, String orderBy, String limit) {
        List<EpubAnnotation> annotations = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("annotation", null, selection, selectionArgs, null, null, orderBy, limit);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                EpubAnnotation annotation = new EpubAnnotation();
                annotation.setKey(getString(c, "key"));
                annotation.setEpubDbId(getLong(c, "epub_db_id"));
                annotation.setCFI(getString(c, "cfi"));
                annotation.setSelectedText(getString(c, "selected_text"));
                annotation.setAnnotationType(getString(c, "type"));
                annotation.setNote(getString(c, "note"));
                annotation.setColor(getInt(c, "color"));
                // The time columns are read as longs.
                annotation.setCreated(getLong(c, "created_time"));
                annotation.setModifiedTime(getLong(c, "updated_time"));
                annotations.add(annotation);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
        return annotations;
    }

    /**
     * Upsert keyed by package document id; epub and package ids are written only when the row is
     * inserted.
     */
    synchronized void saveReadingState(long epubDbId, long packageDocumentDbId, NavigationTarget state) {
        Cursor c = null;
        try {
            c = database.query("state", new String[]{"epub_db_id"},
                    "package_document_db_id = ?",
                    new String[]{String.valueOf(packageDocumentDbId)}, null, null, null, "1");
            boolean update = c.moveToFirst();
            ContentValues values = new ContentValues();
            values.put("itemref_index", state.spineIndex);
            values.put("fragment", state.fragment);
            values.put("keyword", state.keyword);
            // A null CFI is stored as SQL null.
            values.put("cfi", state.cfi == null ? null : state.cfi.toString());
            values.put("highlight_cfi", state.highlightCfi);
            values.put("percentage", state.progress);
            values.put("media_overlay_playing", state.mediaPlaying);
            if (update) {
                database.update("state", values, "package_document_db_id = ?",
                        new String[]{String.valueOf(packageDocumentDbId)});
            } else {
                values.put("epub_db_id", epubDbId);
                values.put("package_document_db_id", packageDocumentDbId);
                database.insert("state", null, values);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private Boolean getBoolean(Cursor c, String name) {
        // Any non-zero integer counts as true.
        return c.getInt(c.getColumnIndex(name)) != 0;
    }

    /**
     * Errors are reported through the shared Analytics helper; callers then fall back to their
     * default return value.
     */
    private void logError(Throwable e) {
        Analytics.logException(e);
    }

    // Recreates the annotation table with range CFIs; rows whose itemref has no CFI are dropped.
    private void rebuildAnnotationTable(SQLiteDatabase database) {
        // Rows are collected in memory first, because the old table is dropped before the new one
        // is filled.
        List<ContentValues> list = new ArrayList<>();
        Cursor c = database.query("annotation", null, null, null, null, null, null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String cfi = null;
            // Each annotation's itemref CFI is read from the itemref table; setDefaultCfi has
            // already filled it during step 3.
            Cursor c2 = database.query("itemref", new String[]{"cfi"}, "db_id= ?", new String[]{String.valueOf(getLong(c, "itemref_db_id"))}, null, null, null);
            if (c2.moveToFirst()) {
                cfi = getString(c2, "cfi");
            }
            c2.close();
            if (cfi == null) continue;

            ContentValues values = new ContentValues();
            values.put("key", getString(c, "key"));
            values.put("epub_db_id", getLong(c, "epub_db_id"));
            values.put("itemref_db_id", getLong(c, "itemref_db_id"));
            values.put("selected_text", getString(c, "selected_text"));
            values.put("note", getString(c, "note"));
            values.put("color", getInt(c, "color"));
            values.put("created_time", getLong(c, "created_time"));
            values.put("updated_time", getLong(c, "updated_time"));
            // Joins the itemref CFI and the old start and end CFIs into a range, e.g. "/6/4!",
            // "/4/2" and "/4/8" become "epubcfi(/6/4!,/4/2,/4/8)".
            values.put("cfi", "epubcfi(" + cfi + "," + getString(c, "start_cfi") + "," + getString(c, "end_cfi") + ")");
            // Every migrated annotation gets the highlight type.
            values.put("type", Type.HIGHLIGHT.getValue());
            list.add(values);
        }
        if (c != null)
            c.close();

        // The table is dropped and recreated with the current columns.
        database.execSQL("drop table if exists annotation");

        createAnnotationTable(database);

        for (ContentValues values : list) {
            database.insert("annotation", null, values);
        }
    }

    /**
     * Reads old landmark items in _index order; like the other old readers, it has no try block.
     */
    private void loadLandmarkItems(SQLiteDatabase db, long landmarksDbId, List<NavigationPoint2> items) {
        Cursor c = db.query("landmarks_item", null, "landmarks_db_id = ?", new String[]{String.valueOf(landmarksDbId)}, null, null, "_index");
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            NavigationPoint2 item = new NavigationPoint2();
            item.setTitle(getString(c, "epub_type"));
            item.setHref(getString(c, "href"));
            item.setLabel(getString(c, "value"));
            item.setPageNumber(getInt(c, "_index"));
            item.setPageLabel(getString(c, "encoded_href"));
            items.add(item);
        }
        c.close();
    }

    /**
     * Holds the upgrade steps. onUpgrade calls doInBackground and onPostExecute directly, so the
     * steps run on the thread that opened the database.
     */
    class UpgradeTask extends AsyncTaskCompat<Void, Object, Void> {
        SQLiteDatabase database;
        int oldVersion, newVersion;

        UpgradeTask(SQLiteDatabase database, int oldVersion, int newVersion) {
            this.database = database;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }

        private void upgradeToVersion2(SQLiteDatabase database) {
            // Step 2 only adds the thumbnail table.
            EpubLibraryDatabase.this.createThumbnailTable(database);
        }

        /**
         * The order matters: the index is read from the old CFIs before setDefaultCfi rewrites
         * them, and rebuildAnnotationTable reads the rewritten itemref CFIs.
         */
        private void upgradeToVersion3(SQLiteDatabase database) {
            addManifestItemIndex(database);
            setDefaultCfi(database);
            resetPagesTable(database);
            rebuildAnnotationTable(database);
            migrateNavigation(database);
            createMediaOverlayFragmentsTable(database);
            createFontObfuscationTable(database);
            createStateTable(database);
        }

        private void upgradeToVersion4(SQLiteDatabase database) {
            // Existing rows get a null unzip_path.
            database.execSQL("alter table epub add column unzip_path text");
        }

        private void upgradeToVersion5(SQLiteDatabase database) {
            // Existing books get the version the file had before the upgrade as their db_version,
            // e.g. 3 when upgrading from version 3.
            database.execSQL("alter table epub add column db_version integer not null default " + oldVersion);
            // Existing itemrefs get the default rendition flow value, and both viewport columns
            // default to 0.
            database.execSQL("alter table itemref add column rendition_flow text not null default '" + RenditionFlow.getDefault().getValue() + "'");
            database.execSQL("alter table itemref add column rendition_viewport_x integer not null default 0");
            database.execSQL("alter table itemref add column rendition_viewport_y integer not null default 0");
        }

        private void upgradeToVersion6(SQLiteDatabase database) {
            // Step 6 discards cached page layouts.
            resetPagesTable(database);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The checks are cumulative, not exclusive: a version 1 file runs steps 2 through 6 in
            // order, and a version 4 file runs only 5 and 6.
            if (oldVersion < 2)
                upgradeToVersion2(database);

            if (oldVersion < 3)
                upgradeToVersion3(database);

            if (oldVersion < 4)
                upgradeToVersion4(database);

            if (oldVersion < 5)
                upgradeToVersion5(database);

            if (oldVersion < 6)
                upgradeToVersion6(database);

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Passes any progress values to the listener's onEvent.
            if (listener != null)
                listener.onEvent(EpubLibraryDatabase.this, values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Restarts the listener that onUpgrade stopped before the steps ran.
            if (listener != null)
                listener.onStart(EpubLibraryDatabase.this);
        }
    }
}
