/*
 * Turns a text into a label made of Text_ and a hex number, mixing a 31-based hash of its
 * characters with its Adler-32 checksum, and for texts under ten characters also with its CRC-32.
 * The checksum objects are kept per thread, so concurrent calls don't share their state.
 */
package com.jalnetra.backbone.runtime.network;

import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class AnonymizedText {
  private static final ThreadLocal<Adler32> adler = new ThreadLocal<Adler32>() {
    @Override
    protected Adler32 initialValue() {
      return new Adler32();
    }
  };

  private static final ThreadLocal<CRC32> crc = new ThreadLocal<CRC32>() {
    @Override
    protected CRC32 initialValue() {
      return new CRC32();
    }
  };

  public static String anonymize(CharSequence textSequence) {
    if (textSequence == null) return null;
    String text = textSequence.toString();
    int hashCode = 0;
    for (int i = 0; i < text.length(); i++) {
      // Same arithmetic as String.hashCode with int wraparound; for "ab" it gives 97*31+98 = 3105,
      // and the line below turns that into 3105*31+1 = 96256.
      hashCode = hashCode * 31 + text.charAt(i);
    }
    hashCode = hashCode * 31 + 1;
    adler.get().reset();
    // getBytes uses the platform default charset, so the checksums of non-ASCII text depend on it.
    byte[] data = text.getBytes();
    adler.get().update(data, 0, data.length);
    // The checksum is an unsigned 32-bit value held in a long and the int hash is widened, so a
    // negative hash gives a negative product that toHexString prints as its 64-bit two's
    // complement.
    long anonymized = adler.get().getValue() * hashCode;

    // Short texts are easier to guess, so mix in a second checksum
    if (text.length() < 10) {
      crc.get().reset();
      crc.get().update(data, 0, data.length);
      anonymized = anonymized * 31 + 1;
      anonymized = anonymized * crc.get().getValue();
    }

    return "Text_" + Long.toHexString(anonymized);
  }

}
