/*
 * Wraps a DRM library for reading protected books. start or startWithDomain builds and starts one
 * DRMServer, kept in mServer with the run flag in mRun, and every open call afterwards goes
 * through it. openZipFile and openSession open content through that server, then run the license
 * check twice: the first pass may install a license, the second only reports. Failures are turned
 * into DRMException codes. DrmFileInputStream exposes an opened DRMFile as an InputStream. Each
 * open should be paired with closeZipFile or closeSession, and stop frees the native server at the
 * end.
 */
package com.mileno.B2BLib.ebook0027.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.talsara.drm.xsync.DRMFile;
import com.talsara.drm.xsync.DRMServer;
import com.talsara.drm.xsync.DRMSession;
import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.LicenseData;
import com.talsara.drm.xsync.LicenseResult;
import com.talsara.drm.xsync.enXSyncVersions;
import com.mileno.B2BLib.ebook0027.R;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

public class DRMUtil {

    /**
     * Log tag for the license-status messages written by checkLicense, checkFileLicense and
     * installFileLicense.
     */
    String tag = "DRMLicense";
    private enXSyncVersions version;

    /**
     * Set by start or startWithDomain and cleared by stop. openZipFile, openSession, closeSession
     * and the license retries all call through it, so each of them needs a prior start.
     */
    private DRMServer mServer = null;
    /**
     * Outcome of Start. The open methods refuse with DRMException(0) while it is false, and stop
     * leaves it as it is.
     */
    private boolean mRun = false;
    /**
     * Expiry text written by checkLicense for books of kind 2 or 3: the license end date formatted
     * by ActivityNavigator, or the book's due date if that formatting throws.
     */
    private String sExDate = "";

    public DRMUtil() {
        super();
    }

    /**
     * Carries one of three codes. 0 means the server did not start, 1 means no valid license was
     * obtained, and 2 means the content is not a DRM file or opening it failed. getErrorMessage
     * maps each code to a string resource.
     */
    public static class DRMException extends Exception {

        private static final long serialVersionUID = -3900633090855489755L;

        public DRMException(int code) {
            this.errorCode = code;
        }

        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        // 오류 코드에 해당하는 메시지를 반환한다.
        public static String getErrorMessage(Context ctx, int code) {

            String message = "";
            Resources res = ctx.getResources();

            switch (code) {

                case 0:
                    message = res.getString(R.string.message_drm_error_server_start_failed);
                    break;
                case 1:
                    message = res.getString(R.string.message_drm_error_license_check_failed);
                    break;
                case 2:
                    message = res.getString(R.string.message_drm_error_not_drm_file);
                    break;
                // Any other code leaves message at its initial value.
                default:

            }

            return message;
        }
    }

    /**
     * Adapts an open DRMFile to InputStream so ordinary stream readers can consume the content,
     * and frees the file on close. read(byte[], int, int) is not overridden, so InputStream's
     * default serves it by calling read() once per byte.
     */
    public static class DrmFileInputStream extends InputStream {

        private DRMFile f;

        public DrmFileInputStream(DRMFile f) {
            this.f = f;
        }

        /**
         * Closes and deletes the native file once, then drops the reference, so a repeated close
         * does nothing beyond super.close().
         */
        public void close() throws IOException {
            super.close();

            if (f != null) {
                f.Close();
                f.delete();
                f = null;
            }
        }

        /**
         * Reads one byte through a one-byte buffer and assumes the stream is still open. The &
         * 0xFF turns a stored byte such as 0xFF (-1 as a Java byte) into 255, so only the end of
         * data returns -1.
         */
        public int read() {
            byte b[] = new byte[1];
            if (f.Read(b) <= 0) {
                return -1;
            }

            return b[0] & 0xFF;
        }

        /**
         * Returns -1 after close, when the position already equals the length, or when Read yields
         * nothing. Otherwise it returns the count Read reports.
         */
        public int read(byte data[]) {
            if (f == null) {
                return -1;
            }

            if (f.Tell() == f.GetLength()) {
                return -1;
            }

            int read = (int) f.Read(data);

            if (read > 0) {
                return read;
            } else {
                return -1;
            }
        }
    }

