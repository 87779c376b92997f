/*
 * Shows the user's library of borrowed e-books. Rows come from the local database into allBooks;
 * refreshList copies the unexpired ones into shownBooks, which backs the list adapter, and deletes
 * expired ones along with their files and DRM licenses. A WebView's navigations are intercepted
 * and read as commands, chiefly downloadEBook: startDownload turns its JSON into a BookInfo, then
 * BookDownloadTask fetches the file, unpacks its DRM zip into the book's folder for type 1, and
 * saves the row. A launch URI with book parameters either opens a matching local book at once or
 * asks the server for a direct download. On each resume BookRefreshTask asks the server for each
 * book's due date, updates or deletes the book, then reloads the list. Static fields such as the
 * running downloads and the download flags outlive any one instance, so a recreated activity
 * inherits them.
 */
package com.mileno.B2BLib.ebook0027.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.EntryHandle;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.a.BookListAdapter;
import com.mileno.B2BLib.ebook0027.base.BaseActivity;
import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.mileno.B2BLib.ebook0027.common.DRMUtil;
import com.mileno.B2BLib.ebook0027.common.DateUtil;
import com.mileno.B2BLib.ebook0027.common.EbookApiClient;
import com.mileno.B2BLib.ebook0027.common.FileUtil;
import com.mileno.B2BLib.ebook0027.common.StringUtil;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.utils.DRMManager;
import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 나의 서재 화면(보관함)
 *
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class MyLibraryActivity extends BaseActivity {

    // Running downloads keyed by book id. The map is static and outlives the activity, so onCreate
    // points each task in it at the new instance's adapter. downloadBook puts a task here before
    // starting it, and a second download of the same id replaces the earlier entry.
    static HashMap<Long, BookDownloadTask> downloadTasks = new HashMap<Long, BookDownloadTask>();

    private WebView webView;
    private ImageView backButton;
    private ImageView forwardButton;

    // handler goes to the direct-download request made for a launch URI. messageHandler receives
    // the download task's result codes (10007, 10009, 10010, 400) and is also passed when a book
    // is opened.
    private Handler handler = new MyLibraryHandler(this);
    Handler messageHandler = new MyLibraryMessageHandler(this);
    private int pendingState = 0;

    AppPreferences settings;
    private ListView bookListView;
    TextView statusText;
    private ImageView logoView;

    int currentTab;
    // Set when a downloadEBook navigation starts a download, so later ones are ignored until
    // onCreate or the creation of dialog 10007 clears it.
    static boolean downloadRequested = false;
    int refreshOnStart = 1;
    int downloadProgress;
    // While false, startDownload on a book already in allBooks asks through dialog 2 instead of
    // downloading. While true, the stored record is reused and overwritten with the new JSON
    // values.
    static boolean reuseExistingBook = false;
    // Lets downloadBook go on over mobile data with no Wi-Fi; without it, dialog 10011 asks first.
    static boolean mobileNetworkAllowed = false;

    // When 1, onDestroy opens the book whose id is saved in settings; it is reset to 0 before each
    // open.
    int pendingOpen = 0;
    // The launch URI's book_code, compared case-insensitively with each stored book's path.
    public static String currentBookCode;
    ProgressDialog downloadDialog;
    ProgressDialog progressDialog;
    private LinearLayout diaryLayout;
    private LinearLayout infoLayout;
    private LinearLayout libraryLayout;

    public boolean editMode = false;

    // allBooks mirrors every stored row, including expired ones until the next refreshList.
    // shownBooks is the very list handed to the adapter in onCreate, so changing it and then
    // calling notifyDataSetChanged is how the screen changes.
    ArrayList<BookInfo> allBooks;
    ArrayList<BookInfo> shownBooks;

    ProgressBar progressBar;

    BookListAdapter bookAdapter;
    DbController bookDatabase;
    // The latest download JSON, taken from a downloadEBook URL or from the arguments of dialog 2.
    String bookDataJson = "";

    /**
     * Initialize the views and button listeners
     */
    private void initViews() {
        statusText = (TextView) findViewById(R.id.showstatus);
        // refreshList shows this again only when allBooks is empty.
        statusText.setVisibility(View.INVISIBLE);

        logoView = (ImageView) findViewById(R.id.logo);
        backButton = (ImageView) findViewById(R.id.back);
        forwardButton = (ImageView) findViewById(R.id.forward);

        ((ImageButton) findViewById(R.id.button_myinfo)).setOnClickListener(new MyLibraryMyInfoListener(this));
        ((ImageButton) findViewById(R.id.button_mylib)).setOnClickListener(new MyLibraryEditListener(this));
        ((ImageButton) findViewById(R.id.button_refresh)).setOnClickListener(new MyLibraryRefreshListener(this));
        ((ImageButton) findViewById(R.id.btn_viewer_settings)).setOnClickListener(new MyLibraryMenuClickListener(this));
    }

    /**
     * Initialize the list
     */
    private void setupList() {
        registerForContextMenu(bookListView);

        bookAdapter.setOnBookClickListener(new MyLibraryDownloadListener(this));
        bookAdapter.setCallback(new MyLibraryLoadListener(this));

        bookListView.setAdapter(bookAdapter);
        bookListView.setItemsCanFocus(false);

        // refreshOnStart is 0 after a launch URI, so that start skips this refresh. onResume still
        // calls refreshBooks, so a plain start runs two refresh tasks.
        if (refreshOnStart == 1) {
            BookRefreshTask task = new BookRefreshTask();
            task.execute();
        }
    }

    // Each call builds a new BookRefreshTask, which copies allBooks as it stands now; the task
    // reloads the list from the database when it ends.
    final void refreshBooks() {
        EbookApiClient client = new EbookApiClient(this);
        BookRefreshTask task = new BookRefreshTask();
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 1 closes the progress dialog; other results
        // leave it as is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylibrary);

        // Chooses the tab that refreshList lays out: 0 is edit mode, 1 is the normal list and the
        // default, and any other value hides all three layouts.
        currentTab = getIntent().getIntExtra("MY_INDEX", 1);

        allBooks = new ArrayList<BookInfo>();
        shownBooks = new ArrayList<BookInfo>();
        // The adapter shares shownBooks instead of copying it, so list edits elsewhere reach the
        // screen through notifyDataSetChanged.
        bookAdapter = new BookListAdapter(this, shownBooks);
        bookDatabase = new DbController(this);
        settings = new AppPreferences(this);

        // Tags crash reports with the logged-in user when there is one.
        String loginedUserName = settings.getLoginedUserName();
        if (loginedUserName != null) {
            crashlytics.setUserId(loginedUserName);
        }

        // A launch URI carries a book to open or download; without one, the activity only shows
        // the library.
        Uri intentUri = this.getIntent().getData();

        if (intentUri != null) {
            try {
                // The launch handles its own book, so setupList skips the start-up refresh.
                refreshOnStart = 0;
                // The url parameter is saved as the host URL on which later server requests and
                // the library page are built.
                String AuthKey = intentUri.getQueryParameter("url");
                String BookID = intentUri.getQueryParameter("id");
                String ProductID = intentUri.getQueryParameter("name");
                String LibCode = intentUri.getQueryParameter("lib_code");
                String ComCode = intentUri.getQueryParameter("client_code");
                currentBookCode = intentUri.getQueryParameter("book_code");
                // id, name and client_code are required; lib_code, url and book_code may be
                // missing.
                if (BookID != null && ProductID != null && ComCode != null) {
                    int hasBook = 0;
                    BookInfo book;
                    bookDatabase.openDatabase();
                    // Every stored row whose path matches book_code is added to the adapter and
                    // its id saved, so when several match, the last one's id is the one opened.
                    allBooks.addAll(bookDatabase.queryBooks(null, null, null, null, null, null));
                    bookDatabase.close();
                    for (Iterator iterator = allBooks.iterator(); iterator.hasNext(); ) {
                        book = (BookInfo) iterator.next();
                        if (book.getPath().equalsIgnoreCase(currentBookCode)) {
                            settings.setBookId(String.valueOf(book.getBookId()));
                            bookAdapter.add(book);
                            hasBook++;
                        }
                    }
                    if (hasBook != 0) {
                        book = new BookInfo();
                        // The book is fetched from the adapter by the saved id, replacing the
                        // empty BookInfo made on the line above.
                        book = bookAdapter.findBookById(Long.parseLong(settings.getBookId()));
                        pendingOpen = 0;
                        ActivityNavigator.openBookWithHandler(this, messageHandler, book);
                    } else {
                        settings.setClientCode(ComCode);

                        String infoCombine = BookID + "_" + ComCode;
                        // The auth key is the MD5 hex of id and client code joined by an
                        // underscore; for example, id 42 with client code AB hashes the text
                        // 42_AB.
                        String authkey = md5Hex(infoCombine);
                        settings.setAuthKey(authkey);

                        settings.setLibCode(LibCode);
                        settings.setHostUrl(AuthKey);
                        EbookApiClient client = new EbookApiClient(this);
                        client.downloadEbookDirect(handler, BookID, ProductID, ComCode, currentBookCode, LibCode);
                    }
                } else {
                    // 파라미터 부족시 로그인 화면으로 돌아간다
                    ActivityNavigator.openLogin(this, 20);
                }
            } catch (Exception e) {
                // Any failure here, such as a non-numeric saved id, is only logged, and creation
                // goes on to set up the screen.
                e.printStackTrace();
                Log.i("SRman", "Error Not Vaild BookID[" + intentUri + "][" + e + "]");
            }

        }

        diaryLayout = (LinearLayout) findViewById(R.id.mydiary);
        infoLayout = (LinearLayout) findViewById(R.id.myinfo);
        libraryLayout = (LinearLayout) findViewById(R.id.mylib);

        bookListView = (ListView) findViewById(R.id.mylib_listview);
        progressBar = (ProgressBar) findViewById(R.id.webprogressbar);

        // Each new instance starts ready to accept one download request, even if an earlier
        // instance left the static flag set.
        downloadRequested = false;

        // initViews and setupList need the list view and adapter above, so these lookups come
        // first.
        initViews();
        setupList();

        // attach the new adapter to running downloads
        for (BookDownloadTask task : downloadTasks.values()) {
            task.setAdapter(bookAdapter);
        }

        webView = (WebView) findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        // settings here is the WebView's settings, hiding the preferences field. JavaScript is on
        // for the hosted page, its command URLs are caught by LibraryWebViewClient, and the
        // WebView may not read local files.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new LibraryWebViewClient());
        webView.setWebChromeClient(new MyLibraryWebChromeClient(this));
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // No dialog is built for an activity that is finishing.
        if (this.isFinishing())
            return null;

        // Default dialog for plain messages, with the app title and one confirm button; ids that
        // need their own buttons build a separate dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name).setPositiveButton(R.string.confirm, null);

        AlertDialog dialog = builder.create();
        // Id 0 comes from the back key and confirms leaving.
        if (id == 0) {

            dialog = new AlertDialog.Builder(this).setMessage(R.string.message_confirm_finish).setPositiveButton(R.string.yes, new MyLibraryExitListener(this)).setNegativeButton(R.string.no, null).create();
            return dialog;

        } else if (id == 1) {

            dialog.setMessage(getText(R.string.message_isdownloading));
            return dialog;

        } else if (id == 2 || id == 4 || id == 5) {

            // Id 2 asks whether to download a stored book again and keeps its JSON for the retry
            // listener. Id 4 reports a finished download. Id 5 shows the message passed in
            // alert_message.
            if (id != 5) {
                if (id == 2) {
                    bookDataJson = args.getString("bookData");

                    if (!this.isFinishing()) {
                        return new AlertDialog.Builder(this).setMessage(R.string.message_isdownloaded).setPositiveButton(R.string.yes, new MyLibraryRetryListener(this)).setNegativeButton(R.string.cancel, new MyLibraryDialogDismissListener(this)).create();
                    }
                }

                if (!this.isFinishing()) {
                    return new AlertDialog.Builder(this).setMessage(R.string.message_download_done).setPositiveButton(R.string.confirm, new MyLibraryExitConfirmListener(this)).create();
                }
            }

            // Reached only for id 5, whose text must be in the arguments.
            dialog.setMessage(args.getString("alert_message"));
        } else if (id == 123) {

            dialog = new AlertDialog.Builder(this).setMessage(R.string.message_confirm_delete).setPositiveButton(R.string.yes, new MyLibraryConfirmListener(this)).setNegativeButton(R.string.cancel, null).create();
            return dialog;
        } else if (id == 234) {

            dialog.setMessage(getText(R.string.message_refresh));
            return dialog;
        } else if (id == 3) {

            // Id 3 shows the error code and content code passed in its arguments.
            dialog.setMessage("[code = " + args.getInt("errorcode") + "] [contentsPv = " + args.getString("contentCode") + "] " + getText(R.string.message_pakage_error));

        } else if (id == 10) {

            dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.message_logout).setPositiveButton(R.string.confirm, new MyLibraryDownloadConfirmListener(this)).setNegativeButton(R.string.cancel, null).create();

        } else if (id == 10000) {

            dialog.setMessage(getText(R.string.message_communication_fail));

        } else if (id == 10001) {

            dialog.setMessage(getText(R.string.message_auth_fail));

        } else if (id == 10002) {

            dialog.setMessage(getText(R.string.message_data_network_not_available));

        } else if (id == 10400) {

            dialog.setMessage(getText(R.string.message_parameter_error));

        } else if (id == 10401) {

            dialog.setMessage(getText(R.string.message_userinfo_error));

        } else if (id == 10404) {

            dialog.setMessage(getText(R.string.message_not_found_error));

        } else if (id == 10500) {

            dialog.setMessage(getText(R.string.message_internal_server_error));

        } else if (id == 10007) {

            // Clears both download flags so the next downloadEBook request is handled.
            // Activity.showDialog calls onCreateDialog only the first time an id is shown unless
            // removeDialog drops it, so these resets run only then.
            downloadRequested = false;
            reuseExistingBook = false;
            dialog.setMessage(getText(R.string.message_download_fail));

        } else if (id == 10008) {

            dialog.setMessage(getText(R.string.message_response_fail));

        } else if (id == 10009) {

            dialog.setMessage(getText(R.string.message_drm_error_not_drm_file));

        } else if (id == 10010) {

            dialog.setMessage(getText(R.string.message_drm_error_license_check_failed));

        } else if (id == 10011) {
            // Id 10011 asks before downloading over mobile data; its listeners decide whether the
            // download goes on.
            return new AlertDialog.Builder(this).setMessage(R.string.message_use_mobile_network).setPositiveButton(R.string.yes, new MyLibraryRetryDownloadListener(this)).setNegativeButton(R.string.cancel, new MyLibraryDialogCancelListener(this)).create();
        } else {

            // Any id not listed gets the unknown-error text.
            dialog.setMessage(getText(R.string.message_unknown_error));
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when its activity is destroyed leaks its window, so the download
        // dialog is closed here.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        // Long.parseLong throws on a saved id that is not a number.
        if (pendingOpen == 1) {
            Log.d("jaeun", settings.getBookId());
            BookInfo book = bookAdapter.findBookById(Long.parseLong(settings.getBookId()));
            pendingOpen = 0;
            ActivityNavigator.openBookWithHandler(this, messageHandler, book);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back does not finish the activity: dialog 0 asks first, and the event is
                // consumed.
                showDialog(0);
                return true;
        }

        // Other keys get default handling.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the screen re-checks due dates with the server and reloads the list.
        refreshBooks();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Delete books selected for deletion and reload the list
     */
    public void deleteBooks() {
        // Books whose hidden flag is set are the ones removed; each loses its license, its row and
        // its folder, and then the list is rebuilt from the database.
        Log.d("SRman", "[bookshelf]deleteBooks");

        bookDatabase.openDatabase();

        for (Iterator iterator = allBooks.iterator(); iterator.hasNext(); ) {
            BookInfo book = (BookInfo) iterator.next();

            if (book.isHidden()) {
                // A DRM manager is taken for each book. The license is deleted only while the
                // manager's database is open, and the manager is released either way.
                DRMManager drmManager = DRMManager.getInstance(this);
                if (drmManager.isDbOpened()) {
                    long count = drmManager.deleteLicense(book);
                    Log.d("jaeun", String.valueOf(count));
                }
                drmManager.release();

                bookDatabase.deleteBook(book.getBookId());
                // getLanguage holds the path of the downloaded file, so its parent is the book's
                // folder. The folder is renamed to its path plus the current millisecond count,
                // for example /data/B1 to /data/B11234, and both names are then deleted
                // recursively, so the files go whether or not the rename worked.
                File file = new File(book.getLanguage());
                File filerename = file.getParentFile();
                if (filerename != null) { // a book of another store has no file of its own
                    File filedel = new File(filerename.getAbsolutePath() + System.currentTimeMillis());
                    filerename.renameTo(filedel);
                    filedel.delete();
                    FileUtil.deleteRecursively(filerename);
                    FileUtil.deleteRecursively(filedel);
                }
            }
        }

        bookDatabase.close();

        // Rebuilds the list from the rows left.
        reloadLibrary("");
    }

    /**
     * Start downloading the book described by the given JSON
     * (bookidx, bookcode, bookimage, comcode, contents_pv, bookname, bookauthor,
     * filename, format, filesize, type, bookpubname, lenddt, returnduedt, sppid)
     *
     * @param bookJson JSON data
     */
    final void startDownload(String bookJson) {
        try {
            Log.d("jaeun","downloadstart");
            // create a BookInfo using the data received
            JSONObject jObj = new JSONObject(bookJson);
            // bookidx arrives as a string; a non-numeric value ends in the generic catch and
            // nothing is downloaded.
            long bookIdx = Long.parseLong(jObj.getString("bookidx"));
            BookInfo book = new BookInfo();
            book = new BookInfo();
            book.setBookId(bookIdx);

            Bundle params = new Bundle();
            // The probe carries only the id, so this lookup depends on BookInfo's equals. With
            // reuseExistingBook false, a stored book stops here and dialog 2 asks about
            // downloading it again.
            if (allBooks.contains(book) && !reuseExistingBook) {
                params.putString("bookData", bookJson);
                showDialog(2, params);
                return;
            }

            // Reusing the stored record keeps its other fields. A new record gets empty defaults
            // and the current host URL in subtitle, which BookRefreshTask later uses as its server
            // base.
            if (allBooks.contains(book) && reuseExistingBook) {
                book = allBooks.get(allBooks.indexOf(book));
            } else {
                book.setFileSize(0);
                book.setCoverPath("");
                book.setUrl("");
                book.setExpireTime(0);
                book.setKind(0);
                book.setDownloadUrl("");
                book.setSubtitle(settings.getHostUrl());
                book.setEdition("");
                book.setTranslator("");
                book.setIllustrator("");
                book.setSourceName("");
                book.setCategory("");
            }
            // BookInfo fields carry the JSON under other names: path is the book code and folder
            // name, summary the cover URL, series the cover extension, publisher the company code,
            // isbn contents_pv, language the server file name (later the local path), thumbUrl the
            // file format, downloadTime the file size, revision the type, genre the publisher
            // name, ownedTime the lend date, volume sppid.
            book.setPath(jObj.getString("bookcode"));
            book.setSummary(jObj.getString("bookimage"));
            book.setSeries("jpg");
            book.setPublisher(jObj.getString("comcode"));
            book.setIsbn(jObj.getString("contents_pv"));
            book.setTitle(jObj.getString("bookname"));
            book.setAuthor(jObj.getString("bookauthor"));
            book.setLanguage(jObj.getString("filename"));
            book.setThumbUrl(jObj.getString("format"));
            book.setDownloadTime(Long.parseLong(jObj.getString("filesize")));
            // The type must be an integer; BookDownloadTask unpacks a DRM zip only when it is 1.
            book.setRevision(Integer.parseInt(jObj.getString("type")));
            book.setGenre(jObj.getString("bookpubname"));
            book.setKind(0);
            book.setOwnedTime(jObj.getString("lenddt"));
            book.setCreatedTime(DateUtil.formatNow());
            // refreshList parses this with the pattern yyyy-MM-dd HH:mm:ss, and a value in any
            // other form makes the book count as expired and be deleted.
            book.setDueDate(jObj.getString("returnduedt"));
            book.setVolume(jObj.getString("sppid"));
            // The payload has no account fields: the session's go into the NOT NULL columns, as the
            // deep link's download_ebook_direct.html reply gives them (SyncDownResponse).
            book.setContentUrl(settings.getAuthKey());
            // contentUrl, thumbnailPath, sortName and shelf hold the auth key, user name, client
            // code and library code, which the refresh request and the DRM start-up read back.
            book.setThumbnailPath(settings.getLoginedUserName());
            book.setSortName(settings.getClientCode());
            book.setShelf(settings.getLibCode());

            Log.i("SRman", "MyLibraryAct[782] File Downloading-book info insert end");

            // download the cover image
            if (!StringUtil.isEmpty(book.getSummary())) {
                // The cover is saved as the MD5 of its URL plus .jpg, unless the name already ends
                // with the extension in either case; for example, a digest ab12 becomes ab12.jpg.
                String saveName = EbookApiClient.md5(book.getSummary());

                if (!saveName.endsWith(book.getSeries().toLowerCase()) && !saveName.endsWith(book.getSeries().toUpperCase())) {
                    saveName += "." + book.getSeries();
                }

                // create the target directory if it is not already there
                String fullPath = ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/";
                // Each book has its own folder under the app data directory, named by its book
                // code.
                File directory = new File(fullPath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // create the full file path for the cover graphic and download if missing
                fullPath += saveName;

                // An existing cover is not fetched again. The fetch is asynchronous, so the cover
                // may appear after this method returns.
                if (!new File(fullPath).exists()) {
                    // fetch the cover image bytes; the callback gets the target path
                    AQuery il = new AQuery(this);
                    il.ajax(book.getSummary(), byte[].class, new FileDownloadCallback(this, fullPath));
                }

                // create the .nomedia file if necessary
                File f1 = new File(directory.getPath() + "/.nomedia");
                // The empty .nomedia file keeps the folder out of the Android media scanner.
                if (!f1.exists()) {
                    try {
                        FileOutputStream fo = new FileOutputStream(f1);
                        fo.write("".getBytes());
                        fo.close();
                    } catch (IOException e) {
                    }
                }
            }
            Log.d("jaeun","list clear5");
            // The list shows just this book while it downloads. downloadBook's task later finds
            // the book in the adapter by id, so it has to be added before downloadBook runs.
            shownBooks.clear();
            shownBooks.add(book);
            bookAdapter.notifyDataSetChanged();

            // Only the two publisher codes checked here get an in-app file download; for any
            // other, the record is saved as it is and dialog 4 reports completion.
            if (book.getPublisher().equalsIgnoreCase("Y2BK") || book.getPublisher().equalsIgnoreCase("eKPC")) {
                downloadBook(bookIdx);
            } else {
                bookDatabase.openDatabase();
                bookDatabase.insertBook(book);
                bookDatabase.close();

                showDialog(4);
            }
        } catch (JSONException jsonEx) {
            // A missing or mistyped JSON field lands here and is only logged.
            Log.d("sangsang", "JSONException occured");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("sangsang", "jaeun error occured");
        }
    }

    /**
     * Reload the list from the local database
     *
     * @param reloadHtml unused
     */
    private void reloadLibrary(String reloadHtml) {
        EbookApiClient client = new EbookApiClient(this);
        Log.d("jaeun","list clear3");
        // Clears allBooks and reloads it from the database before the visible list is rebuilt.
        allBooks.clear();
        bookDatabase.openDatabase();
        allBooks.addAll(bookDatabase.queryBooks(null, null, null, null, null, null));
        bookDatabase.close();

        refreshList(true);
    }

    /**
     * Refresh the list and handle book expires
     */
    final void refreshList(boolean bFalg) {
        Log.d("jaeun","list clear4");
        // shownBooks is rebuilt from scratch out of allBooks on each call.
        shownBooks.clear();


                    long currentTime;
                    currentTime = System.currentTimeMillis();
                    // The current time is formatted and parsed back with the same pattern. This
                    // drops milliseconds, so it compares with due dates in whole seconds:
                    // 10:00:00.900 becomes 10:00:00.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentTimeStr = dayTime.format(currentTime);
                    Date date = null;
                    Date currentDate = null;
                    try {
                        currentDate = dayTime.parse(currentTimeStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    for (Iterator iterator = allBooks.iterator(); iterator.hasNext(); ) {
                        BookInfo book = (BookInfo) iterator.next();

                        date = null;
                        try {
                            // An unparsable due date leaves date null, which the test below treats
                            // as expired.
                            date = dayTime.parse(book.getDueDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // A book expires only once now is strictly after its due time: a book due
                        // at 10:00:00 stays at 10:00:00 and is deleted at 10:00:01. Expired books
                        // lose their row, folder and license, and are left out of shownBooks.
                        if (date == null || currentDate.after(date)) {
                            // The database is opened and closed around each expired book.
                            bookDatabase.openDatabase();
                            bookDatabase.deleteBook(book.getBookId());
                            File file = new File(book.getLanguage());
                            File filerename = file.getParentFile();
                            if (filerename != null) { // a book of another store has no file of its own
                                File filedel = new File(filerename.getAbsolutePath() + System.currentTimeMillis());
                                filerename.renameTo(filedel);
                                filedel.delete();
                                FileUtil.deleteRecursively(filerename);
                                FileUtil.deleteRecursively(filedel);
                            }

                            DRMManager drmManager = DRMManager.getInstance(this);
                            if (drmManager.isDbOpened()) {
                                long count = drmManager.deleteLicense(book);
                                Log.d("jaeun", String.valueOf(count));
                            }
                            drmManager.release();

                            bookDatabase.close();
                        } else {
                            shownBooks.add(book);
                        }
                    }

                    // With false, the adapter is not notified here, so the caller has to do it.
                    if (bFalg) {
                        bookAdapter.notifyDataSetChanged();
                    }

                    // allBooks still holds the books deleted in this pass until the next reload,
                    // so this tests the count before expiry.
                    if (allBooks.isEmpty()) {
                        bookListView.setVisibility(View.INVISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.INVISIBLE);
                    }

                    // Tab 0 is edit mode: delete and complete buttons are shown, refresh is
                    // hidden, and editMode is saved to settings.
                    if (currentTab == 0) {
                        ((ImageButton) findViewById(R.id.button_myinfo)).setImageResource(R.drawable.delete_button);
                        ((ImageButton) findViewById(R.id.button_mylib)).setImageResource(R.drawable.complete_button);
                        ((ImageButton) findViewById(R.id.button_refresh)).setImageResource(R.drawable.refresh_button);

                        ((ImageButton) findViewById(R.id.button_refresh)).setVisibility(View.INVISIBLE);
                        ((ImageButton) findViewById(R.id.button_mylib)).setVisibility(View.VISIBLE);

                        editMode = true;
                        settings.setCheckMode(editMode);
                        diaryLayout.setVisibility(View.INVISIBLE);
                        libraryLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.INVISIBLE);

                        if (!allBooks.isEmpty()) {
                            bookListView.setVisibility(View.VISIBLE);
                        }
                    } else if (currentTab == 1) {
                        ((ImageButton) findViewById(R.id.button_mylib)).setImageResource(R.drawable.complete_button);
                        ((ImageButton) findViewById(R.id.button_myinfo)).setImageResource(R.drawable.edit_button);
                        ((ImageButton) findViewById(R.id.button_refresh)).setImageResource(R.drawable.refresh_button);

                        ((ImageButton) findViewById(R.id.button_refresh)).setVisibility(View.VISIBLE);
                        ((ImageButton) findViewById(R.id.button_mylib)).setVisibility(View.INVISIBLE);

                        // Tab 1 is normal mode: edit and refresh buttons are shown, complete is
                        // hidden, and edit mode is off.
                        editMode = false;
                        settings.setCheckMode(editMode);
                        diaryLayout.setVisibility(View.INVISIBLE);
                        libraryLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.INVISIBLE);

                        if (!allBooks.isEmpty()) {
                            bookListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((ImageButton) findViewById(R.id.button_myinfo)).setImageResource(R.drawable.delete_button);
                        ((ImageButton) findViewById(R.id.button_mylib)).setImageResource(R.drawable.complete_button);
                        ((ImageButton) findViewById(R.id.button_refresh)).setImageResource(R.drawable.refresh_button);

                        ((ImageButton) findViewById(R.id.button_refresh)).setVisibility(View.INVISIBLE);
                        ((ImageButton) findViewById(R.id.button_mylib)).setVisibility(View.VISIBLE);

                        // Any other tab hides all three layouts and leaves editMode unchanged.
                        diaryLayout.setVisibility(View.INVISIBLE);
                        libraryLayout.setVisibility(View.INVISIBLE);
                        infoLayout.setVisibility(View.INVISIBLE);
                    }

        // Any progress dialog left open is closed once the list is rebuilt.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void loadMyLibraryPage(boolean finished) {
        // The query values are joined without encoding, so they must not hold URL-special
        // characters.
        String url = settings.getHostUrl() + "mylibrary_test.html?auth_key=" + settings.getAuthKey() + "&client_code=" + settings.getClientCode();
        webView.loadUrl(url);
    }

    public static String md5Hex(String value) {
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes(), 0, value.length());
            // The digest is read as an unsigned number and printed in base 16. BigInteger drops
            // leading zeros, so a digest whose first byte is zero gives fewer than 32 digits. The
            // method returns null if MD5 is unavailable.
            hex = new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }

    void downloadBook(long bookId) {
        // Nothing happens unless the settings are in service mode.
        if (settings.isServiceMode()) {
            if (!settings.isUseDataNetwork()) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // With no active network, this check is skipped and the task starts anyway.
                if (manager.getActiveNetworkInfo() != null) {
                    NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                        // If mobile is connected, Wi-Fi is not and there is no prior consent,
                        // dialog 10011 asks and the download waits.
                        if (!wifiNetworkInfo.isConnected() && !mobileNetworkAllowed) {
                            showDialog(10011);
                            return;
                        }
                    }
                }
            }

            // The task is registered before it starts so that a recreated activity can reattach
            // it.
            BookDownloadTask task = new BookDownloadTask(bookAdapter);
            downloadTasks.put(bookId, task);
            task.execute(bookId);
        }
    }

    private void showWebError(int errorId) {
        // web load errors are not reported
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Canonical paths resolve .. and symbolic links. The trailing separator keeps a sibling
        // such as /d/book2 from passing as inside /d/book.
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private class LibraryWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Error codes are only logged and grouped for showWebError.
            Log.d("SRman", "ERROR Code [" + errorCode + "]");
            switch (errorCode) {
                case ERROR_TOO_MANY_REQUESTS:
                case ERROR_UNSUPPORTED_SCHEME:
                case ERROR_REDIRECT_LOOP:
                case ERROR_TIMEOUT:
                case ERROR_IO:
                case ERROR_PROXY_AUTHENTICATION:
                case ERROR_UNSUPPORTED_AUTH_SCHEME:
                case ERROR_UNKNOWN:
                    showWebError(4);
                    break;
                case ERROR_FILE_NOT_FOUND:
                case ERROR_FILE:
                case ERROR_FAILED_SSL_HANDSHAKE:
                    showWebError(2);
                case ERROR_HOST_LOOKUP:
                    showWebError(3);
                    break;
                case ERROR_BAD_URL:
                case ERROR_CONNECT:
                case ERROR_AUTHENTICATION:
                    showWebError(1);
                    break;
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Left and right D-pad keys move through the page history when that is possible;
            // otherwise the key goes on to default handling.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && webView.canGoForward()) {
                webView.goForward();
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each intercepted navigation enables both arrows, whatever the history holds.
            backButton.setEnabled(true);
            forwardButton.setEnabled(true);

            try {
                // The URL is decoded first so the braces and parentheses of commands can be found;
                // if decoding fails, the raw URL is used.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                System.out.println("UnsupportedEncodingException occured");
            }

            // Commands are tested in this order and the first substring hit wins, so a
            // downloadEBook URL whose JSON mentions login still downloads.
            if (url.indexOf("downloadEBook") > -1) {
                // The payload runs from the first { to the first }, so it must be a flat object
                // with no } inside its values.
                bookDataJson = url.substring(url.indexOf("{"), url.indexOf("}") + 1);
                Log.d("jaeun", bookDataJson);


                // Only the first request is acted on until the flag is cleared.
                if (!downloadRequested) {
                    downloadRequested = true;
                    startDownload(bookDataJson);
                }
            } else if (url.indexOf("login") > -1) {
                showDialog(10001);
            } else if (url.indexOf("updateLibrary") > -1) {
                reloadLibrary("update");
            } else if (url.indexOf("updateMyLibrary") > -1) {
                // The id sits between the first ( and the first ); an empty id reloads every row
                // instead.
                String DeleteBookId = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
                BookInfo book;
                if (!TextUtils.isEmpty(DeleteBookId)) {
                    for (Iterator iterator = allBooks.iterator(); iterator.hasNext(); ) {
                        book = (BookInfo) iterator.next();
                        if (book.getBookId() == Long.parseLong(DeleteBookId)) {
                            bookDatabase.openDatabase();
                            bookDatabase.deleteBook(Long.parseLong(DeleteBookId));
                            // Removes the folder under the app data directory named by the book's
                            // path, where the download put its files.
                            FileUtil.deleteRecursively(ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/");

                            DRMManager drmManager = DRMManager.getInstance(MyLibraryActivity.this);
                            if (drmManager.isDbOpened()) {
                                long count = drmManager.deleteLicense(book);
                                Log.d("jaeun", String.valueOf(count));
                            }
                            drmManager.release();

                            // allBooks is replaced while it is being iterated, so the loop has to
                            // break right after this.
                            allBooks.clear();

                            allBooks.addAll(bookDatabase.queryBooks(null, null, null, null, null, null));
                            bookAdapter.notifyDataSetChanged();
                            bookDatabase.close();

                            break;
                        }
                    }
                } else {
                    bookDatabase.openDatabase();
                    allBooks.clear();

                    allBooks.addAll(bookDatabase.queryBooks(null, null, null, null, null, null));
                    bookAdapter.notifyDataSetChanged();
                    bookDatabase.close();
                }
                // The rebuilt list is shown, then the library is opened again on tab 0.
                refreshList(true);

                ActivityNavigator.openMyLibrary(MyLibraryActivity.this, 0);
            } else if (url.indexOf("gotoMylibrary") > 0) {
                // This also opens the library on tab 0.
                ActivityNavigator.openMyLibrary(MyLibraryActivity.this, 0);
            } else if (url.indexOf("alertMessage") > -1) {
                try {
                    String alertJson = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")")); // the message may hold ")"
                    JSONObject jObj = new JSONObject(alertJson);
                    String alertMessage = jObj.getString("message");
                    Bundle params = new Bundle();
                    params.putString("alert_message", alertMessage);
                    removeDialog(5); // a kept dialog would show the first message again
                    showDialog(5, params);
                } catch (JSONException ex) {
                    System.out.println("JSONException occured");
                }
            } else if (url.indexOf("search") > -1) {
                // Hands the URL to a separate web view screen labelled search.
                ActivityNavigator.openWebView(MyLibraryActivity.this, "search", url);
            } else if (url.indexOf("shareBook") > -1) {
                // 공유하기

                try {
                    // Parsing only checks that the text is JSON. The raw text is what gets shared,
                    // and a JSONException skips sharing.
                    String shareJson = url.substring(url.indexOf("(") + 1, url.indexOf(")"));

                    JSONObject shareObj = new JSONObject(shareJson);
                    ActivityNavigator.shareBook(MyLibraryActivity.this, shareJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (url.indexOf("goDiary") > -1) {
                // The text between the parentheses must be a numeric book id.
                long bookId = Long.parseLong(url.substring(url.indexOf("(") + 1, url.indexOf(")")));
                ActivityNavigator.openDiaryWriteById(MyLibraryActivity.this, bookId);
            } else if (url.indexOf("openURL") > -1) {

                String infoUrl = url.substring(url.indexOf("(") + 1, url.indexOf(")"));
                // The text between the parentheses is passed on to be opened outside this screen.
                ActivityNavigator.openExternalReader(MyLibraryActivity.this, infoUrl);
            } else if (url.indexOf("intent://") > -1) {
                Log.d("SRman", "Player 호출");
                ActivityNavigator.openYbmApp(MyLibraryActivity.this, "YBM", url);
            } else {
                // Any other URL loads here. Returning true below stops the WebView's own load, so
                // this explicit load is the only one.
                view.loadUrl(url);
            }

            return true;
        }
    }

    private class BookRefreshTask extends AsyncTask<Void, Void, BookInfo> {
        // its own controller: the main thread opens and closes the activity's meanwhile
        private final DbController bookDatabase = new DbController(MyLibraryActivity.this);
        // the books as they stand when the refresh is asked for: the main thread reloads allBooks meanwhile
        private final ArrayList<BookInfo> books = new ArrayList<BookInfo>(allBooks);

        @Override
        protected BookInfo doInBackground(Void... arg0) {
            StringBuilder sb = new StringBuilder();
            try {
                // For each book in the snapshot, a GET goes to the host URL stored in subtitle,
                // with the book's auth key from contentUrl, its id, and its client code from
                // sortName.
                Iterator iterator = books.iterator();
                BookInfo book;
                do {
                    if (!iterator.hasNext())
                        break;

                    book = (BookInfo) iterator.next();

                    URL url = new URL(book.getSubtitle() + "integration_book_refresh.html?auth_key=" + book.getContentUrl() + "&bookidx=" + book.getBookId() + "&client_code=" + book.getSortName());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    // Non-200 replies leave the book as it is; only the first line of a 200 reply
                    // is read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = reader.readLine();
                        Log.d("jaeun", String.valueOf(line));


                        if (line == null) {
                            // an empty body leaves the book unchanged
                        } else if (!line.equalsIgnoreCase("Delete_Book")) {
                            // Any other text becomes the new due date, so it has to match the
                            // pattern refreshList parses. The snapshot shares its BookInfo objects
                            // with allBooks, so this object changes there too.
                            book.setDueDate(line);
                            bookDatabase.openDatabase();
                            bookDatabase.updateDueTime(book);
                            bookDatabase.close();
                        } else {
                            // Delete_Book removes the row, files and license. A failed row delete
                            // is recorded and shown as a toast, and the file and license cleanup
                            // still run.
                            try {
                                bookDatabase.openDatabase();
                                bookDatabase.deleteBook(book.getBookId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                crashlytics.recordException(e);
                                // Toasts have to be shown from the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(app, "도서 삭제중 오류가 발생하였습니다." , Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            File file = new File(book.getLanguage());
                            File filerename = file.getParentFile();
                            if (filerename != null) { // a book of another store has no file of its own
                                File filedel = new File(filerename.getAbsolutePath() + System.currentTimeMillis());
                                filerename.renameTo(filedel);
                                filedel.delete();
                                FileUtil.deleteRecursively(filerename);
                                FileUtil.deleteRecursively(filedel);
                            }

                            DRMManager drmManager = DRMManager.getInstance(MyLibraryActivity.this);
                            if (drmManager.isDbOpened()) {
                                long count = drmManager.deleteLicense(book);
                                Log.d("jaeun", String.valueOf(count));
                            }
                            drmManager.release();

                            bookDatabase.close();
                        }
                        reader.close();
                    }
                    conn.disconnect();
                } while (true);
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(BookInfo result) {
            // Whatever happened, the list is reloaded from the database on the main thread.
            reloadLibrary("");
        }
    }

    /**
     * BookDownloadTask
     *
     * Background task to download a book.
     */
    class BookDownloadTask extends AsyncTask<Long, Object, BookInfo> {
        /**
         * Replaced through setAdapter when a new activity instance takes over the download.
         */
        BookListAdapter adapter;
        final MyLibraryActivity activity = MyLibraryActivity.this;

        public BookDownloadTask(BookListAdapter adapter) {
            setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {

            // Reset for each new download.
            downloadProgress = 0;

            // A modal horizontal progress dialog that back cannot close; its Cancel button goes
            // through DownloadCancelListener.
            downloadDialog = new ProgressDialog(MyLibraryActivity.this);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setTitle("");
            downloadDialog.setMessage("다운로드 중입니다...");
            downloadDialog.setCancelable(false);
            downloadDialog.setProgress(0);
            downloadDialog.setButton("Cancel", new DownloadCancelListener(this));

            downloadDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Progress comes as the second of exactly two values; other shapes are ignored.
            if (values.length == 2) {
                int progress = (Integer) values[1];

                downloadDialog.setProgress(progress);
            }
        }

        @Override
        protected void onCancelled() {
            // Closing the dialog is all that cancellation does here.
            downloadDialog.dismiss();
        }

        public void setAdapter(BookListAdapter adapter) {
            this.adapter = adapter;
        }

        // publishProgress is protected, so the download listener publishes through this.
        void publish(Object... values) {
            publishProgress(values);
        }

        @Override
        protected BookInfo doInBackground(Long... params) {
            long bookId = params[0];
            // The book must be in the adapter, which startDownload arranges. The clone keeps the
            // background changes off the listed object until the row is saved.
            BookInfo book = adapter.findBookById(bookId);

            book = (BookInfo) book.clone();

            // download the cover image
            if (!StringUtil.isEmpty(book.getSummary())) {
                // The same cover step as in startDownload, skipped if the file is already there.
                String saveName = EbookApiClient.md5(book.getSummary());

                if (!saveName.endsWith(book.getSeries().toLowerCase()) && !saveName.endsWith(book.getSeries().toUpperCase())) {
                    saveName += "." + book.getSeries();
                }

                // create the target directory if it is not already there
                String fullPath = ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/";
                File directory = new File(fullPath);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // create the full file path for the cover graphic and download if missing
                fullPath += saveName;

                if (!new File(fullPath).exists()) {
                    // fetch the cover image bytes; the callback gets the target path
                    AQuery il = new AQuery(MyLibraryActivity.this);
                    il.ajax(book.getSummary(), byte[].class, new FileDownloadHandler(this, fullPath));
                }

                // create the .nomedia file if necessary
                File f1 = new File(directory.getPath() + "/.nomedia");
                if (!f1.exists()) {
                    try {
                        FileOutputStream fo = new FileOutputStream(f1);
                        fo.write("".getBytes());
                        fo.close();
                    } catch (IOException e) {
                    }
                }
            }

            // The folder is created here as well, because the cover step above runs only when
            // there is a cover URL.
            String dirPath = ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/";
            File directory = new File(dirPath);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            // The local file name is the MD5 of the server file name; an empty result reports
            // failure 10007 and stops.
            String saveName = EbookApiClient.md5(book.getLanguage());

            if (saveName.equals("")) {
                Message m = Message.obtain(messageHandler, 10007, book);
                messageHandler.sendMessage(m);
                return null;
            }

            String format = book.getThumbUrl();

            // The format supplies the extension; for example, format epub turns ab12 into
            // ab12.epub.
            if (!saveName.endsWith(format.toLowerCase()) && !saveName.endsWith(format.toUpperCase())) {
                saveName += '.' + format;
            }

            String fullPath = dirPath + saveName;
            File saveFile = new File(fullPath);

            // Any earlier copy is removed so the download starts from nothing.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            // verifyBook fetches the file; false means the download did not complete.
            if (verifyBook(bookId)) {
                // From here on, getLanguage is the local file path, which the delete paths use to
                // find the book's folder.
                book.setLanguage(saveFile.getAbsolutePath());
                book.setCreatedTime(DateUtil.formatNow());

                DRMUtil util = new DRMUtil();
                DRMZipFile dzf = null;

                try {
                    if (book.getPublisher().equalsIgnoreCase("eKPC") || book.getPublisher().equalsIgnoreCase("KPC")) {
                        // The DRM session starts with the auth key and user name. The two
                        // publisher codes here use start; others use startWithDomain with the
                        // library code.
                        util.start(book.getContentUrl(), book.getThumbnailPath(), getApplicationContext());
                    } else {
                        util.startWithDomain(book.getContentUrl(), book.getThumbnailPath(), book.getShelf(), getApplicationContext());
                    }

                    Log.d("SRman", "TYPE [" + book.getPath() + "]");
                    // Type 0 keeps the downloaded file as it is, type 1 unpacks every DRM zip
                    // entry into the book folder, and any other type does neither.
                    switch (book.getRevision()) {
                        case 0:

                            break;
                        case 1:
                            Log.d("SRman", "DRMZipFile openning~~");
                            dzf = util.openZipFile(book, settings.getClientCode());

                            int totalEntryCnt = dzf.getAllEntriesCounts();
                            // getEntryNameList fills an array sized by the entry count.
                            String[] entryNameList = new String[totalEntryCnt];

                            Log.d("SRman", "drm entryNames [" + entryNameList + "][" + dzf + "][" + totalEntryCnt + "]");
                            dzf.getEntryNameList(entryNameList);

                            for (int i = 0, j = entryNameList.length; i < j; i++) {
                                String fileFullpath = entryNameList[i];
                                File entryFile = new File(dirPath + fileFullpath);
                                // Entries whose names resolve outside the book folder, such as
                                // ../x, are skipped.
                                if (!isInsideDirectory(directory, entryFile)) {
                                    Log.d("SRman", "skip entry [" + fileFullpath + "]");
                                    continue;
                                }
                                // an entry in a subfolder needs its folders; a folder's own entry holds nothing to write
                                entryFile.getParentFile().mkdirs();
                                if (fileFullpath.endsWith("/"))
                                    continue;
                                EntryHandle eh = new EntryHandle();
                                FileOutputStream OutputStream = new FileOutputStream(entryFile);
                                int uncompressedSize = dzf.getUncompSizeOfEntry(fileFullpath);
                                // The buffer holds the whole entry. Each readEntry call returns n
                                // bytes, which are written from the start of buf, and read grows
                                // by n until it reaches the size: for example, 4096, 4096 and 1808
                                // for a 10000-byte entry.
                                byte[] buf = new byte[uncompressedSize];

                                dzf.openEntry(eh, fileFullpath);
                                dzf.prepareEntryToSeek(eh);

                                for (int read = 0; read < uncompressedSize; /*nop*/) {
                                    int n = dzf.readEntry(eh, read, buf);
                                    try {
                                        OutputStream.write(buf, 0, n);
                                    } catch (IOException e) {
                                        Log.d("SRman", "IOException Error :" + e.toString() + "]");
                                    }
                                    read += n;
                                }

                                OutputStream.close();
                                dzf.closeEntry(eh);
                            }

                            // Only logs each entry's extension.
                            for (String file : entryNameList) {
                                String subFix = file.substring(file.lastIndexOf(".") + 1);

                                Log.d("SRman", "file Info [" + dirPath + file + "][" + subFix + "]");
                            }

                            break;
                    }
                } catch (DRMUtil.DRMException e) {
                    // A DRM failure removes the book folder. Code 1 reports a failed license check
                    // (10010) and code 2 a file that is not DRM (10009); any other code still
                    // returns the book to be saved.
                    FileUtil.deleteRecursively(ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/");
                    switch (e.getErrorCode()) {
                        case 1:
                            messageHandler.sendMessage(Message.obtain(messageHandler, 10010, null));
                            return null;
                        case 2:
                            messageHandler.sendMessage(Message.obtain(messageHandler, 10009, null));
                            return null;
                    }

                    return book;
                } catch (Exception e) {
                    // any other failure leaves the book's files incomplete: they go, and the download fails
                    FileUtil.deleteRecursively(ActivityNavigator.getDataDirPath(getApplicationContext()) + book.getPath() + "/");
                    messageHandler.sendMessage(Message.obtain(messageHandler, 10007, book));
                    return null;
                } finally {
                    if (dzf != null) {
                        util.closeZipFile(dzf);
                    }

                    messageHandler.sendMessage(Message.obtain(messageHandler, 400, null));
                    util.stop();
                }

                // end of download
                return book;
            } else {
                // The failure is reported as 10007 unless the task was cancelled or FileUtil
                // reports overwrite.
                if (!isCancelled() && !FileUtil.isOverwrite()) {
                    Message m = Message.obtain(messageHandler, 10007, book);
                    messageHandler.sendMessage(m);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(BookInfo book) {
            // A null result means any outcome went through messageHandler, and nothing is saved.
            if (book == null) {
                return;
            }

            downloadDialog.dismiss();
            Log.i("SRman", "BOOKINFO BOOK_DETAIL_ID[" + book.getPath() + "]" + "BOOK_PRODUCT[" + book.getKind() + "]" + "BOOK_TYPE[" + book.getRevision() + "]" + "BOOK_COMCODE[" + book.getPublisher() + "]" + "BOOK_CONTENTS_PV[" + book.getDueDate() + "]" + "BOOK_FILE_PATH[" + book.getLanguage());

            Log.i("SRman", "MyLibraryAct[1021] insertBook Processing~~[" + book + "]");

            bookDatabase.openDatabase();
            // The old row for this id is removed before the new one is inserted.
            bookDatabase.deleteBook(book.getBookId());
            bookDatabase.insertBook(book);
            bookDatabase.close();

            // Dialog 4 tells the user the download is finished.
            showDialog(4);
        }

        private boolean verifyBook(long bookId) {
            // Looks up the listed book by id; if there is none, the download is not attempted.
            BookInfo book = adapter.findBookById(bookId);

            if (book == null) {
                return false;
            }

            // Progress reports go to a listener given this task and the book id.
            return FileUtil.downloadItem(getApplicationContext(), book, new DownloadProgressListener(this, bookId));
        }
    }

    /**
     * Downloads an APK and opens it for installation
     */
    class InstallApkTask extends AsyncTask<String, Integer, Long> {
        /**
         * Filled by doInBackground and read in onPostExecute.
         */
        String apkPath = "";

        @Override
        protected Long doInBackground(String... params) {
            // params[0] is the download source; the returned value carries no meaning.
            apkPath = FileUtil.downloadToDownloadDir(params[0]);
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            progressDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the downloaded file with the package-archive MIME type so the system installer
            // handles it.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
