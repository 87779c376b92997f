/*
 * Stand-in for the Readium SDK (not served): org.readium.sdk.android.util.ResourceInputStream, one
 * resource of the EPUB zip read sequentially (readX) or by absolute byte range (getRangeBytesX).
 * No method throws a checked exception; a zip read error surfaces as UncheckedIOException.
 * available() is the resource's total length: the caller subtracts its own position.
 */
package org.readium.sdk.android.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceInputStream implements Closeable {

    private final ZipFile zip;
    private final ZipEntry entry;
    private final long length;
    private InputStream in;
    private long position;
    private boolean closed;

    public ResourceInputStream(ZipFile zip, ZipEntry entry) {
        this.zip = zip;
        this.entry = entry;
        this.length = Math.max(0, entry.getSize());
    }

    public long available() {
        return length;
    }

    @Override
    public void close() {
        closed = true;
        closeStream();
    }

    /** Back to the first byte. */
    public void reset() {
        closeStream();
        position = 0;
    }

    public long skip(long byteCount) {
        if (closed || byteCount <= 0) {
            return 0;
        }
        long start = position;
        seek(Math.min(length, position + byteCount));
        return position - start;
    }

    /** Reads up to len bytes into buf from index 0; returns the count, 0 at the end. */
    public long readX(long len, byte[] buf) {
        int wanted = (int) Math.min(len, buf.length);
        if (closed || wanted <= 0) {
            return 0;
        }
        int total = 0;
        try {
            open();
            while (total < wanted) {
                int n = in.read(buf, total, wanted - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        position += total;
        return total;
    }

    /** Reads up to len bytes starting at offset into buf from index 0; returns the count. */
    public long getRangeBytesX(long offset, long len, byte[] buf) {
        if (closed) {
            return 0;
        }
        seek(offset);
        return readX(len, buf);
    }

    private void open() throws IOException {
        if (in == null) {
            in = zip.getInputStream(entry);
            position = 0;
        }
    }

    private void seek(long target) {
        try {
            if (in == null || target < position) {
                closeStream();
                open();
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
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void closeStream() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to release
            }
            in = null;
        }
        position = 0;
    }
}
