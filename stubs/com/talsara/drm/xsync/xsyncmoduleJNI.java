/*
 * Stand-in for the DRM vendor's native layer (the SWIG JNI class behind com.talsara.drm.xsync):
 * pure Java, no native library, no DRM decryption. A plain file (ZIP/EPUB, PDF or audio) is not
 * DRM-protected and reads as it is; any other file counts as protected, stays unread, and every
 * licence request for it is refused, as a licence-server stand-in must. Nothing goes to the
 * network: time-server and licence URLs are only kept. Objects live in a registry keyed by the
 * long "pointer" the wrappers hold (0 = null). Members that nothing in the app reaches stay native.
 */
package com.talsara.drm.xsync;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class xsyncmoduleJNI {

    // ---- registry -------------------------------------------------------------------------

    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong NEXT_POINTER = new AtomicLong();

    private static long register(Object o) {
        long p = NEXT_POINTER.incrementAndGet();
        OBJECTS.put(p, o);
        return p;
    }

    private static <T> T lookup(long p, Class<T> type) {
        Object o = OBJECTS.get(p);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /** Frees one object; a server takes the files and sessions it opened with it. */
    private static void release(long p) {
        Object o = OBJECTS.remove(p);
        if (o instanceof Server) {
            for (Long child : ((Server) o).children) {
                release(child);
            }
        }
        if (o instanceof Closeable) {
            closeQuietly((Closeable) o);
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // nothing left to do
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- state kept for the wrappers ------------------------------------------------------

    private static final class Server {
        String dbPath = "";
        String packageName = "";
        String deviceKey = "";
        String userId = "";
        String domain = "";
        String timeServer = "";
        int connectTimeout;
        int readTimeout;
        boolean started;
        ErrorCode lastError = ErrorCode.E_DRM_OK;
        final List<Long> children = new CopyOnWriteArrayList<Long>();
    }

    /** One opened file (DRMFile, DRMZipFile) or session source. */
    private static class Content implements Closeable {
        final Server server;
        final File file;
        final String source;
        final boolean plain;
        private RandomAccessFile raf;
        private ZipFile zip;
        private List<ZipEntry> entries;
        private boolean closed;

        Content(Server server, File file, String source) {
            this.server = server;
            this.file = file;
            this.source = source;
            this.plain = isPlain(file);
        }

        synchronized RandomAccessFile raf() throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            if (raf == null) {
                raf = new RandomAccessFile(file, "r");
            }
            return raf;
        }

        synchronized ZipFile zip() throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            if (zip == null) {
                zip = new ZipFile(file);
                entries = new ArrayList<ZipEntry>();
                Enumeration<? extends ZipEntry> e = zip.entries();
                while (e.hasMoreElements()) {
                    entries.add(e.nextElement());
                }
            }
            return zip;
        }

        /** A protected file lists no entries: nothing of it can be read without a licence. */
        synchronized List<ZipEntry> entries() {
            if (!plain) {
                return Collections.emptyList();
            }
            try {
                zip();
                return entries;
            } catch (IOException e) {
                return Collections.emptyList();
            }
        }

        synchronized long read(byte[] buf, int len) {
            try {
                RandomAccessFile f = raf();
                int total = 0;
                while (total < len) {
                    int n = f.read(buf, total, len - total);
                    if (n < 0) {
                        break;
                    }
                    total += n;
                }
                return total;
            } catch (IOException e) {
                return ErrorCode.E_DRM_IO_ERR.swigValue();
            }
        }

        synchronized long tell() {
            try {
                return raf().getFilePointer();
            } catch (IOException e) {
                return ErrorCode.E_DRM_IO_ERR.swigValue();
            }
        }

        public synchronized void close() {
            closeQuietly(raf);
            closeQuietly(zip);
            raf = null;
            zip = null;
            entries = null;
            closed = true;
        }
    }

    private static final class Session extends Content {
        long callBack;

        Session(Server server, File file, String source) {
            super(server, file, source);
        }
    }

    /** An EntryHandle: one zip entry opened for reading. */
    private static final class Entry implements Closeable {
        Content owner;
        ZipEntry entry;
        InputStream in;
        long position;
        boolean seekable;

        synchronized boolean isOpen() {
            return entry != null;
        }

        /** Moves to target, reopening the entry stream to go back. */
        synchronized void moveTo(long target) throws IOException {
            if (in == null || target < position) {
                closeQuietly(in);
                in = owner.zip().getInputStream(entry);
                position = 0;
            }
            while (position < target) {
                long n = in.skip(target - position);
                if (n <= 0) {
                    if (in.read() < 0) {
                        break;
                    }
                    n = 1;
                }
                position += n;
            }
        }

        synchronized int read(byte[] buf, int len) throws IOException {
            if (in == null) {
                moveTo(position);
            }
            int total = 0;
            while (total < len) {
                int n = in.read(buf, total, len - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            position += total;
            return total;
        }

        public synchronized void close() {
            closeQuietly(in);
            in = null;
            entry = null;
            owner = null;
            position = 0;
            seekable = false;
        }
    }

    private static final class Licence {
        boolean readable;
        int type = LicenseType.LICENSE_ACQ_METHOD_NOT_CALLED.swigValue();
        String domain = "";
        String uid = "";
        String description = "";
    }

    private static final class Result {
        int errCode = ErrorCode.E_DRM_OK.swigValue();
        String result = "";
        String description = "";
    }

    // ---- file kinds -----------------------------------------------------------------------

    /** ZIP/EPUB, PDF, MP3 (ID3 or frame sync), WAV, OGG, FLAC, MP4/M4A: read as they are. */
    private static boolean isPlain(File f) {
        byte[] h = new byte[12];
        int n = 0;
        try (FileInputStream in = new FileInputStream(f)) {
            int r;
            while (n < h.length && (r = in.read(h, n, h.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return false;
        }
        return magic(h, n, 0, "PK\003\004") || magic(h, n, 0, "PK\005\006") || magic(h, n, 0, "%PDF")
                || magic(h, n, 0, "ID3") || magic(h, n, 0, "RIFF") || magic(h, n, 0, "OggS")
                || magic(h, n, 0, "fLaC") || magic(h, n, 4, "ftyp")
                || (n >= 2 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0);
    }

    private static boolean magic(byte[] h, int n, int at, String m) {
        if (n < at + m.length()) {
            return false;
        }
        for (int i = 0; i < m.length(); i++) {
            if (h[at + i] != (byte) m.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** "file:///x" or "file:////x" (as the app builds it) becomes "/x"; other strings stay. */
    private static String localPath(String url) {
        if (url != null && url.startsWith("file:")) {
            return url.substring(5).replaceFirst("^/+", "/");
        }
        return url;
    }

    // ---- constants read by the enums ------------------------------------------------------

    public final static int NULL_get() { return 0; }
    public final static boolean TRUE_get() { return true; }
    public final static int FALSE_get() { return 0; }
    public final static int LICENSERESULT_ST_RESULT_LEN_get() { return 256; }
    public final static int LICENSERESULT_ST_DESCRIPTION_LEN_get() { return 1024; }

    /** E_DRM_OK sits 64 places after E_DRM_MIN, so it is 0: the app treats 0 as success. */
    public final static int E_DRM_MIN_get() { return -64; }
    public final static int E_DRM_ENUM_COUNT_get() { return 1; }

    public final static int LICENSE_ACQ_METHOD_NOT_CALLED_get() { return 0; }
    public final static int LICENSE_NO_get() { return 1; }
    public final static int LICENSE_EXPIRED_get() { return 2; }
    public final static int LICENSE_UNLIMITED_get() { return 3; }
    public final static int LICENSE_TERM_get() { return 4; }
    public final static int LICENSE_INVALID_VERSION_get() { return 5; }
    public final static int LICENSE_INVALID_DOMAIN_get() { return 6; }
    public final static int LICENSE_INVALID_UID_get() { return 7; }
    public final static int LICENSE_INVALID_DEVICE_KEY_get() { return 8; }
    public final static int LICENSE_INVALID_TERM_get() { return 9; }
    public final static int LICENSE_ROLLBACK_get() { return 10; }
    public final static int LICENSE_IS_NOT_DRM_FILE_get() { return 11; }
    public final static int LICENSE_INVALID_get() { return 12; }
    public final static int LICENSE_TERM_NOT_YET_STARTED_get() { return 13; }

    // ---- upcasts and plain objects --------------------------------------------------------

    public final static long DRMServer_SWIGUpcast(long p) { return p; }
    public final static long DRMFile_SWIGUpcast(long p) { return p; }
    public final static long DRMZipFile_SWIGUpcast(long p) { return p; }
    public final static long DRMSession_SWIGUpcast(long p) { return p; }

    public final static long new_NonCopyable() { return register(new Object()); }
    public final static void delete_NonCopyable(long p) { release(p); }
    public final static void delete_DRMFile(long p) { release(p); }
    public final static void delete_DRMZipFile(long p) { release(p); }
    public final static void delete_DRMSession(long p) { release(p); }
    public final static long new_EntryHandle() { return register(new Entry()); }
    public final static void delete_EntryHandle(long p) { release(p); }
    public final static long new_LicenseData() { return register(new Licence()); }
    public final static void delete_LicenseData(long p) { release(p); }
    public final static long new_LicenseResult() { return register(new Result()); }
    public final static void delete_LicenseResult(long p) { release(p); }

    // ---- DRMServer ------------------------------------------------------------------------

    public final static long new_DRMServer__SWIG_0(String dbFullPath, String packageName,
            boolean removeExpiredLicense) {
        Server s = new Server();
        s.dbPath = nz(dbFullPath);
        s.packageName = nz(packageName);
        return register(s);
    }

    public final static long new_DRMServer__SWIG_1(String dbFullPath, String packageName) {
        return new_DRMServer__SWIG_0(dbFullPath, packageName, false);
    }

    public final static long new_DRMServer__SWIG_2(String dbFullPath) {
        return new_DRMServer__SWIG_0(dbFullPath, "", false);
    }

    public final static void delete_DRMServer(long p) { release(p); }

    private static boolean start(long p) {
        Server s = lookup(p, Server.class);
        if (s == null) {
            return false;
        }
        s.started = true;
        s.lastError = ErrorCode.E_DRM_OK;
        return true;
    }

    public final static boolean DRMServer_Start__SWIG_0(long p, DRMServer self, int netDirFlag) { return start(p); }
    public final static boolean DRMServer_Start__SWIG_1(long p, DRMServer self) { return start(p); }
    public final static boolean DRMServer_Start__SWIG_2(long p, DRMServer self, int netDirFlag, int swapTime) {
        return start(p);
    }

    public final static boolean DRMServer_Stop(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        if (s == null || !s.started) {
            return false;
        }
        s.started = false;
        return true;
    }

    public final static boolean DRMServer_IsDBOpened(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        return s != null && s.started;
    }

    public final static boolean DRMServer_isDBOpened(long p, DRMServer self) { return DRMServer_IsDBOpened(p, self); }

    public final static void DRMServer_SetDeviceKey__SWIG_0(long p, DRMServer self, String key) {
        Server s = lookup(p, Server.class);
        if (s != null) {
            s.deviceKey = nz(key);
        }
    }

    public final static void DRMServer_SetDeviceKey__SWIG_1(long p, DRMServer self, String key, boolean defaultKey) {
        DRMServer_SetDeviceKey__SWIG_0(p, self, key);
    }

    public final static void DRMServer_SetUserID(long p, DRMServer self, String userId) {
        Server s = lookup(p, Server.class);
        if (s != null) {
            s.userId = nz(userId);
        }
    }

    public final static String DRMServer_SetDomain__SWIG_1(long p, DRMServer self, String domain) {
        Server s = lookup(p, Server.class);
        if (s == null) {
            return "";
        }
        s.domain = nz(domain);
        return s.domain;
    }

    public final static String DRMServer_SetDomain__SWIG_0(long p, DRMServer self, String domain, int option) {
        return DRMServer_SetDomain__SWIG_1(p, self, domain);
    }

    public final static String DRMServer_GetDomain(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        return s == null ? "" : s.domain;
    }

    /** Only kept: this layer never contacts the time server. */
    public final static boolean DRMServer_SetTimeServer(long p, DRMServer self, String url) {
        Server s = lookup(p, Server.class);
        if (s == null) {
            return false;
        }
        s.timeServer = nz(url);
        return true;
    }

    /** No network time: answers false and the device clock stays in use. */
    public final static boolean DRMServer_UpdateTime__SWIG_0(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        if (s != null) {
            s.lastError = ErrorCode.E_DRM_NOT_SUPPORTED;
        }
        return false;
    }

    public final static void DRMServer_SetTimeOut(long p, DRMServer self, int connectTimeout, int readTimeout) {
        Server s = lookup(p, Server.class);
        if (s != null) {
            s.connectTimeout = connectTimeout;
            s.readTimeout = readTimeout;
        }
    }

    public final static int DRMServer_GetLastErrorCode(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        return s == null ? ErrorCode.E_DRM_INVALID_CONTEXT.swigValue() : s.lastError.swigValue();
    }

    public final static String DRMServer_GetLastErrorString(long p, DRMServer self) {
        Server s = lookup(p, Server.class);
        return s == null ? ErrorCode.E_DRM_INVALID_CONTEXT.name() : s.lastError.name();
    }

    /** Registers a file (or session) the server opened; 0 when there is no such file. */
    private static long open(long p, String path, String source, boolean session) {
        Server s = lookup(p, Server.class);
        if (s == null) {
            return 0;
        }
        File f = path == null ? null : new File(path);
        // A session's "file:///<book code>/<track>" is relative to the server's root folder (the
        // first constructor argument: the app passes its data folder).
        if (session && f != null && !f.isFile()) {
            f = new File(s.dbPath, path);
        }
        if (f == null || !f.isFile()) {
            s.lastError = ErrorCode.E_DRM_FILE_NO_FILE_EXISTS;
            return 0;
        }
        long c = register(session ? new Session(s, f, source) : new Content(s, f, source));
        s.children.add(c);
        s.lastError = ErrorCode.E_DRM_OK;
        return c;
    }

    private static void close(long server, long child) {
        Server s = lookup(server, Server.class);
        if (s != null) {
            s.children.remove(Long.valueOf(child));
        }
        release(child);
    }

    public final static long DRMServer_OpenFile__SWIG_0(long p, DRMServer self, String path, int contentType) {
        return open(p, path, path, false);
    }

    public final static long DRMServer_OpenFile__SWIG_1(long p, DRMServer self, String path) {
        return open(p, path, path, false);
    }

    public final static long DRMServer_OpenZipFile(long p, DRMServer self, String path) {
        return open(p, path, path, false);
    }

    public final static void DRMServer_CloseFile(long p, DRMServer self, long file, DRMFile wrapper) {
        close(p, file);
    }

    /**
     * The app passes ("Default", "file:///" + path): the argument naming a local file is the
     * source. A path that names no file is taken inside the server's folder (its first constructor
     * argument, the app's data folder), as the audio viewer names a track by its book folder:
     * "file:///B0004/01.wav". The session serves that file to the player through GetUrl.
     */
    public final static long DRMServer_OpenSession__SWIG_0(long p, DRMServer self, String address, String userId) {
        String source = userId != null && (userId.startsWith("file:") || userId.startsWith("/")) ? userId : address;
        String path = localPath(source);
        Server s = lookup(p, Server.class);
        if (s != null && path != null && !new File(path).isFile() && new File(s.dbPath, path).isFile()) {
            path = new File(s.dbPath, path).getPath();
        }
        return open(p, path, source, true);
    }

    public final static void DRMServer_CloseSession__SWIG_0(long p, DRMServer self, long session, DRMSession wrapper) {
        close(p, session);
    }

    /** No licence is ever installed here, so there is none to delete: 0 deleted. */
    public final static int DRMServer_DeleteLicenseByPath__SWIG_0(long p, DRMServer self,
            String path, String userId, String encKey) {
        return 0;
    }

    // ---- licences: plain files need none, protected ones get none --------------------------

    private static int getLicense(long content, long licence) {
        Content c = lookup(content, Content.class);
        Licence l = lookup(licence, Licence.class);
        if (c == null || l == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        l.domain = c.server.domain;
        l.uid = c.server.userId;
        if (c.plain) {
            l.readable = true;
            l.type = LicenseType.LICENSE_IS_NOT_DRM_FILE.swigValue();
            l.description = "not a DRM file";
            return ErrorCode.E_DRM_OK.swigValue();
        }
        l.readable = false;
        l.type = LicenseType.LICENSE_NO.swigValue();
        l.description = "no licence: this build has no licence server";
        return ErrorCode.E_DRM_NOT_READABLE.swigValue();
    }

    /** Always refused: a protected file gets no licence, a plain one needs none. */
    private static int installLicense(long content, long result) {
        Content c = lookup(content, Content.class);
        ErrorCode e = c == null ? ErrorCode.E_DRM_INVALID_ARG
                : c.plain ? ErrorCode.E_DRM_NOT_A_DRM_CONTENT : ErrorCode.E_DRM_SESSION_LICENSE_INSTALL_FAILED;
        Result r = lookup(result, Result.class);
        if (r != null) {
            r.errCode = e.swigValue();
            r.result = "false";
            r.description = c != null && c.plain ? "not a DRM file" : "licence refused: this build has no licence server";
        }
        if (c != null) {
            c.server.lastError = e;
        }
        return e.swigValue();
    }

    private static int reHeader(long content) {
        Content c = lookup(content, Content.class);
        if (c == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        // The header of a protected file is left as it is: this layer cannot rewrite it.
        return c.plain ? ErrorCode.E_DRM_NOT_A_DRM_CONTENT.swigValue() : ErrorCode.E_DRM_NOT_SUPPORTED.swigValue();
    }

    private static boolean isDrm(long content) {
        Content c = lookup(content, Content.class);
        return c != null && !c.plain;
    }

    public final static String LicenseData_Description_get(long p, LicenseData self) {
        Licence l = lookup(p, Licence.class);
        return l == null ? "" : l.description;
    }
    public final static String LicenseData_Domain_get(long p, LicenseData self) {
        Licence l = lookup(p, Licence.class);
        return l == null ? "" : l.domain;
    }
    public final static String LicenseData_UID_get(long p, LicenseData self) {
        Licence l = lookup(p, Licence.class);
        return l == null ? "" : l.uid;
    }
    public final static boolean LicenseData_Readable_get(long p, LicenseData self) {
        Licence l = lookup(p, Licence.class);
        return l != null && l.readable;
    }
    public final static int LicenseData_LicenseType_get(long p, LicenseData self) {
        Licence l = lookup(p, Licence.class);
        return l == null ? LicenseType.LICENSE_ACQ_METHOD_NOT_CALLED.swigValue() : l.type;
    }
    // No licence ever holds a server URL, dates or a version here.
    public final static String LicenseData_LAURL_get(long p, LicenseData self) { return ""; }
    public final static String LicenseData_StartDate_get(long p, LicenseData self) { return ""; }
    public final static String LicenseData_EndDate_get(long p, LicenseData self) { return ""; }
    public final static String LicenseData_Version_get(long p, LicenseData self) { return ""; }

    public final static int LicenseResult_errCode_get(long p, LicenseResult self) {
        Result r = lookup(p, Result.class);
        return r == null ? 0 : r.errCode;
    }
    public final static String LicenseResult_Result_get(long p, LicenseResult self) {
        Result r = lookup(p, Result.class);
        return r == null ? "" : r.result;
    }
    public final static String LicenseResult_Description_get(long p, LicenseResult self) {
        Result r = lookup(p, Result.class);
        return r == null ? "" : r.description;
    }

    // ---- DRMFile --------------------------------------------------------------------------

    public final static boolean DRMFile_IsDRMFile(long p, DRMFile self) { return isDrm(p); }
    public final static int DRMFile_GetLicense(long p, DRMFile self, long ld, LicenseData data) {
        return getLicense(p, ld);
    }
    public final static int DRMFile_InstallLicense__SWIG_0(long p, DRMFile self, long res, LicenseResult result, String password) {
        return installLicense(p, res);
    }
    public final static int DRMFile_InstallLicense__SWIG_3(long p, DRMFile self, String url, long res, LicenseResult result, String param) {
        return installLicense(p, res);
    }
    public final static boolean DRMFile_NeedReHeader(long p, DRMFile self) { return false; }
    public final static int DRMFile_ReHeader(long p, DRMFile self, String password, String archivePath) {
        return reHeader(p);
    }

    /** No vendor header is parsed: a protected file reports the first version. */
    public final static int DRMFile_getDrmType(long p, DRMFile self) {
        return isDrm(p) ? enXSyncVersions.E_XSYNCV20_0.swigValue() : enXSyncVersions.E_XSYNCV_NONE.swigValue();
    }

    /** Bytes read (0 at the end); a protected file is not readable. */
    public final static long DRMFile_Read__SWIG_0(long p, DRMFile self, byte[] buffer) {
        Content c = lookup(p, Content.class);
        if (c == null || buffer == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        if (!c.plain) {
            return ErrorCode.E_DRM_NOT_READABLE.swigValue();
        }
        return c.read(buffer, buffer.length);
    }

    public final static long DRMFile_Tell(long p, DRMFile self) {
        Content c = lookup(p, Content.class);
        return c == null || !c.plain ? 0 : c.tell();
    }

    public final static long DRMFile_GetLength(long p, DRMFile self) {
        Content c = lookup(p, Content.class);
        return c == null ? 0 : c.file.length();
    }

    public final static int DRMFile_Close(long p, DRMFile self) {
        Content c = lookup(p, Content.class);
        if (c == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        c.close();
        return ErrorCode.E_DRM_OK.swigValue();
    }

    // ---- DRMZipFile -----------------------------------------------------------------------

    public final static int DRMZipFile_Close(long p, DRMZipFile self) { return DRMFile_Close(p, null); }
    public final static boolean DRMZipFile_IsDRMFile(long p, DRMZipFile self) { return isDrm(p); }
    public final static int DRMZipFile_GetLicense(long p, DRMZipFile self, long ld, LicenseData data) {
        return getLicense(p, ld);
    }
    public final static int DRMZipFile_InstallLicense__SWIG_0(long p, DRMZipFile self, long res, LicenseResult result, String cid) {
        return installLicense(p, res);
    }
    public final static int DRMZipFile_InstallLicense__SWIG_3(long p, DRMZipFile self, String url, long res, LicenseResult result, String param) {
        return installLicense(p, res);
    }
    public final static int DRMZipFile_ReHeader(long p, DRMZipFile self, String value, String path) {
        return reHeader(p);
    }

    public final static int DRMZipFile_getAllEntriesCounts(long p, DRMZipFile self) {
        Content c = lookup(p, Content.class);
        return c == null ? 0 : c.entries().size();
    }

    /** Fills out with the entry names in archive order; answers how many it filled. */
    public final static int DRMZipFile_getEntryNameList__SWIG_0(long p, DRMZipFile self, String[] out) {
        Content c = lookup(p, Content.class);
        if (c == null || out == null) {
            return 0;
        }
        List<ZipEntry> list = c.entries();
        int n = Math.min(out.length, list.size());
        for (int i = 0; i < n; i++) {
            out[i] = list.get(i).getName();
        }
        return n;
    }

    private static ZipEntry findEntry(Content c, String name) {
        for (ZipEntry e : c.entries()) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    public final static int DRMZipFile_getUncompSizeOfEntry__SWIG_0(long p, DRMZipFile self, String name) {
        Content c = lookup(p, Content.class);
        ZipEntry e = c == null ? null : findEntry(c, name);
        return e == null ? ErrorCode.E_DRM_ZIP_ENTRY_NOT_FOUND.swigValue() : (int) e.getSize();
    }

    /** 0 when the entry is open for reading. */
    public final static int DRMZipFile_openEntry__SWIG_0(long p, DRMZipFile self,
            long h, EntryHandle handle, String name) {
        Content c = lookup(p, Content.class);
        Entry entry = lookup(h, Entry.class);
        if (c == null || entry == null) {
            return ErrorCode.E_DRM_ZIP_INSTANCE_IS_NULL.swigValue();
        }
        if (!c.plain) {
            return ErrorCode.E_DRM_NOT_READABLE.swigValue();
        }
        ZipEntry e = findEntry(c, name);
        if (e == null) {
            return ErrorCode.E_DRM_ZIP_ENTRY_NOT_FOUND.swigValue();
        }
        if (e.isDirectory()) {
            return ErrorCode.E_DRM_ZIP_ENTRY_DIR_WRONG_ACCESS.swigValue();
        }
        synchronized (entry) {
            entry.close();
            entry.owner = c;
            entry.entry = e;
        }
        return ErrorCode.E_DRM_OK.swigValue();
    }

    public final static int DRMZipFile_prepareEntryToSeek(long p, DRMZipFile self, long h, EntryHandle handle) {
        Entry entry = lookup(h, Entry.class);
        if (entry == null || !entry.isOpen()) {
            return ErrorCode.E_DRM_ZIP_INSTANCE_IS_NULL.swigValue();
        }
        entry.seekable = true;
        return ErrorCode.E_DRM_OK.swigValue();
    }

    private static int readEntry(long h, long offset, byte[] buffer) {
        Entry entry = lookup(h, Entry.class);
        if (entry == null || buffer == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        synchronized (entry) {
            if (!entry.isOpen()) {
                return ErrorCode.E_DRM_ZIP_INSTANCE_IS_NULL.swigValue();
            }
            try {
                if (offset >= 0) {
                    if (offset < entry.position && !entry.seekable) {
                        return ErrorCode.E_DRM_ZIP_NEED_RANDOMACCESS_PREPARED.swigValue();
                    }
                    entry.moveTo(offset);
                }
                return entry.read(buffer, buffer.length);
            } catch (IOException e) {
                return ErrorCode.E_DRM_ZIP_DATA_ERR.swigValue();
            }
        }
    }

    /** Fills buffer from the current position; bytes read, 0 at the end. */
    public final static int DRMZipFile_readEntry__SWIG_0(long p, DRMZipFile self,
            long h, EntryHandle handle, byte[] buffer) {
        return readEntry(h, -1, buffer);
    }

    /**
     * The app's extraction loop passes the count already read and writes buffer from 0 each time,
     * so the int is the offset in the entry to read from.
     */
    public final static int DRMZipFile_readEntry__SWIG_1(long p, DRMZipFile self,
            long h, EntryHandle handle, int offset, byte[] buffer) {
        return readEntry(h, Math.max(0, offset), buffer);
    }

    /** origin 0/1/2 = from start/current/end; answers how far the position moved. */
    public final static int DRMZipFile_seekEntry(long p, DRMZipFile self,
            long h, EntryHandle handle, int offset, int origin) {
        Entry entry = lookup(h, Entry.class);
        if (entry == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        synchronized (entry) {
            if (!entry.isOpen()) {
                return ErrorCode.E_DRM_ZIP_INSTANCE_IS_NULL.swigValue();
            }
            long size = entry.entry.getSize();
            long from = entry.position;
            long target = origin == 0 ? offset : origin == 1 ? from + offset : size + offset;
            target = Math.max(0, size < 0 ? target : Math.min(size, target));
            if (target < from && !entry.seekable) {
                return ErrorCode.E_DRM_ZIP_NEED_RANDOMACCESS_PREPARED.swigValue();
            }
            try {
                entry.moveTo(target);
            } catch (IOException e) {
                return ErrorCode.E_DRM_ZIP_DATA_ERR.swigValue();
            }
            return (int) (entry.position - from);
        }
    }

    public final static int DRMZipFile_closeEntry(long p, DRMZipFile self, long h, EntryHandle handle) {
        Entry entry = lookup(h, Entry.class);
        if (entry == null) {
            return ErrorCode.E_DRM_INVALID_ARG.swigValue();
        }
        entry.close();
        return ErrorCode.E_DRM_OK.swigValue();
    }

    // ---- DRMSession -----------------------------------------------------------------------

    public final static boolean DRMSession_IsDRMFile(long p, DRMSession self) { return isDrm(p); }
    public final static int DRMSession_GetLicense(long p, DRMSession self, long ld, LicenseData data) {
        return getLicense(p, ld);
    }
    public final static int DRMSession_InstallLicense__SWIG_0(long p, DRMSession self, long res, LicenseResult result, String userId) {
        return installLicense(p, res);
    }
    public final static boolean DRMSession_isOpened(long p, DRMSession self) {
        return lookup(p, Session.class) != null;
    }
    public final static boolean DRMSession_IsLocalFile(long p, DRMSession self) {
        return lookup(p, Session.class) != null;
    }

    public final static String DRMSession_GetSourceUrl(long p, DRMSession self) {
        Session s = lookup(p, Session.class);
        return s == null ? "" : nz(s.source);
    }

    /**
     * What the player opens: the plain file itself (MediaPlayer takes a local path, so no local
     * HTTP server is needed). A protected file gives no URL.
     */
    public final static String DRMSession_GetUrl(long p, DRMSession self) {
        Session s = lookup(p, Session.class);
        return s == null || !s.plain ? "" : s.file.getAbsolutePath();
    }

    public final static void DRMSession_SetCallBack(long p, DRMSession self, long cb, DRMSessionCallBack callBack) {
        Session s = lookup(p, Session.class);
        if (s != null) {
            s.callBack = cb;
        }
    }

    public final static long DRMSession_GetCallBack(long p, DRMSession self) {
        Session s = lookup(p, Session.class);
        return s == null ? 0 : s.callBack;
    }

    // ---- DRMSessionCallBack (nothing here calls back, so the director holds no state) -------

    public final static long new_DRMSessionCallBack() { return register(new Object()); }
    public final static void delete_DRMSessionCallBack(long p) { release(p); }
    public final static void DRMSessionCallBack_director_connect(DRMSessionCallBack self, long p, boolean memOwn, boolean weakGlobal) { }
    public final static void DRMSessionCallBack_change_ownership(DRMSessionCallBack self, long p, boolean takeOrRelease) { }

    /** The base handler leaves the error unhandled. */
    public final static boolean DRMSessionCallBack_OnError(long p, DRMSessionCallBack self,
            int errorCode, String message) {
        return false;
    }

    // ---- declared only: nothing in the app reaches these ----------------------------------

    public final static native String DRMArchiveEnum_GetName(long jarg1, DRMArchiveEnum jarg1_);
    public final static native boolean DRMArchiveEnum_Next(long jarg1, DRMArchiveEnum jarg1_);
    public final static native void DRMArchiveEnum_Reset(long jarg1, DRMArchiveEnum jarg1_);
    public final static native int DRMArchive_Allocate(long jarg1, DRMArchive jarg1_, String jarg2, long jarg3);
    public final static native void DRMArchive_Close(long jarg1, DRMArchive jarg1_);
    public final static native void DRMArchive_CloseArchive(long jarg1, DRMArchive jarg1_);
    public final static native void DRMArchive_CloseList(long jarg1, DRMArchive jarg1_, long jarg2, DRMArchiveEnum jarg2_);
    public final static native long DRMArchive_CreateArchive__SWIG_0(String jarg1);
    public final static native long DRMArchive_CreateArchive__SWIG_1();
    public final static native int DRMArchive_Defrag(long jarg1, DRMArchive jarg1_);
    public final static native int DRMArchive_DefragMinimum(long jarg1, DRMArchive jarg1_);
    public final static native boolean DRMArchive_Delete(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native boolean DRMArchive_Exists(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native long DRMArchive_GetAllocatedSize(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native int DRMArchive_GetCustomData(long jarg1, DRMArchive jarg1_, String jarg2, byte[] jarg3);
    public final static native long DRMArchive_GetCustomDataLength(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native String DRMArchive_GetCustomDataString(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native long DRMArchive_GetCustomMaxSize(long jarg1, DRMArchive jarg1_);
    public final static native BigInteger DRMArchive_GetLastModifiedTimeStamp(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native long DRMArchive_GetList(long jarg1, DRMArchive jarg1_);
    public final static native BigInteger DRMArchive_GetMaxSize(long jarg1, DRMArchive jarg1_);
    public final static native long DRMArchive_GetSize(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native BigInteger DRMArchive_GetTotalAllocatedSize(long jarg1, DRMArchive jarg1_);
    public final static native BigInteger DRMArchive_GetTotalSize(long jarg1, DRMArchive jarg1_);
    public final static native boolean DRMArchive_IsIncompleted(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native boolean DRMArchive_IsOpened(long jarg1, DRMArchive jarg1_);
    public final static native int DRMArchive_New(long jarg1, DRMArchive jarg1_, String jarg2, BigInteger jarg3, String jarg4, BigInteger jarg5);
    public final static native int DRMArchive_Open__SWIG_0(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3, boolean jarg4);
    public final static native int DRMArchive_Open__SWIG_1(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3);
    public final static native int DRMArchive_SetCustomData(long jarg1, DRMArchive jarg1_, String jarg2, byte[] jarg3);
    public final static native int DRMArchive_SetCustomDataString(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3);
    public final static native void DRMArchive_SetMaxSize(long jarg1, DRMArchive jarg1_, BigInteger jarg2);
    public final static native boolean DRMArchive_UpdateDate(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native long DRMFile_GetContentsLength(long jarg1, DRMFile jarg1_);
    public final static native int DRMFile_GetCustomData(long jarg1, DRMFile jarg1_, byte[] jarg2);
    public final static native int DRMFile_GetCustomDataLength(long jarg1, DRMFile jarg1_);
    public final static native String DRMFile_GetFilePath(long jarg1, DRMFile jarg1_);
    public final static native int DRMFile_GetLicenseState(long jarg1, DRMFile jarg1_);
    public final static native int DRMFile_GetMetaData(long jarg1, DRMFile jarg1_, int jarg2, String jarg3);
    public final static native int DRMFile_InstallLicense__SWIG_1(long jarg1, DRMFile jarg1_, long jarg2, LicenseResult jarg2_);
    public final static native int DRMFile_InstallLicense__SWIG_2(long jarg1, DRMFile jarg1_);
    public final static native int DRMFile_InstallLicense__SWIG_4(long jarg1, DRMFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_);
    public final static native int DRMFile_InstallLicense__SWIG_5(long jarg1, DRMFile jarg1_, String jarg2);
    public final static native int DRMFile_InstallLicense__SWIG_6(long jarg1, DRMFile jarg1_, String jarg2, long jarg3);
    public final static native long DRMFile_Read__SWIG_1(long jarg1, DRMFile jarg1_, int jarg2, byte[] jarg3);
    public final static native long DRMFile_Seek(long jarg1, DRMFile jarg1_, long jarg2);
    public final static native long DRMFile_Write(long jarg1, DRMFile jarg1_, byte[] jarg2);
    public final static native boolean DRMFile_isOpened(long jarg1, DRMFile jarg1_);
    public final static native boolean DRMFile_isReadable(long jarg1, DRMFile jarg1_);
    public final static native boolean DRMServer_ChangeDeviceTime(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native boolean DRMServer_CheckValidDomain(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native int DRMServer_CloseSessionImpl(long jarg1, DRMServer jarg1_, long jarg2, DRMSession jarg2_);
    public final static native boolean DRMServer_CloseSession__SWIG_1(long jarg1, DRMServer jarg1_);
    public final static native boolean DRMServer_DBRenewal(long jarg1, DRMServer jarg1_);
    public final static native int DRMServer_DBUpdateAllExpiryDate(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native int DRMServer_DeleteExpiredLicenseAll(long jarg1, DRMServer jarg1_, int jarg2);
    public final static native int DRMServer_DeleteLicenseByPath__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native int DRMServer_DeleteLicenseByPath__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native int DRMServer_DeleteLicenseByType__SWIG_0(long jarg1, DRMServer jarg1_, long jarg2, LicenseData jarg2_);
    public final static native int DRMServer_DeleteLicenseByType__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6);
    public final static native int DRMServer_DeleteLicenseByType__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
    public final static native int DRMServer_DeleteLicense__SWIG_0(long jarg1, DRMServer jarg1_, long jarg2, LicenseData jarg2_);
    public final static native int DRMServer_DeleteLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native int DRMServer_DeleteLicense__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
    public final static native boolean DRMServer_DeviceIsHacked(long jarg1, DRMServer jarg1_);
    public final static native String DRMServer_GetDBDirectory(long jarg1, DRMServer jarg1_);
    public final static native String DRMServer_GetDBFullPath(long jarg1, DRMServer jarg1_);
    public final static native String DRMServer_GetDeltaTime(long jarg1, DRMServer jarg1_);
    public final static native int DRMServer_GetEncDeviceKey(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
    public final static native int DRMServer_GetEncTimeValue(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
    public final static native int DRMServer_GetLicense__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, long jarg3, LicenseData jarg3_);
    public final static native int DRMServer_GetLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseData jarg4_, boolean jarg5);
    public final static native int DRMServer_GetLicense__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseData jarg4_);
    public final static native boolean DRMServer_GetLicense__SWIG_3(long jarg1, DRMServer jarg1_);
    public final static native String DRMServer_GetPackageName(long jarg1, DRMServer jarg1_);
    public final static native String DRMServer_GetRealTime(long jarg1, DRMServer jarg1_);
    public final static native boolean DRMServer_GetSecureTimeFromHidden(long jarg1, DRMServer jarg1_, boolean jarg2, int jarg3);
    public final static native int DRMServer_GetState(long jarg1, DRMServer jarg1_);
    public final static native int DRMServer_InstallLicense__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, LicenseResult jarg5_, String jarg6);
    public final static native int DRMServer_InstallLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, LicenseResult jarg5_);
    public final static native int DRMServer_InstallLicense__SWIG_2(long jarg1, DRMServer jarg1_, long jarg2, LicenseResult jarg2_, String jarg3, String jarg4);
    public final static native int DRMServer_InstallLicense__SWIG_3(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
    public final static native int DRMServer_InstallLicense__SWIG_4(long jarg1, DRMServer jarg1_, String jarg2, long jarg3, long jarg4, LicenseResult jarg4_);
    public final static native int DRMServer_InstallLicense__SWIG_5(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, long jarg3, LicenseResult jarg3_, String jarg4);
    public final static native int DRMServer_InstallLicense__SWIG_6(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, long jarg3, LicenseResult jarg3_);
    public final static native boolean DRMServer_InstallLicense__SWIG_7(long jarg1, DRMServer jarg1_);
    public final static native long DRMServer_OpenFileReadOnly__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, int jarg3);
    public final static native long DRMServer_OpenFileReadOnly__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native long DRMServer_OpenFile__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
    public final static native long DRMServer_OpenFile__SWIG_3(long jarg1, DRMServer jarg1_, String jarg2, int jarg3, int jarg4, int jarg5);
    public final static native long DRMServer_OpenFile__SWIG_4(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, String jarg3);
    public final static native long DRMServer_OpenFile__SWIG_5(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native long DRMServer_OpenSession__SWIG_1(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, String jarg3, String jarg4);
    public final static native long DRMServer_OpenSession__SWIG_2(long jarg1, DRMServer jarg1_, long jarg2, DRMZipFile jarg2_, String jarg3);
    public final static native boolean DRMServer_OpenSession__SWIG_3(long jarg1, DRMServer jarg1_);
    public final static native long DRMServer_OpenZipFileReadOnly(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native int DRMServer_SendErrorMsg(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseResult jarg4_);
    public final static native String DRMServer_SetDBDirectory(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native String DRMServer_SetDBFullPath(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native String DRMServer_SetDeltaTime(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native void DRMServer_SetMimeType(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native String DRMServer_SetPackageName(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native String DRMServer_SetRealTime(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native boolean DRMServer_SetSecureTimeToHidden(long jarg1, DRMServer jarg1_, long jarg2);
    public final static native boolean DRMServer_UpdateSecureTime(long jarg1, DRMServer jarg1_);
    public final static native boolean DRMServer_UpdateTime__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
    public final static native long DRMServer_getUserCypherModule(long jarg1, DRMServer jarg1_);
    public final static native void DRMServer_setUserCypherModule(long jarg1, DRMServer jarg1_, long jarg2, UserCypherModuleCallBack jarg2_);
    public final static native int DRMServer_split(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, long jarg5);
    public final static native long DRMServer_stringToTime(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
    public final static native boolean DRMSessionCallBack_OnLicenseRequired(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_, String jarg4, String jarg5, String jarg6);
    public final static native boolean DRMSessionCallBack_OnLicenseRequiredSwigExplicitDRMSessionCallBack(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_, String jarg4, String jarg5, String jarg6);
    public final static native boolean DRMSessionCallBack_OnNewConnection(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMSession jarg2_);
    public final static native boolean DRMSessionCallBack_OnTimeUpdateRequired(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_);
    public final static native boolean DRMSessionCallBack_OnTimeUpdateRequiredSwigExplicitDRMSessionCallBack(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_);
    public final static native int DRMSession_GetCustomData(long jarg1, DRMSession jarg1_, byte[] jarg2);
    public final static native int DRMSession_GetCustomDataLength(long jarg1, DRMSession jarg1_);
    public final static native String DRMSession_GetPackageName(long jarg1, DRMSession jarg1_);
    public final static native int DRMSession_InstallLicense__SWIG_1(long jarg1, DRMSession jarg1_, long jarg2, LicenseResult jarg2_);
    public final static native int DRMSession_InstallLicense__SWIG_2(long jarg1, DRMSession jarg1_);
    public final static native int DRMSession_InstallLicense__SWIG_3(long jarg1, DRMSession jarg1_, String jarg2, long jarg3, LicenseResult jarg3_, String jarg4);
    public final static native int DRMSession_InstallLicense__SWIG_4(long jarg1, DRMSession jarg1_, String jarg2, long jarg3);
    public final static native void DRMSession_StartBackgroundThread(long jarg1, DRMSession jarg1_);
    public final static native long DRMZipFile_GetContentsLength(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_GetCustomData(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
    public final static native int DRMZipFile_GetCustomDataLength(long jarg1, DRMZipFile jarg1_);
    public final static native String DRMZipFile_GetFilePath(long jarg1, DRMZipFile jarg1_);
    public final static native long DRMZipFile_GetLength(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_GetMetaData(long jarg1, DRMZipFile jarg1_, int jarg2, String jarg3);
    public final static native int DRMZipFile_InstallLicense__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseResult jarg2_);
    public final static native int DRMZipFile_InstallLicense__SWIG_2(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_InstallLicense__SWIG_4(long jarg1, DRMZipFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_);
    public final static native int DRMZipFile_InstallLicense__SWIG_5(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_InstallLicense__SWIG_6(long jarg1, DRMZipFile jarg1_, String jarg2, long jarg3);
    public final static native long DRMZipFile_Read__SWIG_0(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
    public final static native long DRMZipFile_Read__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, byte[] jarg3);
    public final static native long DRMZipFile_Seek(long jarg1, DRMZipFile jarg1_, long jarg2);
    public final static native long DRMZipFile_Tell(long jarg1, DRMZipFile jarg1_);
    public final static native long DRMZipFile_Write(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
    public final static native int DRMZipFile_displaySummary(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_getAllEntryFiles(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_getCompSizeOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_getCompSizeOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
    public final static native int DRMZipFile_getCrrEntryCompSize__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_getCrrEntryCompSize__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_getCrrEntryData__SWIG_0(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
    public final static native int DRMZipFile_getCrrEntryData__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, byte[] jarg3);
    public final static native int DRMZipFile_getCrrEntryFile(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_getCrrEntryIdx__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_getCrrEntryIdx__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native String DRMZipFile_getCrrEntryName__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native String DRMZipFile_getCrrEntryName__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_getCrrEntryOffset__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_getCrrEntryOffset__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_getCrrEntryUncompSize__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_getCrrEntryUncompSize__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_getEntryData__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2, byte[] jarg3);
    public final static native int DRMZipFile_getEntryData__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, byte[] jarg3);
    public final static native int DRMZipFile_getEntryFile__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2, String jarg3);
    public final static native int DRMZipFile_getEntryFile__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, String jarg3);
    public final static native String DRMZipFile_getEntryNameFromIdx(long jarg1, DRMZipFile jarg1_, int jarg2);
    public final static native String DRMZipFile_getEntryNameFromOffset(long jarg1, DRMZipFile jarg1_, int jarg2);
    public final static native String DRMZipFile_getEntryNameList__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2);
    public final static native int DRMZipFile_getIndexOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_getIndexOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
    public final static native int DRMZipFile_getOffsetOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_getOffsetOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
    public final static native int DRMZipFile_getUncompSizeOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
    public final static native int DRMZipFile_goEntryByIdx(long jarg1, DRMZipFile jarg1_, int jarg2);
    public final static native int DRMZipFile_goEntryByOffset(long jarg1, DRMZipFile jarg1_, int jarg2);
    public final static native int DRMZipFile_goFirstEntry__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_goFirstEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_goNextEntry__SWIG_0(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_goNextEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
    public final static native int DRMZipFile_goPrevEntry(long jarg1, DRMZipFile jarg1_);
    public final static native int DRMZipFile_gotoEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
    public final static native int DRMZipFile_gotoEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
    public final static native int DRMZipFile_openEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, int jarg3);
    public final static native int DRMZipFile_openEntry__SWIG_2(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, long jarg3, EntryHandle jarg3_);
    public final static native void DownloadCallBack_OnBegin(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3);
    public final static native void DownloadCallBack_OnEnd(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3);
    public final static native boolean DownloadCallBack_OnError(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3, int jarg4, String jarg5);
    public final static native boolean DownloadCallBack_OnReceive(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3, int jarg4, int jarg5);
    public final static native void DownloadCallBack_change_ownership(DownloadCallBack obj, long cptr, boolean take_or_release);
    public final static native void DownloadCallBack_director_connect(DownloadCallBack obj, long cptr, boolean mem_own, boolean weak_global);
    public final static native long DownloadInfo_GetArchive(long jarg1, DownloadInfo jarg1_);
    public final static native String DownloadInfo_GetConnectionType(long jarg1, DownloadInfo jarg1_);
    public final static native long DownloadInfo_GetContentSize(long jarg1, DownloadInfo jarg1_);
    public final static native long DownloadInfo_GetDownloadedSize(long jarg1, DownloadInfo jarg1_);
    public final static native long DownloadInfo_GetID(long jarg1, DownloadInfo jarg1_);
    public final static native String DownloadInfo_GetPostData(long jarg1, DownloadInfo jarg1_);
    public final static native String DownloadInfo_GetSavePath(long jarg1, DownloadInfo jarg1_);
    public final static native String DownloadInfo_GetUrl(long jarg1, DownloadInfo jarg1_);
    public final static native boolean DownloadInfo_IsCanceled(long jarg1, DownloadInfo jarg1_);
    public final static native boolean DownloadInfo_IsEnded(long jarg1, DownloadInfo jarg1_);
    public final static native long Downloader_AddDownloadFirst__SWIG_0(long jarg1, Downloader jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, DownloadCallBack jarg5_);
    public final static native long Downloader_AddDownloadFirst__SWIG_1(long jarg1, Downloader jarg1_, String jarg2, String jarg3, long jarg4, DRMArchive jarg4_, String jarg5, long jarg6, DownloadCallBack jarg6_);
    public final static native long Downloader_AddDownload__SWIG_0(long jarg1, Downloader jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, DownloadCallBack jarg5_);
    public final static native long Downloader_AddDownload__SWIG_1(long jarg1, Downloader jarg1_, String jarg2, String jarg3, long jarg4, DRMArchive jarg4_, String jarg5, long jarg6, DownloadCallBack jarg6_);
    public final static native void Downloader_CancelRequest(long jarg1, Downloader jarg1_, long jarg2);
    public final static native void Downloader_Clear(long jarg1, Downloader jarg1_);
    public final static native void Downloader_Close(long jarg1, Downloader jarg1_);
    public final static native void Downloader_CloseDownloader(long jarg1, Downloader jarg1_);
    public final static native long Downloader_CreateDownloader__SWIG_0(long jarg1);
    public final static native long Downloader_CreateDownloader__SWIG_1(long jarg1, String jarg2);
    public final static native long Downloader_GetCurrentRequestID(long jarg1, Downloader jarg1_);
    public final static native long Downloader_GetDownloadInfo(long jarg1, Downloader jarg1_, long jarg2);
    public final static native long Downloader_SWIGUpcast(long jarg1);
    public final static native void Downloader_SetTimeOut(long jarg1, Downloader jarg1_, int jarg2, int jarg3);
    public final static native int EntryHandle_compSize_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_compSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_compression_method_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_compression_method_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_crc_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_crc_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_crrEntryOffset_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_crrEntryOffset_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_crrPos_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_crrPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_didRandomAccess_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_didRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_dosDate_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_dosDate_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native long EntryHandle_dummy_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_dummy_set(long jarg1, EntryHandle jarg1_, long jarg2);
    public final static native int EntryHandle_endOffsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_endOffsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_endPos_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_endPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_external_fa_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_external_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_flag_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_flag_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_idx_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_idx_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native long EntryHandle_index_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_index_set(long jarg1, EntryHandle jarg1_, long jarg2);
    public final static native int EntryHandle_internal_fa_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_internal_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_isAbleToRandomAccess_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_isAbleToRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_isDir_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_isDir_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native String EntryHandle_name_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_name_set(long jarg1, EntryHandle jarg1_, String jarg2);
    public final static native int EntryHandle_numEntry_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_numEntry_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_offsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_offsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int EntryHandle_prePos_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_prePos_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native long EntryHandle_readInfo_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_readInfo_set(long jarg1, EntryHandle jarg1_, long jarg2);
    public final static native int EntryHandle_uncompSize_get(long jarg1, EntryHandle jarg1_);
    public final static native void EntryHandle_uncompSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
    public final static native int GetCustomData(String jarg1, byte[] jarg2);
    public final static native int GetCustomDataLength(String jarg1);
    public final static native String GetXSyncErrStr(int jarg1);
    public final static native String GetXSyncLicenseType(int jarg1);
    public final static native String GetXSyncRevision();
    public final static native String GetXSyncVersion();
    public final static native long InvalidRequestID_get();
    public final static native long InvalidTime_get();
    public final static native void InvalidTime_set(long jarg1, Time jarg1_);
    public final static native String LicenseData_ArtistURL_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_CID_get(long jarg1, LicenseData jarg1_);
    public final static native int LicenseData_Count_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_Creation_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_DeviceKey_get(long jarg1, LicenseData jarg1_);
    public final static native boolean LicenseData_Encrypted_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_LID_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_LastModified_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_Publisher_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_Release_get(long jarg1, LicenseData jarg1_);
    public final static native String LicenseData_Title_get(long jarg1, LicenseData jarg1_);
    public final static native int Time_day_get(long jarg1, Time jarg1_);
    public final static native void Time_day_set(long jarg1, Time jarg1_, int jarg2);
    public final static native int Time_hour_get(long jarg1, Time jarg1_);
    public final static native void Time_hour_set(long jarg1, Time jarg1_, int jarg2);
    public final static native int Time_minute_get(long jarg1, Time jarg1_);
    public final static native void Time_minute_set(long jarg1, Time jarg1_, int jarg2);
    public final static native int Time_month_get(long jarg1, Time jarg1_);
    public final static native void Time_month_set(long jarg1, Time jarg1_, int jarg2);
    public final static native int Time_sec_get(long jarg1, Time jarg1_);
    public final static native void Time_sec_set(long jarg1, Time jarg1_, int jarg2);
    public final static native int Time_year_get(long jarg1, Time jarg1_);
    public final static native void Time_year_set(long jarg1, Time jarg1_, int jarg2);
    public final static native String UserCypherModuleCallBack_DecString(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
    public final static native String UserCypherModuleCallBack_EncString(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
    public final static native String UserCypherModuleCallBack_GetEncDeviceKey(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
    public final static native String UserCypherModuleCallBack_GetEncTimeValue(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
    public final static native void UserCypherModuleCallBack_change_ownership(UserCypherModuleCallBack obj, long cptr, boolean take_or_release);
    public final static native void UserCypherModuleCallBack_director_connect(UserCypherModuleCallBack obj, long cptr, boolean mem_own, boolean weak_global);
    public final static native int XSyncFileHeaderCheck__SWIG_0(String jarg1);
    public final static native int XSyncFileHeaderCheck__SWIG_1(long jarg1, DRMArchive jarg1_, String jarg2);
    public final static native long copy_intp(int jarg1);
    public final static native void delete_DRMArchive(long jarg1);
    public final static native void delete_DRMArchiveEnum(long jarg1);
    public final static native void delete_DownloadCallBack(long jarg1);
    public final static native void delete_DownloadInfo(long jarg1);
    public final static native void delete_Downloader(long jarg1);
    public final static native void delete_Time(long jarg1);
    public final static native void delete_UserCypherModuleCallBack(long jarg1);
    public final static native void delete_intp(long jarg1);
    public final static native void intp_assign(long jarg1, int jarg2);
    public final static native int intp_value(long jarg1);
    public final static native long new_DownloadCallBack();
    public final static native long new_Time();
    public final static native long new_UserCypherModuleCallBack();
    public final static native long new_intp();
}
