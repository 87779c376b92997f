/*
 * Adapts a Readium ResourceInputStream to java.io.InputStream, holding a caller-supplied lock for
 * each call that touches the underlying stream, so several wrappers can share one lock. In range
 * mode each read fetches bytes at the absolute offset rangeOffset plus position. Otherwise reads,
 * skips and resets use the underlying stream's own sequential cursor. position counts the bytes
 * this wrapper has returned, in either mode.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import java.io.IOException;
import java.io.InputStream;

import org.readium.sdk.android.util.ResourceInputStream;

public class ResourceInputStreamWrapper extends InputStream {

    public ResourceInputStreamWrapper(ResourceInputStream in, boolean useRESTRange, Object lock) {
        this.rangeMode = useRESTRange;
        resourceStream = in;
        this.lock = lock;
    }

    private final Object lock;
    
    protected final ResourceInputStream resourceStream;

    private long rangeOffset = 0;
    private long position = 0;
    private boolean open = true;
    // In range mode, reads fetch byte ranges by absolute offset instead of reading sequentially
    private boolean rangeMode;

    @Override
    public int available() {
        final long left;
        synchronized (lock) {
            // The underlying available() value minus the bytes already read here, clamped at zero.
            left = resourceStream.available() - position;
        }
        return (int) (left < 0 ? 0 : left);
    }

    @Override
    public void close() {
        // Cleared before the lock is taken, so any later read returns -1 at once.
        open = false;
        synchronized (lock) {
            resourceStream.close();
        }
    }

    @Override
    public int read() throws IOException {
        if (open) {
            byte[] buffer = new byte[1];
            int numberBytes = read(buffer);
            if (numberBytes == 1) {
                return buffer[0] & 0xFF;
            }
        }
        return -1;
    }

    @Override
    public synchronized void reset() {
        if (rangeMode) {
            rangeOffset = 0;
            position = 0;
        } else {
            synchronized (lock) {
                resourceStream.reset();
            }
        }
    }

    @Override
    public long skip(long byteCount) {
        if (rangeMode) {
            // Range mode only moves the start offset and reports the full count as skipped.
            rangeOffset += byteCount;
        } else {
            if (byteCount != 0) {
                synchronized (lock) {
                    return resourceStream.skip(byteCount);
                }
            }
        }
        return byteCount;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Reads must go to the start of the buffer; InputStream's single-buffer read passes offset
        // 0, so read(byte[]) and read() still work.
        if (byteOffset != 0) {
            throw new IOException("Offset parameter can only be zero");
        }

        if (byteCount == 0 || !open) {
            return -1;
        }

        int bytesRead = 0;
        synchronized (lock) {
            bytesRead = (int) (rangeMode
                    ? resourceStream.getRangeBytesX(rangeOffset + position, byteCount, buffer)
                    : resourceStream.readX(byteCount, buffer));
        }

        position += bytesRead;
        // A zero-byte result is reported as end of stream.
        return (bytesRead == 0) ?
                -1 :
                bytesRead;
    }
    

}