    /**
     * Same setup as start, plus SetDomain once the server is running; the domain is read back and
     * logged to show it took effect.
     */
    public void startWithDomain(String key, String uid, String domain, Context context) throws DRMException {
        try {
            // The data-dir path is joined to the database name with no separator, so it must
            // already end with one or the name is glued onto the last folder name.
            mServer = new DRMServer(ActivityNavigator.getDataDirPath(context), ActivityNavigator.getDataDirPath(context) + "MAStorage.db");
            // Device Key(인증키)를 설정한다.
            mServer.SetDeviceKey(key);
            // User ID(사용자 ID)를 설정한다.
            mServer.SetUserID(uid);
            // Cooperate with network time synchronization server
            mServer.SetTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
            // Apply the network time
            mServer.UpdateTime();
            // ReadTimeout , ConnectionTimeout
            mServer.SetTimeOut(7000, 3000);

            // DRM 서버를 시작한다.
            mRun = mServer.Start(30000, 31000);


            // Only a failed Start throws here. The catch below rewraps it as a new
            // DRMException(0), while runtime exceptions from the setup calls pass through
            // unchanged.
            if (mRun == false) {
                throw new DRMException(0);
            } else {
                mServer.SetDomain(domain);
                Log.i("DRMDomain", domain);
                Log.i("DRMDomain", mServer.GetDomain());
            }
        } catch (DRMException e) {
            throw new DRMException(0);
        }
        Log.d("DRMUtil", "DRM Server1 Starting~~");
    }

    /**
     * Creates the native server with the device key and user ID, syncs its clock with the time
     * server, sets 7000/3000 ms timeouts and starts it. mRun records the outcome, and a false
     * outcome becomes DRMException(0).
     */
    public void start(String key, String uid, Context context) throws DRMException {
        try {
            mServer = new DRMServer(ActivityNavigator.getDataDirPath(context), ActivityNavigator.getDataDirPath(context) + "MAStorage.db");
            // Device Key(인증키)를 설정한다.
            mServer.SetDeviceKey(key);
            // User ID(사용자 ID)를 설정한다.
            mServer.SetUserID(uid);
            // Cooperate with network time synchronization server
            mServer.SetTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp");
            // Apply the network time
            mServer.UpdateTime();
            // ReadTimeout , ConnectionTimeout
            mServer.SetTimeOut(7000, 3000);

            // DRM 서버를 시작한다.
            mRun = mServer.Start(30000, 31000);


            if (mRun == false) {
                throw new DRMException(0);
            } else {
                Log.d("DRMUtil", "userId : " + uid + " LastError: " + mServer.GetLastErrorString());
            }
        } catch (DRMException e) {
            throw new DRMException(0);
        }
        Log.d("DRMUtil", "DRM Server2 Starting~~");
    }

    /**
     * Stops and frees the native server. Any exception is printed and swallowed, and a second call
     * finds mServer null and does nothing.
     */
    public void stop() {
        try {
            if (mServer != null) {
                // DRM 서버를 종료한다.
                mServer.Stop();
                mServer.delete();
                mServer = null;
            }
        } catch (Exception e) {
            System.out.println("error occured");
        }
    }

