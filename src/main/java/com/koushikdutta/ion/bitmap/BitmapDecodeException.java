package com.koushikdutta.ion.bitmap;

/**
 * Represents a failure to decode a bitmap. This exception provides the
 * size that was attempted to be decoded.
 */
public class BitmapDecodeException extends Exception {
    public int width;
    public int height;

    @Override
    public String toString() {
        // Both fields default to 0, so unset sizes print as "size=0x0".
        return super.toString() + " size=" + width + "x" + height;
    }
}
