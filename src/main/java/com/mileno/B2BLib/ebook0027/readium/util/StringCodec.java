package com.mileno.B2BLib.ebook0027.readium.util;

import android.util.Base64;

/**
 * Text form of the serialized viewer state kept in the database and preferences: Base64 without
 * line breaks.
 */
public class StringCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** Throws on a null or malformed string; SerializationUtil turns that into a null state. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
