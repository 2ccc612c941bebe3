/*
 * Shortens a UUID into a string: its high and then its low 64-bit half fill a 16-byte buffer,
 * which is Base64-encoded.
 */
package com.jalnetra.backbone.runtime.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UUIDUtil {
    /**
     * The 128 bits as URL-safe Base64 without padding: 22 characters.
     */
    public static String toShortString(UUID uuid) {
        ByteBuffer bytes = ByteBuffer.allocate(16);
        // ByteBuffer is big-endian by default, so the most significant byte comes first.
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(bytes.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