    /**
     * Requires a prior start. getThumbUrl() must equal zip or epub, ignoring case, or
     * DRMException(2) is thrown; the zip is then opened from book.getLanguage(). Example: with no
     * license yet, the first check installs one but still returns false, and the second reads an
     * UNLIMITED license and returns true. A false result from the second check gives
     * DRMException(1).
     */
    public DRMZipFile openZipFile(BookInfo book, String title) throws DRMException {
        try {
            Log.d("DRMUtil", "SERVER : " + mServer.GetDomain());

            if ("zip".equalsIgnoreCase(book.getThumbUrl()) == false && "epub".equalsIgnoreCase(book.getThumbUrl()) == false) {
                throw new DRMException(2);
            }

            if (mRun == false) {
                throw new DRMException(0);
            }
            DRMZipFile f = mServer.OpenZipFile(book.getLanguage());

            // A file without DRM goes on to the licence check, which reports LICENSE_IS_NOT_DRM_FILE.
            if (f == null) {
                throw new DRMException(2);
            }
            boolean sLicenseStatus = false;
            Log.i("DRMDomain", book.getPublisher());

            // One publisher goes through checkFileLicense, which installs with an sp_pid
            // parameter. Every other publisher goes through checkLicense with type 2.
            if (book.getPublisher().equalsIgnoreCase("eKPC")) {
                Log.d("DRMUtil", "start getLicense2");
                // The result of this first, installing pass is discarded; only the reporting pass
                // on the next call decides.
                checkFileLicense(f, false, book, title);
                Log.d("DRMUtil", "start getLicense2 - retry~~");
                sLicenseStatus = checkFileLicense(f, true, book, title);
            } else {
                checkLicense(2, f, false, book, title);
                sLicenseStatus = checkLicense(2, f, true, book, title);
            }

            if (sLicenseStatus == false) {
                throw new DRMException(1);
            }
            return f;

        } catch (DRMException e) {
            // A DRMException passes through with its code intact. Any other exception, including a
            // NullPointerException from a null mServer at the first line, becomes code 2.
            throw e;
        } catch (Exception e) {
            throw new DRMException(2);
        }
    }

    /**
     * Closes and frees a zip returned by openZipFile; any error is printed and swallowed.
     */
    public void closeZipFile(DRMZipFile f) {
        try {
            if (f != null) {
                f.Close();
            }
            f.delete();
        } catch (Exception e) {
            System.out.println("error occured");
        }
    }

