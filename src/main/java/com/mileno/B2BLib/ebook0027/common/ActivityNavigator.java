/*
 * Static helpers that start the app's screens, external reader apps and store pages from either an
 * Activity or a Fragment, plus small formatting, orientation, preference and session utilities.
 * Every navigation method first resolves the caller to a host Activity, builds an Intent, and then
 * starts it through the Fragment when one was given, so results from startActivityForResult reach
 * that Fragment. Book opening runs through openBookViewer, which checks device registration and
 * the loan due date before choosing an in-app viewer or an external app by the book's publisher
 * code. No state is kept between calls apart from the shared preferences, database and files that
 * clearSession wipes.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.activity.AudioViewerActivity;
import com.mileno.B2BLib.ebook0027.activity.DiaryDetailInfoActivity;
import com.mileno.B2BLib.ebook0027.activity.DiaryWriteActivity;
import com.mileno.B2BLib.ebook0027.activity.EpubViewerActivity;
import com.mileno.B2BLib.ebook0027.activity.LoginActivity;
import com.mileno.B2BLib.ebook0027.activity.MainWebViewActivity;
import com.mileno.B2BLib.ebook0027.activity.MyLibraryActivity;
import com.mileno.B2BLib.ebook0027.activity.PdfViewerActivity;
import com.mileno.B2BLib.ebook0027.activity.SearchActivity;
import com.mileno.B2BLib.ebook0027.activity.TwitterCon;
import com.mileno.B2BLib.ebook0027.database.AppPreferences;
import com.mileno.B2BLib.ebook0027.database.DbController;
import com.mileno.B2BLib.ebook0027.model.BookInfo;
import com.mileno.B2BLib.ebook0027.model.BookItem;
import com.mileno.B2BLib.ebook0027.readium.EpubWebViewActivity;
import com.mileno.B2BLib.ebook0027.readium.util.PreferenceStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class ActivityNavigator {

    /**
     * 연동보기 폴더 루트
     * @return 연동보기 폴더 루트
     */
    public static String getIntegrationViewDir() {
        // Builds the path from the external storage root, so the result ends with a separator and
        // callers can append file names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +"/ebook_integration_view/";
    }

    public static String getFilesDirPath(Context context) {
        // The trailing separator lets callers such as getTempPath append a name without adding
        // one.
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getTempPath(Context context) {
        // Yields "<filesDir>/.ma_temp" with no trailing separator, since getDataDirPath already
        // ends with one.
        return getDataDirPath(context) + ".ma_temp";
    }

    public static void openSearchWithoutList(Object activityOrFragment, int nextViewCode) {
        // Passes a null book list, so SearchActivity receives a null BOOK_LIST extra and must
        // handle that case.
        openSearch(activityOrFragment, nextViewCode, null);
    }

    public static String getDataDirPath(Context context) {
        // Alias kept separate from getFilesDirPath; clearSession deletes everything under this
        // path.
        return getFilesDirPath(context);
    }

    /**
     * 서재를 연다.
     */
    public static void openMyLibrary(Object activityOrFragment, int index) {
        Activity context = null;
        Fragment fragment = null;
        // Any argument that is neither an Activity nor a Fragment fails with ClassCastException,
        // and a Fragment must be attached or requireActivity throws IllegalStateException; the
        // same rule holds for every method taking activityOrFragment.
        boolean isActivity = activityOrFragment instanceof Activity;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, MyLibraryActivity.class);
        // CLEAR_TOP reuses an existing MyLibraryActivity in the task and removes the screens above
        // it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MY_INDEX", index);

        if (isActivity) {
            context.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }

        // The calling Activity is always finished, even when a Fragment started the intent, so the
        // library replaces the current screen.
        context.finish();
    }

    public static void checkBookAccessAndDue(Object activityOrFragment, BookInfo bookInfo) {
        // Runs both checks, device registration and due date, because ignoreOverdue is false.
        checkBookAccess(activityOrFragment, bookInfo, false);
    }


    /**
     * 로그인 페이지를 연다.
     */
    public static void openLogin(Object activityOrFragment, int viewCode) {
        Activity context = null;
        Fragment fragment = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("VIEW_CODE", viewCode);

        if (isActivity) {
            // Request code 130 identifies the login result in onActivityResult, although the
            // caller is finished right after.
            context.startActivityForResult(intent, 130);
        } else {
            fragment.startActivityForResult(intent, 130);
        }

        context.finish();
    }

    /**
     * 화면 방향 고정을 해제한다.
     */
    public static void unlockOrientation(Activity activity) {
        try {
            // Android 8.0 (API 26) is skipped entirely; on every other level any exception from
            // the call is printed and swallowed.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 와이비엠 전자책 앱을 연다.
     */
    public static void openYbmApp(Object activityOrFragment, String bookClsCod, String clickUrl) {
        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            Fragment fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        // Only the "YBM" code is handled; any other code returns without doing anything.
        if (bookClsCod.equalsIgnoreCase("YBM")) {
            try {
                // Parses an intent: URI; adding BROWSABLE and clearing the component, selector and
                // grant flags means the result can only reach activities that accept browsable
                // links and carries no URI permission grants.
                Intent intent = Intent.parseUri(clickUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                context.startActivity(intent);
            } catch (Exception ex) {
                // A parse error or a missing handler lands here and opens the store details page
                // for a fixed package id instead.
                String appUrl = "market://details?id=" + "com.cdn.webplayer";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        }
    }

    /**
     * 웹뷰페이지를 연다.
     */
    public static void openWebView(Object activityOrFragment, String type, String url) {
        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, MainWebViewActivity.class);
        // Passes the page type and URL as WEB_INDEX and WEB_URL, then finishes the caller just as
        // openMyLibrary does.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WEB_INDEX", type);
        intent.putExtra("WEB_URL", url);

        if (isActivity) {
            context.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }

        context.finish();
    }

    /**
     * 트위터 연동 화면을 연다.
     */
    public static void openTwitter(Object activityOrFragment, BookInfo bookInfo) {
        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, TwitterCon.class);
        // A null book is sent as BOOK_ID -1 so the receiver always gets a long extra.
        intent.putExtra("BOOK_ID", bookInfo  == null ? -1L : bookInfo.getBookId());

        if (isActivity) {
            context.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * 열람기한을 확인한 뒤 도서를 연다.
     */
    public static void openBookWithHandler(Object activityOrFragment, Handler h, BookInfo bookInfo) {

        // Same as openBook, but the caller's handler receives the 600 message that openBookViewer
        // sends when an external viewer app is missing.
        openBookViewer(activityOrFragment, h, bookInfo, false);
    }

    /**
     * 서재와 같이 열람기한을 확인한 뒤 도서를 연다. 뷰어 앱 설치 요청(600)을 받을 화면이 없으므로
     * 그 메시지는 받기만 하고 버린다.
     */
    public static void openBook(Object activityOrFragment, BookInfo bookInfo) {

        // A plain main-looper Handler with no callback accepts messages without acting on them.
        openBookViewer(activityOrFragment, new Handler(Looper.getMainLooper()), bookInfo, false);
    }

    /**
     * 화면의 상태 알림(id)을 띄운다. 내용은 그 화면의 onCreateDialog가 정한다.
     */
    @SuppressWarnings("deprecation")
    public static void showAlert(Activity activity, int id) {
        // Uses the deprecated managed dialogs, so the Activity creates the dialog for an id once
        // and reuses it on later calls.
        activity.showDialog(id);
    }

    /**
     * 도서의 실행(읽기 또는 듣기)에 앞서 단말권한 및 대출기한을 확인한다.
     */
    public static void checkBookAccess(Object activityOrFragment, BookInfo bookInfo, boolean ignoreOverdue) {
        // device check
        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;

        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            Fragment fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        AppPreferences appPreferences = new AppPreferences(context);
        // An unregistered device shows a message and stops here, so the due-date check is not
        // reached.
        if (!appPreferences.isDeviceMode()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.message_device_auth_fail)
                    .setPositiveButton(R.string.confirm, null).create().show();
            return;
        }

        // over due check
        if (!ignoreOverdue && bookInfo.isOverdue()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.message_alert_due_over)
                    .setPositiveButton(R.string.confirm, null).create().show();
        }
    }

    /**
     * 주어진 Uri 를 연다.
     */
    public static void openUri(Object activityOrFragment, Uri uri) {
        Activity context = null;
        Fragment fragment = null;
        if (activityOrFragment instanceof Activity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Unlike the screen openers, the caller is not finished, and a failure such as no app for
        // the URI is printed and ignored.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            if (activityOrFragment instanceof Activity) {
                context.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 검색 화면을 연다.
     */
    public static void openSearch(Object activityOrFragment, int forwardMode, ArrayList<BookInfo> bookInfos) {

        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("VIEW_CODE", forwardMode);
        // A null list is stored as a null extra; request code 100 routes the result back to the
        // caller.
        intent.putParcelableArrayListExtra("BOOK_LIST", bookInfos);
        if (isActivity) {
            context.startActivityForResult(intent, 100);
        } else {
            fragment.startActivityForResult(intent, 100);
        }
    }

    /**
     * 전자책 공유
     */
    public static void shareBook(Object activityOrFragment, String bookId) {

        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The book id is appended as is with no URL encoding, so it must already be safe in a
        // query string.
        intent.putExtra(Intent.EXTRA_TEXT, "http://books.example/apps/books/book_info.php?bookcd=" + bookId);

        if (isActivity) {
            // Wrapping in a chooser makes the system show the share picker every time, with the
            // title from R.string.share.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } else {
            fragment.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }

    /**
     * 리뷰(Diary) 작성 화면을 연다.
     */
    public static void openDiaryWriteById(Object activityOrFragment, long bookId) {
        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, DiaryWriteActivity.class);
        // An id of 0 is turned into -1 so the write screen sees one "no book" value, the same one
        // used for a null BookInfo.
        intent.putExtra("BOOK_ID", bookId == 0 ? -1L : bookId);
        if (isActivity) {
            context.startActivityForResult(intent, 90);
        } else {
            fragment.startActivityForResult(intent, 90);
        }
    }
    public static void openDiaryWriteForBook(Object activityOrFragment, BookInfo bookInfo) {

        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, DiaryWriteActivity.class);
        // Request code 90 is shared by all three write entry points, so the caller cannot tell
        // them apart by code alone.
        intent.putExtra("BOOK_ID", bookInfo  == null ? -1L : bookInfo.getBookId());
        if (isActivity) {
            context.startActivityForResult(intent, 90);
        } else {
            fragment.startActivityForResult(intent, 90);
        }
    }

    /**
     * 리뷰(Diary)수정
     */
    public static void openDiaryWriteForBookAndEntry(Object activityOrFragment, BookInfo bookInfo, BookItem diary) {

        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, DiaryWriteActivity.class);
        intent.putExtra("BOOK_ID", bookInfo  == null ? -1L : bookInfo.getBookId());
        // DIARY_ID holds either a Long of -1 or the diary's title cast to Serializable, so the
        // receiver must read it with getSerializableExtra and accept both types.
        intent.putExtra("DIARY_ID", diary  == null ? (Serializable) Long.valueOf(-1L) : (Serializable) diary.getTitle());
        if (isActivity) {
            context.startActivityForResult(intent, 90);
        } else {
            fragment.startActivityForResult(intent, 90);
        }
    }

    /**
     * 리뷰(Diary)상세보기
     */
    public static void openDiaryDetail(Object activityOrFragment, BookItem diary) {

        Activity context = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        Fragment fragment = null;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        Intent intent = new Intent(context, DiaryDetailInfoActivity.class);
        // Same DIARY_ID convention as the edit screen; request code 91 separates detail results
        // from write results.
        intent.putExtra("DIARY_ID", diary  == null ? (Serializable) Long.valueOf(-1L) : (Serializable) diary.getTitle());
        if (isActivity) {
            context.startActivityForResult(intent, 91);
        } else {
            fragment.startActivityForResult(intent, 91);
        }
    }



    /**
     * 가상 키보드를 숨김.
     */
    public static void hideKeyboard(Context context, EditText view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the view must be attached to a window; flag 0 hides
        // the keyboard without conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 단말의 화면 방향을 현재 방향으로 고정한다.
     *
     * @param context 액티비티
     */
    public static void restoreOrientation(Activity context) {
        try {
            // As in unlockOrientation, API 26 is left alone; other levels turn the current
            // orientation into a fixed request.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                int currentOrientation = context.getResources().getConfiguration().orientation;
                // Only portrait and landscape are mapped; any other orientation value leaves the
                // requested orientation unchanged.
                switch (currentOrientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * @param activityOrFragment 액티비티 또는 프래그먼트
     * @param appId 외부 읽기앱 ID
     */
    public static void openExternalReader(Object activityOrFragment, String appId) {
        Activity context  = null;
        boolean isActivity = activityOrFragment instanceof Activity;
        if (isActivity) {
            context = (Activity) activityOrFragment;
        } else {
            Fragment fragment = (Fragment) activityOrFragment;
            context = fragment.requireActivity();
        }

        // Each known code first tries the reader's custom URI scheme and, if no app handles it,
        // opens that reader's store details page; codes compare without case.
        if (appId.equalsIgnoreCase("KYOB")) {
            // 교보 e-book 앱 실행.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("kyobolibrary://")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "com.kyobobook.b2b.phone.startup";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else if (appId.equalsIgnoreCase("FXLI")) {
            // 북큐브 플레이어 실행.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("bookcubeshelf://")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "com.bookcube.bookplayer";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else if (appId.equalsIgnoreCase("OPMS")) {
            // MEKIA 리더 실행.

            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mekia://")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "org.mekia.android.ui";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else if (appId.equalsIgnoreCase("NURI")) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("nuriapp://nuri?service=bookrail")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "com.nurimedia";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else {
            // 기본값은 xdf 리더
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("epyrusmylib://main?")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=com.bmsoft.xdfplus";
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        }
    }

    public static String formatDuration(int durationMSec) {
        // Zero and negative durations both print as "0:00".
        if (durationMSec <= 0) {
            return "0:00";
        } else {
            // Adding 500 rounds to the nearest second: 65,499 ms gives 65,999 / 1000 = 65 s, while
            // 3,725,400 ms gives 3,725 s, that is hour 1, minute 2, second 5.
            int totalSecond = (durationMSec + 500) / 1000;
            int hour = totalSecond / 3600;
            int leftTime = totalSecond - hour * 3600;
            int minute = leftTime / 60;
            int second = leftTime - minute * 60;

            StringBuilder sb = new StringBuilder();
            // Minutes are padded only when hours are shown, so 3,725 s prints "1:02:05" and 65 s
            // prints "1:05".
            sb.append(hour == 0 ? "" : hour + ":")
                    .append(hour == 0 ? minute : padTwoDigits(minute))
                    .append(":").append(padTwoDigits(second));
            return sb.toString();
        }
    }

    /**
     * 숫자를 두자리 문자열로 반환한다.
     *
     * @param number 두자리 형태로 변환할 숫자
     * @return 두자리 형태로 변환된 숫자
     */

    private static String padTwoDigits(int number) {

        // Negative input gives "00"; 7 gives "07"; 123 stays "123" because only one-digit strings
        // get a leading zero.
        if (number < 0) {
            return "00";
        } else {
            if (("" + number).length() == 1) {
                return "0" + number;
            } else {
                return "" + number;
            }
        }
    }

    /**
     * yyyyMMddHHmmss 형식의 문자열을 yyyy-MM-dd HH:mm:ss.000 형식으로 바꾼다.
     *
     * @param timestamp 변환할 문자열
     * @return 변환된 문자열, 입력이 비어 있으면 빈 문자열
     */
    public static String formatTimestamp(String timestamp) {
        String[] parts = new String[6];
        // Needs at least 14 characters in the order year, month, day, hour, minute, second; a
        // shorter non-empty string makes substring throw, and characters after the 14th are
        // dropped.
        if (timestamp != null && !timestamp.equals("")) {
            parts[0] = timestamp.substring(0, 4);
            parts[1] = timestamp.substring(4, 6);
            parts[2] = timestamp.substring(6, 8);
            parts[3] = timestamp.substring(8, 10);
            parts[4] = timestamp.substring(10, 12);
            parts[5] = timestamp.substring(12, 14);
            // The milliseconds are always written as ".000" because the input has no finer part.
            return parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5] + ".000";
        }
        return "";
    }

    /**
     * 두 구분 문자열 사이에 있는 문자열들을 모두 추출한다.
     *
     * @param text    입력문자열
     * @param marker1 시작 구분 문자열
     * @param marker2 끝 구분 문자열
     * @return 추출된 문자열들의 Vector 객체, 없으면 null
     */
    public static Vector<String> extractAllBetween(String text, String marker1, String marker2) {

        Vector<String> results = new Vector<String>();
        // Each pass cuts stepText after the first marker2, so every marker1 is expected to be
        // followed by its own marker2 and markers are not nested.
        String stepText = text;

        while (stepText.indexOf(marker1) != -1) {
            int start = stepText.indexOf(marker1) + marker1.length();
            int end = stepText.indexOf(marker2);
            // Worked example: text "a[x]b[y]" with markers "[" and "]" gives start 2 and end 3, so
            // "x" is taken and "b[y]" remains; the next pass takes "y" and leaves "", ending the
            // loop.
            results.add(stepText.substring(start, end));
            stepText = stepText.substring(stepText.indexOf(marker2) + marker2.length(), stepText.length());
        }

        // Callers get null, not an empty Vector, when no marker1 is found.
        if (results.size() == 0)
            return null;
        else
            return results;
    }

    /**
     * 문자열을 base64 인코딩한다.
     */
    public static String encodeBase64(String input) {
        // getBytes uses the platform default charset, which is UTF-8 on Android, and NO_WRAP keeps
        // the output on one line so it can be placed in a URI.
        return Base64.encodeToString(input.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 도서의 형식 또는 제공사에 맞는 뷰어로 도서를 연다.
     *
     * @param activityOrFragment 액티비티 또는 프래그먼트
     * @param handler 뷰어 앱 설치 파일 다운로드 요청을 받을 핸들러
     * @param bookInfo 읽을 책의 정보
     * @param ignoreOverdue 도서의 열람가능기한 무시 여부
     */
    public static void openBookViewer(Object activityOrFragment, Handler handler, BookInfo bookInfo, boolean ignoreOverdue) {
        Activity activity = null;
        Fragment fragment = null;

        boolean isActivity = activityOrFragment instanceof Activity;
        if (isActivity) {
            activity = (Activity) activityOrFragment;
        } else {
            fragment = (Fragment) activityOrFragment;
            activity = fragment.requireActivity();
        }

        AppPreferences appPreferences = new AppPreferences(activity);
        // Same two checks as checkBookAccess, but here a failed check returns before any viewer is
        // started.
        if (!appPreferences.isDeviceMode()) {
            // 단말 등록 실패.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.message_device_auth_fail)
                    .setPositiveButton(R.string.confirm, null).create().show();
            return;
        }

        // 대출기한 확인.
        if (!ignoreOverdue && bookInfo.isOverdue()) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.message_alert_due_over)
                    .setPositiveButton(R.string.confirm, null).create().show();
            return;
        }

        EbookApiClient.getDeviceModel();

        // The publisher code decides the viewer; it must not be null because equalsIgnoreCase is
        // called on it.
        if (bookInfo.getPublisher().equalsIgnoreCase("Y2BK") || bookInfo.getPublisher().equalsIgnoreCase("eKPC")) {
            // For these two publishers the thumb URL field holds the file format, epub, pdf or
            // zip, and it must not be null.
            String type = bookInfo.getThumbUrl();
            Log.i("BookViewer",type);
            Intent intent = null;
            // Both epub and an unknown format use the viewer-type preference: true picks the web
            // viewer, which also receives the whole BookInfo as "ebookData", and false picks the
            // native EPUB viewer.
            if(type.equalsIgnoreCase("epub")){
                boolean check = PreferenceStore.getViewerType(activity);
                if(check)
                {
                    intent = new Intent(activity, EpubWebViewActivity.class);
                    intent.putExtra("ebookData", bookInfo);
                } else {
                    intent = new Intent(activity, EpubViewerActivity.class);
                }
            } else if(type.equalsIgnoreCase("pdf")){
                intent = new Intent(activity, PdfViewerActivity.class);
            } else if(type.equalsIgnoreCase("zip")){
                intent = new Intent(activity, AudioViewerActivity.class);
            }else{
                boolean check = PreferenceStore.getViewerType(activity);
                if(check)
                {
                    intent = new Intent(activity, EpubWebViewActivity.class);
                    intent.putExtra("ebookData", bookInfo);
                } else {
                    intent = new Intent(activity, EpubViewerActivity.class);
                }

            }

            // Every in-app viewer gets BOOK_ID, and request code 1 brings the viewer's result back
            // to the caller.
            intent.putExtra("BOOK_ID", bookInfo.getBookId());
            if (isActivity) {
                activity.startActivityForResult(intent, 1);
            } else {
                fragment.startActivityForResult(intent, 1);
            }
            // book viewer activity should open at startup by animation covering from bottom.
            activity.overridePendingTransition(R.anim.cover_appear, 0);
       }
        else if (bookInfo.getPublisher().equalsIgnoreCase("YESB")) {
            // For this publisher the volume field holds the external book id passed as ebook_id.
            String bookId = bookInfo.getVolume();
            // a tablet as MainWebViewActivity.isTablet tells it, for whichever screen opens the book
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Integer division gives whole inches of the shorter side: 1200 px at 240 dpi gives 5,
            // a tablet, while 1080 px at 480 dpi gives 2, which is not above 2.0, so a phone.
            boolean tablet = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.densityDpi > 2.0F;
            try {
                if(tablet){
                    // Every query value is Base64-encoded with encodeBase64, and license_id and
                    // rtn_url are sent empty.
                    String uri =  "yes24lib-pad://?lib_id=" + encodeBase64("YOUR_LIBRARY_ID") +
                            "&user_id=" + encodeBase64(appPreferences.getLoginedUserName()) +
                            "&user_pw=" + encodeBase64(appPreferences.getLoginedUserName()) + "&" + "ebook_id=" +
                            encodeBase64(bookId) + "&" + "license_id=" + "&" + "rtn_url=";
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } else {
                    String uri =  "yes24lib-phone://?lib_id=" + encodeBase64("YOUR_LIBRARY_ID") +
                            "&user_id=" + encodeBase64("YOUR_USER_ID") +
                            "&user_pw=" + encodeBase64("YOUR_PASSWORD") + "&" + "ebook_id=" +
                            encodeBase64(bookId) + "&" + "license_id=" + "&" + "rtn_url=";
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));

                }

            } catch (Exception ex) {
                String appUrl = "market://details?id=com.incube.epub";
                // The fallback store page also depends on the tablet result, so phone and tablet
                // builds are offered separately.
                if(tablet){
                    appUrl = "market://details?id=com.incube.epub.pad";
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));

            }

        } else if (bookInfo.getPublisher().equalsIgnoreCase("NURI")) {
            try {

                // For this publisher and for "FXLI" below, the volume field already holds the full
                // launch URI, so nothing is built here.
                String uri = bookInfo.getVolume();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uri)));
            } catch (Exception e) {
                String appUrl = "market://details?id="+"com.nurimedia.nuribookrail";
                activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(appUrl)));
            }
        } else if (bookInfo.getPublisher().equalsIgnoreCase("FXLI")) {
            // 북큐브 플레이어 실행.
            try {
                String uri = bookInfo.getVolume();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "com.bookcube.bookplayer";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else if (bookInfo.getPublisher().equalsIgnoreCase("OPMS")) {
            // MEKIA 리더 실행.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mekia://")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=" + "org.mekia.android.ui";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        } else if (bookInfo.getPublisher().equalsIgnoreCase("KDMT")) {
            // KDMT 전용 앱 실행
            try {
                // Sends the stored auth key, the book's path as book_id, the reading-info and save
                // URLs, and the user id, with a return URI back into the app.
                String clickUrl = "com.kdmt.dbook://download" + "?mode=read&auth_key=" + appPreferences.getAuthKey() +
                        "&book_id=" + bookInfo.getPath() + "&info_url=" + "http://books.example/apps/get_reading_book_info_list.html" + "&save_url=" +
                        "http://books.example/apps/set_reading_book_info.html" + "&user_id=" + appPreferences.getLoginedUserName() + "&online=Y" + "&rturi=sampleebook://return";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
            } catch (Exception ex) {
                // Instead of a store page, message what=600 carrying a download URL goes to the
                // caller's handler, which must handle it for the install to start.
                handler.sendMessage(Message.obtain(handler, 600, (Object) "http://downloads.example/apps/appbook/DBookViewer.apk"));
            }
        } else if (bookInfo.getPublisher().equalsIgnoreCase("SDGL")) {
            // 솔루윈 북플레이어 실행
            try {
                // The launch address is an http URL, so a browser can resolve it even when the
                // viewer app is absent.
                String clickUrl = "http://app.soluwin.co.kr/playforwards/y2bmbookviewer?mode=read&auth_key=" + appPreferences.getAuthKey() +
                        "&book_id=" + bookInfo.getPath() + "&info_url=" + "http://books.example/apps/get_reading_book_info_list.html" + "&save_url=" +
                        "http://books.example/apps/set_reading_book_info.html" + "&user_id=" + appPreferences.getLoginedUserName() + "&rturi=sampleebook://return";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
            } catch (Exception ex) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.soluwin.y2bmbookviewer")));
            }
        } else {
            try {
                // Unknown publisher codes fall back to the same default reader as
                // openExternalReader.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("epyrusmylib://main?")));
            } catch (Exception ex) {
                String appUrl = "market://details?id=com.bmsoft.xdfplus";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
            }
        }
    }

    /**
     * Has no effect; both arguments are ignored.
     */
    public static void doNothing(Object activityOrFragment, int value) {
    }

    public static void clearSession(Activity activity) {
        DbController dbController = new DbController(activity);
        AppPreferences appPreferences = new AppPreferences(activity);

        // The database helper is closed before the preferences and data files are removed.
        dbController.closeHelper();

        // 로그아웃 될 때 로그인 사용자의 세션정보를 삭제함.
        appPreferences.clearAll();

        // 데이터 폴더의 모든 자료를 삭제함.
        FileUtil.deleteRecursively(getDataDirPath(activity));

        // 로그인 화면으로 보냄.
        openLogin(activity, 20);
    }

    public static void savePreference(Activity activity, String name, String value) {
        // Values are kept in the private "TwitterCon" preferences file, which getPreference reads
        // back.
        SharedPreferences preferences = activity.getSharedPreferences("TwitterCon", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    public static String getPreference(Activity activity, String name) {
        SharedPreferences preferences = activity.getSharedPreferences("TwitterCon", Activity.MODE_PRIVATE);
        // A missing name returns an empty string rather than null.
        return preferences.getString(name, "");
    }

}
