/*
 * Serves book resources from an archive file, reading DRM-protected archives through DRMZipFile
 * and plain ones through java.util.zip.ZipFile. The constructor sets up the shared DRMManager and
 * opens the archive. It keeps drmFile for DRM content and zipFile otherwise. openAsync then runs
 * DrmOpenTask, which reads and writes drmFile, drmManager and listener directly and reports
 * through OpenCallback. openResource wraps an entry in a ResourceStream for either branch, and
 * release closes whichever archive is open and then the manager.
 */
package com.mileno.B2BLib.ebook0027.utils;

import android.content.Context;

import com.talsara.drm.xsync.DRMZipFile;
import com.talsara.drm.xsync.EntryHandle;
import com.mitabex.epub.EpubException;
import com.mitabex.epub.EpubResourceProvider;
import com.mileno.B2BLib.ebook0027.model.BookInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DrmEpubProvider extends EpubResourceProvider {

    /**
     * Set only for archives that are not DRM-protected, and only if ZipFile could open them.
     */
    private ZipFile zipFile;
    /**
     * Package-private so DrmOpenTask can use it and clear it after a failed license install; it is
     * null whenever the plain-zip branch is in use.
     */
    DRMZipFile drmFile = null;
    OpenCallback listener;
    DRMManager drmManager;

    public DrmEpubProvider(Context context, String devKey, String userId, String domain, String path, String productCode, OpenCallback listener) {
        this.listener = listener;
        drmManager = DRMManager.getInstance(context);

        // Exceptions in this block, including the two thrown below, are caught and only printed. A
        // failed setup therefore leaves drmFile and zipFile null, and every later openResource
        // call returns null.
        try {
            drmManager.setDeviceKey(devKey);
            drmManager.setUserId(userId);

            boolean result;
            // Product code "Y2BK", compared ignoring case, starts the server with
            // startServerWithDomain; any other code uses startServer.
            if (productCode.equalsIgnoreCase("Y2BK")) {
                result = drmManager.startServerWithDomain();
            } else {
                result = drmManager.startServer();
            }

            if(!result) {
                drmManager.release();
                throw new EpubException.EpubProviderException("failed to run DRMServer");
            }

            drmFile = drmManager.openZipFile(path);
            if(drmFile == null) {
                drmManager.release();
                throw new EpubException.EpubProviderException("failed to open DRMZipFile");
            }

            // Files without DRM are read as plain zip archives
            if(!drmFile.IsDRMFile()){
                try {
                    zipFile = new ZipFile(path);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(drmFile != null) {
                        drmFile.Close();
                        drmFile.delete();
                        drmFile = null;
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAsync(BookInfo book) {
        new DrmOpenTask(this, book).executeTask(true);
    }

    /**
     * Closes the plain archive, then the DRM archive, then the manager. Every exception is
     * swallowed and each field is nulled, so a repeated call skips the parts already released.
     */
    public void release() {

        if(zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
            zipFile = null;
        }

        if(drmFile != null) {
            try {
                drmFile.Close();
                drmFile.delete();
                drmFile = null;
            } catch (Exception e) {
            }
        }

        try {
            drmManager.release();
            drmManager = null;
        }catch (Exception e) {
        }
    }

    /**
     * Returns null when the inherited opened flag is set, when the entry cannot be found or
     * opened, or when the stream cannot be built. Otherwise the caller owns the returned stream
     * and must close it to release the entry.
     */
    @Override
    public ResourceStream openResource(String path) {

        if(opened) {
            return null;
        }
        if(drmFile != null) {

            EntryHandle handle = new EntryHandle();
            // A non-zero result from openEntry means the entry was not opened, so the unused
            // handle is deleted here.
            if(drmFile.openEntry(handle, path) != 0) {
                handle.delete();
                return null;
            }
            // Only entries whose path contains ".mp" get prepareEntryToSeek before the stream is
            // handed out.
            if(path.contains(".mp")) {
                drmFile.prepareEntryToSeek(handle);
            }
            try {
                // From here the stream owns the handle, and its close deletes it.
                return new DrmEntryStream(drmFile, path, handle);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // A missing entry, an archive that failed to open and an IOException all yield null.
            ZipEntry entry = zipFile != null ? zipFile.getEntry(path) : null;
            if(entry != null) {
                try {
                    return new ZipEntryStream(entry, zipFile.getInputStream(entry));
                } catch (IOException e) {
                }
            }
            return null;
        }
    }

    /**
     * Receives the result of openAsync: DrmOpenTask calls onError with 30 when license
     * installation throws, and calls onComplete when the task finishes.
     */
    public interface OpenCallback {
        void onComplete(boolean bool);
        void onError(int code);
    }

    /**
     * Adapts a ZipFile entry stream to ResourceStream and reports the entry's uncompressed size as
     * its length.
     */
    public static class ZipEntryStream extends ResourceStream {

        private ZipEntry entry;
        private InputStream stream;

        public ZipEntryStream(ZipEntry zipEntry, InputStream inputStream) {
            this.entry = zipEntry;
            this.stream = inputStream;
        }

        @Override
        public long getLength() {
            // ZipEntry.getSize gives -1 when the size is unknown; 0 is returned only when no entry
            // was given.
            if(entry != null) {
                return entry.getSize();
            }
            return 0;
        }

        @Override
        public void close() {
            if(stream != null) {
                try {
                    stream.close();
                } catch(IOException e) {
                }
            }
            // Cleared after closing, so a second close does nothing, and a read after close fails
            // with NullPointerException.
            stream = null;
        }

        @Override
        public int read() throws IOException {
            getLength();
            int val = stream.read();
            return val;
        }

        @Override
        public long skip(long n) throws IOException {
            return stream.skip(n);
        }

        @Override
        public int read(byte[] b) throws IOException {
            getLength();
            return stream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            getLength();
            return stream.read(b, off, len);
        }

    }
    /**
     * Reads one DRM archive entry through its EntryHandle. The stream takes ownership of the
     * handle and releases it in close, after which it must not be used.
     */
    public static class DrmEntryStream extends ResourceStream {

        private EntryHandle handle;
        private DRMZipFile drmFile;
        private String entryName;

        public DrmEntryStream(DRMZipFile zipFile, String name, EntryHandle entryHandle) {
            this.handle = entryHandle;
            this.drmFile = zipFile;
            this.entryName = name;
        }

        @Override
        public long getLength() {
            // Looked up by entry name on each call, so the value is always the entry's full
            // uncompressed size.
            return drmFile.getUncompSizeOfEntry(entryName);
        }

        @Override
        public void close() {
            // The entry is closed in the archive before its handle is deleted. Call close only
            // once, since a second call would pass a null handle.
            drmFile.closeEntry(handle);
            handle.delete();
            handle = null;
        }

        @Override
        public int read() {
            byte[] temp = new byte[1];
            int readLength = read(temp);
            // Masking with 0xFF returns bytes 128 to 255 as positive values, which keeps -1 free
            // for end of data; a read of zero bytes also maps to -1.
            return readLength <= 0 ? -1 : temp[0] & 0xFF;
        }

        @Override
        public long skip(long n) {
            // The result is whatever seekEntry returns, passed back without being checked against
            // n.
            long skipLength = drmFile.seekEntry(handle, (int) n, 1);
            return skipLength;
        }

        @Override
        public int read(byte[] b) {
            return read(b, 0, b.length);
        }

        /**
         * Reads at most len bytes, capped by getLength. For example, with an entry length of 100
         * and a len of 4096, a 100-byte buffer is read and then copied to b.
         */
        @Override
        public int read(byte[] b, int off, int len) {

            // Data is written into b starting at off.

            long toRead = getLength();
            int readLength = 0;
            byte[] localBytes;
            // A buffer shorter than len is rejected with -1 before anything is read.
            if(b.length < len) {
                return -1;
            } else if(toRead < len) {
                localBytes = new byte[(int) toRead];
                readLength = drmFile.readEntry(handle, localBytes);
                System.arraycopy(localBytes, 0, b, off, readLength);
            } else if(off == 0 && b.length == len) {
                readLength = drmFile.readEntry(handle, b);
            } else {
                localBytes = new byte[len];
                readLength = drmFile.readEntry(handle, localBytes);
                System.arraycopy(localBytes, 0, b, off, readLength);
            }
            // A read of zero bytes is reported as -1, the end-of-stream value.
            return readLength != 0 ? readLength : -1;
        }

    }
}