    public DRMSession openSession(BookInfo book, File file, String title) {

        try {
            try {
                // 뷰어가 실행될 경로의 파일로 세션을 연다
                if (mRun == false) {
                    throw new DRMException(0);
                }
                DRMSession m_drmSession = mServer.OpenSession("Default", "file:///" + book.getPath() + "/" + file.getName());
                Log.d("DRMUtil", "file info[file:///" + book.getPath() + "/" + file.getName() + "]");
                if (m_drmSession == null) {
                    throw new DRMException(2);
                }

                checkLicense(3, m_drmSession, false, book, title);
                checkLicense(3, m_drmSession, true, book, title);

                m_drmSession.SetCallBack(new SessionCallback(this));

                return m_drmSession;
            } catch (DRMException e) {
                throw e;
            } catch (Exception e) {
                throw new DRMException(2);
            }
        } catch (Throwable t) {
            // DRMException을 선언 없이 호출자에게 그대로 던진다.
            throw DRMUtil.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Releases the session from the server before freeing its native object. mServer must still be
     * set, so call this before stop.
     */
    public void closeSession(DRMSession session) {
        if (session != null) {
            mServer.CloseSession(session);
            session.delete();
        }
    }

    /**
     * Installs a license according to the object type: 1 as DRMFile, 2 as DRMZipFile (or as
     * DRMFile for one publisher), 3 as DRMSession; an unknown type returns -1. The request value
     * is sid plus the volume, so volume 42 gives sid=42, or sp_pid=42 for that publisher on type
     * 2. Returns the library's install code; checkLicense treats 0 as success and retries once on
     * 21.
     */
    private int installLicense(int type, Object o, BookInfo book) {

        String sDate = "";

        Log.d("DRMUtil", "installLicense | " + book.getPath() + "|" + book.getPublisher());

        LicenseResult res = new LicenseResult();
        if (book.getPublisher().equalsIgnoreCase("eKPC")) {
            sDate = "sp_pid=" + book.getVolume();
        } else {
            // A placeholder that MessageFormat fills from the volume on type 2. A numeric volume
            // gets locale grouping, so 1234 may become 1,234.
            sDate = "sid={0}";
        }

        Log.d("DRMUtil", "add : " + sDate + " | " + MessageFormat.format("sid={0}", book.getVolume()));

        int installResult = -1;
        // For type 1 the sid form is used for every publisher; only the shelf decides whether an
        // explicit server address is passed.
        if (type == 1) {
            // Only the MILENO_GNE shelf passes an explicit license server address; every other
            // shelf uses the address the file itself supplies.
            if (book.getShelf().equalsIgnoreCase("MILENO_GNE")) {
                installResult = ((DRMFile) o).InstallLicense("http://license.school.example:8095/LicenseServer/xsync.do", res, MessageFormat.format("sid={0}", book.getVolume()));
            } else {
                installResult = ((DRMFile) o).InstallLicense(res, MessageFormat.format("sid={0}", book.getVolume()));
            }

        } else if (type == 2) {
            if (book.getPublisher().equalsIgnoreCase("eKPC")) {
                installResult = ((DRMFile) o).InstallLicense(res, sDate);
            } else {
                installResult = ((DRMZipFile) o).InstallLicense(res, MessageFormat.format(sDate, book.getVolume()));
            }

        } else if (type == 3) {
            installResult = ((DRMSession) o).InstallLicense(res, MessageFormat.format("sid={0}", book.getVolume()));
        } else {
            return installResult;
        }

        // The native result object is freed here; its error details are not read in this method.
        res.delete();
        res = null;

        return installResult;
    }

    /**
     * With flag false this may re-header the file and install a license. With flag true it only
     * reports. Readable UNLIMITED or TERM licenses count as valid, and so does a readable
     * LICENSE_IS_NOT_DRM_FILE (a file without DRM), as in checkFileLicense and DRMManager.
     */
    private boolean checkLicense(int type, Object o, boolean flag, BookInfo book, String title) {
        // ret only feeds the log below; the decision rests entirely on the fields of data.
        int ret = 0;
        LicenseData data = new LicenseData();

        if (type == 1) {
            ret = ((DRMFile) o).GetLicense(data);
        } else if (type == 2) {
            ret = ((DRMZipFile) o).GetLicense(data);
        } else if (type == 3) {
            ret = ((DRMSession) o).GetLicense(data);
        } else {// Error

            return false;
        }
        Log.d("DRMUtil", "installResult [" + ret + "]");
        Log.d("DRMUtil", "LAURL : " + data.getLAURL());

        // Only kinds 2 and 3 record an expiry.
        if (book.getKind() == 2 || book.getKind() == 3) {

            try {
                sExDate = ActivityNavigator.formatTimestamp(data.getEndDate());
            } catch (Exception e) {
                sExDate = book.getDueDate();
            }

        }

        Log.d("DRMUtil", "Status : " + flag + " | LicenseData[" + data.getLicenseType() + "] License Value[" + data.getReadable());
        boolean sLicenseStatus = false;

        // Readable licenses pass only when their type is UNLIMITED, TERM or not-a-DRM-file. Any
        // other readable type stays false and leads to an install on the flag-false pass.
        if (data.getReadable()) {
            switch (data.getLicenseType()) {
                case LICENSE_UNLIMITED:
                    sLicenseStatus = true;
                    break;

                case LICENSE_TERM:
                    sLicenseStatus = true;
                    break;

                case LICENSE_IS_NOT_DRM_FILE:
                    sLicenseStatus = true;
                    break;

                default:
                    sLicenseStatus = false;
                    break;
            }
        } else {
            // For an unreadable license the cases only log details, with the device key masked.
            // With flag true the method returns false at once; otherwise it falls through to the
            // install path.
            switch (data.getLicenseType()) {
                case LICENSE_NO:
                    Log.d(tag, "LICENSE_NO");
                    break;

                case LICENSE_EXPIRED:
                    Log.d(tag, "LICENSE_EXPIRED");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    break;

                case LICENSE_INVALID:
                    Log.d(tag, "LICENSE_INVALID");
                    Log.d(tag, "version: " + data.getVersion());
                    Log.d(tag, "userID: " + data.getUID());
                    Log.d(tag, "deviceKey: ***");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    Log.d(tag, "Description: " + data.getDescription());
                    break;

                case LICENSE_INVALID_VERSION:
                    Log.d(tag, "LICENSE_INVALID_VERSION");
                    Log.d(tag, "version: " + data.getVersion());
                    break;

                case LICENSE_INVALID_DOMAIN:
                    Log.d(tag, "LICENSE_INVALID_DOMAIN");
                    Log.d(tag, "domain: " + data.getDomain());
                    break;

                case LICENSE_INVALID_UID:
                    Log.d(tag, "LICENSE_INVALID_UID");
                    Log.d(tag, "userID: " + data.getUID());
                    break;

                case LICENSE_INVALID_DEVICE_KEY:
                    Log.d(tag, "LICENSE_INVALID_DEVICE_KEY");
                    Log.d(tag, "deviceKey: ***");
                    break;

                case LICENSE_INVALID_TERM:
                    Log.d(tag, "LICENSE_INVALID_TERM");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    break;

                case LICENSE_ROLLBACK:
                    Log.d(tag, "LICENSE_ROLLBACK");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    break;

                case LICENSE_TERM_NOT_YET_STARTED:
                    Log.d(tag, "LICENSE_TERM_NOT_YET_STARTED");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    break;

                default:
                    data.delete();
                    data = null;
                    break;
            }

            if (true == flag) {
                Log.d(tag, "License acquisition failed");
                data.delete();
                return sLicenseStatus;
            }

            sLicenseStatus = false;
        }
        // The install path runs only on the flag-false pass. A re-header comes first when the file
        // is of type E_XSYNCV25_0 and reports that it needs one.
        if (sLicenseStatus == false && !flag) {
            // The re-header value is "MILENO_" + title + "@MILENO", so title "abc" gives
            // "MILENO_abc@MILENO". For publisher Y2BK the shelf value is used instead.
            String sValue = "MILENO_" + title + "@MILENO";
            if (book.getPublisher().equalsIgnoreCase("Y2BK")) {
                sValue = book.getShelf();
            }
            DRMFile f;
            f = (DRMFile) o;
            if (f != null && enXSyncVersions.E_XSYNCV25_0 == f.getDrmType()) {
                if (f.NeedReHeader()) {
                    int iReHeader = f.ReHeader(sValue, book.getPath());
                    Log.d("DRMReHeader", "reheaderRet: " + enXSyncVersions.swigToEnum(iReHeader) + ", " + iReHeader);
                }
            }

            int installFlag = installLicense(type, o, book);

            Log.d("DRMReHeader", "installResult: " + installFlag + "SERVER : " + mServer.GetDomain() + "enXSyn : " + enXSyncVersions.values());
            // A first install returning 0 leaves the status false, and the caller's flag-true pass
            // reads the new license. Code 21 raises the timeouts to 12000/7000 and retries once. A
            // 0 from that retry returns true, and the timeouts then become 7000/7000.
            if (installFlag == 21) {
                mServer.SetTimeOut(12000, 7000);
                installFlag = installLicense(type, o, book);
                if (installFlag == 0) {
                    sLicenseStatus = true;
                }
                mServer.SetTimeOut(7000, 7000);
            }
        }

        data.delete();
        data = null;

        return sLicenseStatus;
    }


    /**
     * Installs with sp_pid plus the volume, for example sp_pid=42. On a nonzero return it prints
     * the server's error code, result and description, then frees the result object and returns
     * the code, where 0 means success.
     */
    private int installFileLicense(DRMFile f, BookInfo book) {
        LicenseResult res = new LicenseResult();
        String sParam = "sp_pid=" + book.getVolume();
        Log.d(tag, "-- Install License -- [" + sParam + "]");
        int ret = f.InstallLicense(res, sParam);
        if (ret != 0) {
            System.out.println("Server Error code : " + res.getErrCode());
            System.out.println("Server Error Result : " + res.getResult());
            System.out.println("Server Error Description : " + res.getDescription());
        }
        res.delete();
        res = null;
        return ret;
    }


    /**
     * Variant of checkLicense that reads the license from a DRMFile. A readable license passes
     * only as UNLIMITED, TERM or not-a-DRM-file, and an unreadable one returns false at once on
     * the flag-true pass. As in checkLicense, a first install that succeeds still returns false,
     * and the flag-true pass reports the new license.
     */
    private boolean checkFileLicense(Object o, boolean flag, BookInfo book, String title) {
        boolean sLicenseStatus = false;
        LicenseData data = new LicenseData();
        DRMFile f;

        f = (DRMFile) o;
        f.GetLicense(data);

        if (data.getReadable()) {
            Log.d("DRMUtil", "LAURL : " + data.getLAURL());

            switch (data.getLicenseType()) {
                case LICENSE_NO:
                    Log.d(tag, "LICENSE_NO");
                    sLicenseStatus = false;
                    break;

                case LICENSE_EXPIRED:
                    Log.d(tag, "LICENSE_EXPIRED");
                    sLicenseStatus = false;
                    break;

                case LICENSE_UNLIMITED:
                    Log.d(tag, "LICENSE_UNLIMITED");
                    sLicenseStatus = true;
                    break;

                case LICENSE_TERM:
                    Log.d(tag, "LICENSE_TERM");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    sLicenseStatus = true;
                    break;

                case LICENSE_INVALID_VERSION:
                    Log.d(tag, "LICENSE_INVALID_VERSION");
                    sLicenseStatus = false;
                    break;

                case LICENSE_INVALID_DOMAIN:
                    Log.d(tag, "LICENSE_INVALID_DOMAIN");
                    sLicenseStatus = false;
                    break;

                case LICENSE_INVALID_UID:
                    Log.d(tag, "LICENSE_INVALID_UID");
                    sLicenseStatus = false;
                    break;

                case LICENSE_INVALID_DEVICE_KEY:
                    Log.d(tag, "LICENSE_INVALID_DEVICE_KEY");
                    sLicenseStatus = false;
                    break;

                case LICENSE_INVALID_TERM:
                    Log.d(tag, "LICENSE_INVALID_TERM");
                    sLicenseStatus = false;
                    break;

                case LICENSE_ROLLBACK:
                    Log.d(tag, "LICENSE_ROLLBACK");
                    Log.d(tag, "Start Date : " + data.getStartDate());
                    Log.d(tag, "End Date : " + data.getEndDate());
                    sLicenseStatus = false;
                    break;

                case LICENSE_IS_NOT_DRM_FILE:
                    Log.d(tag, "LICENSE_IS_NOT_DRM_FILE");
                    sLicenseStatus = true;
                    break;

                default:
                    Log.d(tag, "LICENSE_NONE_MATCHED");
                    sLicenseStatus = false;
                    break;
            }
        } else {
            Log.d(tag, "-- License is not readable -- type: " + data.getLicenseType());
            Log.d(tag, "-- License is not readable -- domain: " + data.getDomain());
            if (true == flag) {
                Log.d(tag, "License acquisition failed");
                data.delete();
                return sLicenseStatus;
            }

            sLicenseStatus = false;
        }

        // 라이센스가 없으면 1번만 받는다.
        if ((sLicenseStatus == false) && (!flag)) {
            int ret = 0;

            ret = installFileLicense(f, book);
            Log.d(tag, "installLicense2! - retry once[" + ret + "]");

            // A nonzero install raises the timeouts to 12000/3000, re-headers the file with
            // MILENO_ + title + @MILENO and retries once. Only a 0 from the retry counts, and the
            // timeouts are then set back to 7000/3000.
            if (ret != 0) {
                Log.d(tag, "Receiving License timed-out! - retry once");
                mServer.SetTimeOut(12000, 3000);
                int iReHeader = f.ReHeader("MILENO_" + title + "@MILENO", book.getPath());
                Log.d("test", "reheaderRet: " + enXSyncVersions.swigToEnum(iReHeader) + ", " + iReHeader);
                ret = installFileLicense(f, book);

                if (ret == 0) {
                    sLicenseStatus = true;
                } else {
                    sLicenseStatus = false;
                }
                mServer.SetTimeOut(7000, 3000);
            }
        }

        data.delete();
        data = null;

        return sLicenseStatus;
    }

    /**
     * Throws any Throwable without a throws clause. T is inferred as RuntimeException at the call
     * site and the cast is erased at runtime, so the original exception, checked or not,
     * propagates unchanged. The RuntimeException return type lets callers write throw before the
     * call so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
