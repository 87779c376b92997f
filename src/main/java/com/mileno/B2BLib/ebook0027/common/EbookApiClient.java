/*
 * Sends the e-book viewer's requests to its server: device registration and revocation, direct
 * book download, reading position, bookmarks, and diary entries such as notes, memos and
 * highlights. Each public request method checks the stored auth key where it needs one and builds
 * a map of form parameters. It then wraps them in a response object that gets this client and
 * usually the caller's Handler, and queues it on the shared AQuery. The request URL is the host
 * URL held in AppPreferences plus an endpoint name, and the reply is parsed as XmlDom. Outcomes
 * reach the caller as Handler messages: 10001 for a missing auth key, 100 after a diary sync is
 * queued, and 10xxx or 11000 codes from sendErrorMessage for server errors. The static block and
 * the constructor set process-wide AjaxCallback defaults, so those settings apply to every AQuery
 * request, not just this client's.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;

import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.model.BookProgress;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EbookApiClient {
    // AQuery writes each XML reply to a temporary file named after its URL: one request at a time, so
    // that overlapping requests to one URL do not write and read the same file.
    static {
        AjaxCallback.setNetworkLimit(1);
    }

    private Context context = null;
    private Activity activity = null;
    private AQuery requestQueue = null;
    /**
     * Supplies the auth key, the host URL and the device-mode flag; shared by every request method
     * and by sendErrorMessage.
     */
    AppPreferences preferences;
    /**
     * Local book store; syncBookDiaries opens it and closes it again around each single lookup.
     */
    DbController bookDatabase;

    public EbookApiClient(Activity activity) {
        this.activity = activity;

        requestQueue = new AQuery(this.activity);

        this.bookDatabase = new DbController(this.activity);
        this.preferences = new AppPreferences(this.activity);

        // Both calls change static AjaxCallback defaults, so each new client resets them for the
        // whole process; every request below still sets its own 5 second timeout, which replaces
        // this 15 second default.
        AjaxCallback.setTimeout(15 * 1000);
        AjaxCallback.setAgent(getDeviceInfo());
    }

    public String getOsName() {
        return "Andorid";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppName() {
        return "Example Books E-Book viewer for Android";
    }

    /**
     * Joins the OS name, app name and app version with commas; the constructor sends this string
     * as the user agent on every request.
     */
    public String getDeviceInfo() {
        return getOsName() + "," + getAppName() + "," + getAppVersion();
    }

    /**
     * Reads the version name of the app's own package; if the package manager cannot find it, the
     * lookup falls back to "0.0.0".
     */
    public String getAppVersion() {
        PackageInfo pInfo = null;

        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "0.0.0";
    }

    /**
     * Needs a stored auth key; without one it sends only message 10001 to the handler and makes no
     * request.
     */
    public void revokeDevice(final Handler handler) {

        if (preferences.hasAuthKey() == false) {
            handler.sendEmptyMessage(10001);
            return;
        }

        String authKey = preferences.getAuthKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth_key", authKey);
        params.put("viewer_version", getAppVersion());
        params.put("os_name", getOsName());
        params.put("os_version", getOsVersion());
        params.put("model_name", getDeviceModel());

        ResultMessageResponse response = new ResultMessageResponse(this,handler);

        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        // The endpoint name is appended to the stored host URL with no separator, so the host URL
        // is expected to end in a slash.
        response.url(preferences.getHostUrl() + "revoke_device.html");
        response.params(params);
        response.type(XmlDom.class);

        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setInverseBackgroundForced(false);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setTitle("기기해지...");

        // AQuery ties the dialog to the next ajax call, so progress must be set before ajax and
        // not after it.
        requestQueue.progress(loadingDialog);
        requestQueue.ajax(response);
    }


    /**
     * Needs no stored auth key, since the user's credentials travel in the parameters; bookURL is
     * sent as book_code, and userName and parentPath go only to the response object; no progress
     * dialog is shown.
     */
    public void downloadEbookDirect(final Handler handler, String userName, String userPassword, String clientCode, String bookURL, String parentPath) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userName);
        params.put("user_pw", userPassword);
        params.put("client_code", clientCode);
        params.put("book_code", bookURL);
        SyncDownResponse response = new SyncDownResponse(this,handler,userName,parentPath);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "download_ebook_direct.html");
        response.params(params);
        response.type(XmlDom.class);
        requestQueue.ajax(response);
    }

    public void registerDevice(final Handler handler, String userName, String userPassword, String parentPath) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userName);
        params.put("user_pw", userPassword);
        // The device id is the lowercase MD5 hex of the user name alone, so one user name always
        // yields the same id on any device.
        params.put("device_id", md5Hex(userName));
        // parentPath is sent as the client code.
        params.put("client_code", parentPath);

        RegisterDeviceResponse response = new RegisterDeviceResponse(this,handler,userName);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "register_device2.html");
        response.params(params);
        response.type(XmlDom.class);

        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setInverseBackgroundForced(false);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setTitle("기기등록...");

        requestQueue.progress(loadingDialog);
        requestQueue.ajax(response);
    }

    /**
     * Runs through remoteArray in order, using each entry's start time as the book id for the
     * local lookup and queueing one request for each entry that qualifies.
     */
    public void syncBookDiaries(Handler handler, ArrayList<BookItem> remoteArray) {

        for (BookItem item : remoteArray) {
            // flag 1 means the entry is removed on the server, otherwise it is uploaded
            if (item.getAvailable()==1) {
                bookDatabase.openDatabase();

                BookInfo bookInfo = bookDatabase.getBookById(item.getStartTime());

                bookDatabase.close();

                removeBookDiary(handler, item, bookInfo, true);
            } else {
                bookDatabase.openDatabase();
                BookInfo bookInfo = bookDatabase.getBookById(item.getStartTime());
                bookDatabase.close();

                // An upload needs a book record, because setBookDiary reads its id and path;
                // entries whose book is not stored locally are skipped with no message.
                if (bookInfo != null)
                    setBookDiary(handler, item, bookInfo, true, true);
            }
        }

        // Sent as soon as every request has been queued, not after their replies arrive; with an
        // empty list this is the only message sent.
        handler.sendMessage(Message.obtain(handler, 100));
    }

    public void emptyHandle(Handler handler,long id,String string,boolean successYN,String editMsg) {

    }


    /**
     * Same endpoint and parameters as registerDevice plus "mobile" taken from S, but the reply
     * goes to a different response class.
     */
    public void registerDeviceWithMobile(final Handler handler,String userName, String userPassword, String parentPath,String S) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userName);
        params.put("user_pw", userPassword);
        params.put("device_id", md5Hex(userName));
        params.put("client_code", parentPath);
        params.put("mobile", S);

        RegisterDeviceRetryResponse response = new RegisterDeviceRetryResponse(this,handler,userName);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "register_device2.html");
        response.params(params);
        response.type(XmlDom.class);

        ProgressDialog loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setInverseBackgroundForced(false);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setTitle("기기등록...");

        requestQueue.progress(loadingDialog);
        requestQueue.ajax(response);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 32-character
     * digest in uppercase hex; it returns an empty string if MD5 is unavailable and throws on a
     * null input.
     */
    public static String md5(String s) {
        byte[] defaultBytes = s.getBytes();
        String hexDegist = "";

        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);

            hexDegist = toHexString(algorithm.digest());

        } catch (NoSuchAlgorithmException nsae) {
        }
        return hexDegist;
    }

    /**
     * Lowercase form of md5; it returns an empty string for a null input or when MD5 is
     * unavailable, so registration still sends a device_id.
     */
    public String md5Hex (String s) {
        if (s!=null) {
            byte[] defaultBytes = s.getBytes();

            try {
                MessageDigest algorithm = MessageDigest.getInstance("MD5");
                algorithm.reset();
                algorithm.update(defaultBytes);

                String hexDegist = toHexString(algorithm.digest());

                return hexDegist.toLowerCase();
            } catch (NoSuchAlgorithmException nsae) {
            }

        }
        return "";
    }

    /**
     * Two uppercase hex digits per byte, high nibble first; for the byte -91 (0xA5), -91 & 0xf0 is
     * 0xA0, shifted right by 4 gives 10 and so 'A', and -91 & 0x0f gives 5, so the result is "A5".
     * Masking before the shift keeps the sign-extended bits out of the index.
     */
    public static String toHexString(byte[] b) {
        String table = "0123456789ABCDEF";
        StringBuilder buf = new StringBuilder(b.length * 2);
        for (byte bt : b) {
            buf.append(table.charAt((bt & 0xf0) >> 4)).append(table.charAt(bt & 0x0f));
        }
        return buf.toString();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Without an auth key it returns silently and has no handler to tell; the reply goes to a
     * CheckResultResponse that gets only this client.
     */
    public void setReadingBookInfo(BookInfo bookInfo) {

        if (preferences.hasAuthKey() == false)
            return;

        String authKey = preferences.getAuthKey();

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth_key", authKey);
        params.put("book_id", Long.toString(bookInfo.getBookId()));
        params.put("filename", bookInfo.getPriceText());
        params.put("last_reading_date", bookInfo.getRecentReadTime());
        // Both positions are multiplied by 100 before sending; for example 0.5f becomes "50.0".
        params.put("local_position", Float.toString(bookInfo.getPrice() * 100));
        params.put("global_position", Float.toString(bookInfo.getMargin() * 100));
        params.put("reading_time", String.valueOf(bookInfo.getAddedTime()));
        params.put("model_name", getDeviceModel());

        CheckResultResponse response = new CheckResultResponse(this);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "set_reading_book_info.html");
        response.params(params);
        response.type(XmlDom.class);

        requestQueue.ajax(response);
    }

    /**
     * Unlike the diary methods it does not check hasAuthKey and takes no handler; the reply goes
     * to SetBookmarkResponse.
     */
    public void setBookmark(BookProgress po) {
        String authKey = preferences.getAuthKey();

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("auth_key",authKey);
        params.put("book_id",String.valueOf(po.getUpdatedTime()));
        params.put("book_detail_id",String.valueOf(po.getAuthor()));
        params.put("bookmark_id",po.getTitle());
        params.put("filename",po.getLocation());
        params.put("bookmark_date",po.getNote());
        params.put("local_position",String.valueOf(po.getProgress()));
        params.put("global_position",String.valueOf(po.getPosition()));

        // the auth key is left out of the log
        HashMap<String,String> logParams = new HashMap<String, String>(params);
        // Only the copy loses the key; params, which is sent, still carries it.
        logParams.remove("auth_key");
        Log.d("Bookmark", logParams.toString());

        SetBookmarkResponse setBookMark = new SetBookmarkResponse(this);
        setBookMark.timeout(5000);
        setBookMark.header("Accept", "text/html, application/xhtml+xml, */*");
        setBookMark.header("Accept-Language", "ko-KR");
        setBookMark.header("Content-Type", "application/x-www-form-urlencoded");
        setBookMark.header("Accept-Encoding", "gzip, deflate");
        setBookMark.header("Cache-Control", "no-cache");
        setBookMark.url(preferences.getHostUrl() + "set_bookmark.html");
        setBookMark.params(params);
        setBookMark.type(XmlDom.class);

        requestQueue.ajax(setBookMark);
    }

    /**
     * bookInfo must not be null, because its id and path are read unconditionally. isRemove is
     * passed through to the response object along with the item and handler.
     */
    public void setBookDiary(final Handler handler, BookItem item, BookInfo bookInfo, boolean isGet, boolean isRemove) {

        if (preferences.hasAuthKey() == false) {
            handler.sendEmptyMessage(10001);
            return;
        }

        String authKey = preferences.getAuthKey();

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth_key", authKey);
        params.put("book_id", Long.toString(bookInfo.getBookId()));
        params.put("book_detail_id", bookInfo.getPath());
        params.put("diary_id", item.getTitle());

        // Maps the entry's count to a type name, for example 2 to "memo"; any value outside 0 to 3
        // is sent as "all".
        switch(item.getCount()) {
            case 0:
                params.put("diary_type", "note");
                break;

            case 1:
                params.put("diary_type", "sympathy");
                break;

            case 2:
                params.put("diary_type", "memo");
                break;

            case 3:
                params.put("diary_type", "highlight");
                break;

            default:
                params.put("diary_type", "all");
                break;
        }

        params.put("quotation", item.getDisplayName());
        // Both fields carry the display name.
        params.put("draft", item.getDisplayName());
        params.put("create_date", item.getLink());

        // update_date is added only when isGet is true; otherwise the server gets create_date
        // alone.
        if (isGet)
            params.put("update_date", item.getNote());
        SetBookDiaryResponse response = new SetBookDiaryResponse(this,isRemove,item,handler);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "set_book_diary");
        response.params(params);
        response.type(XmlDom.class);
        requestQueue.ajax(response);
    }

    /**
     * Checks the auth key once, then queues one "note" request per book, each with its own
     * GetBookDiaryResponse; with the network limit of one these run one after another. An empty
     * list queues nothing and sends no message.
     */
    public void getBookDiary(Handler handler, ArrayList<BookInfo> booksList) {
        if (preferences.hasAuthKey() == false) {
            handler.sendEmptyMessage(10001);
            return;
        }

        for (BookInfo bookInfo : booksList) {
            String authKey = preferences.getAuthKey();

            Map<String, String> params = new HashMap<String, String>();
            params.put("auth_key", authKey);
            params.put("book_id", Long.toString(bookInfo.getBookId()));
            params.put("book_detail_id", bookInfo.getPath());
            params.put("diary_type", "note");

            GetBookDiaryResponse response = new GetBookDiaryResponse(this,handler);

            response.timeout(5000);
            response.header("Accept", "text/html, application/xhtml+xml, */*");
            response.header("Accept-Language", "ko-KR");
            response.header("Content-Type", "application/x-www-form-urlencoded");
            response.header("Accept-Encoding", "gzip, deflate");
            response.header("Cache-Control", "no-cache");
            response.url(preferences.getHostUrl() + "get_book_diary");
            response.params(params);
            response.type(XmlDom.class);
            requestQueue.ajax(response);
        }
    }

    /**
     * Unlike setBookDiary it accepts a null bookInfo, in which case book_detail_id is omitted.
     */
    public void removeBookDiary(Handler handler, BookItem item, BookInfo bookInfo, boolean isRemove) {

        if (preferences.hasAuthKey() == false) {
            handler.sendEmptyMessage(10001);
            return;
        }

        String authKey = preferences.getAuthKey();

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth_key", authKey);
        // The entry holds its book's id, so a book that has left the shelf (null) is no hindrance.
        params.put("book_id", Long.toString(item.getStartTime()));
        if (bookInfo != null)
            params.put("book_detail_id", bookInfo.getPath());

        params.put("diary_id", item.getTitle());
        // The type is sent as the raw number, for example "2", and not as the names setBookDiary
        // uses.
        params.put("diary_type", Integer.toString(item.getCount()));

        RemoveBookDiaryResponse response = new RemoveBookDiaryResponse(this,isRemove,item,handler);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        response.url(preferences.getHostUrl() + "remove_book_diary");
        response.params(params);
        response.type(XmlDom.class);
        requestQueue.ajax(response);
    }

    /**
     * Sends an empty parameter map and needs no auth key.
     */
    public void getCompanyInfo(Handler handler) {
        Map<String,String> params = new HashMap<String,String>();
        GetCompanyInfoResponse response = new GetCompanyInfoResponse(this,handler);
        response.timeout(5000);
        response.header("Accept", "text/html, application/xhtml+xml, */*");
        response.header("Accept-Language", "ko-KR");
        response.header("Content-Type", "application/x-www-form-urlencoded");
        response.header("Accept-Encoding", "gzip, deflate");
        response.header("Cache-Control", "no-cache");
        // Uses a fixed address instead of the host URL from preferences.
        response.url("http://b2b.ebook-service.example/apps/get_company_info.html");
        response.params(params);
        response.type(XmlDom.class);
        requestQueue.ajax(response);
    }

    /**
     * Turns an HTTP status into a Handler message code by adding 10000 for 400 to 404 and 500, for
     * example 403 to 10403. The message text goes along as the Message object; package-private, so
     * code in this package can call it.
     */
    final void sendErrorMessage(Handler handler, int errorCode, String message) {

        switch (errorCode) {
            case 400:
                errorCode = 10400;
                break;
            case 401:
                errorCode = 10401;
                // A 401 also switches device mode off in the stored preferences before the message
                // is sent.
                preferences.setDeviceMode(false);
                break;
            case 402:
                errorCode = 10402;
                break;
            case 403:
                errorCode = 10403;
                break;
            case 404:
                errorCode = 10404;
                break;
            case 500:
                errorCode = 10500;
                break;
            default:
                // Any other status, including a success or redirect code, is reported as 11000.
                errorCode = 11000;
        }

        handler.sendMessage(Message.obtain(handler, errorCode, message));
    }
}
