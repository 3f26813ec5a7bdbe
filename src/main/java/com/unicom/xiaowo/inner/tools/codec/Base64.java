/*
 * Encodes a byte array as Base64 text with the standard 64-character alphabet and '=' padding, but
 * a space is appended after every 15 full groups, which is every 60 output characters.
 */
package com.unicom.xiaowo.inner.tools.codec;

public class Base64 {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public Base64() {
    }

    public static String encode(byte[] b) {
        int len = b.length;
        int size = b.length * 3 / 2;
        StringBuffer sb = new StringBuffer(size);

        // end is the last index that still starts a full three-byte group; for len 7, end is 4, so
        // groups start at 0 and 3 and one byte is left over.
        int end = len - 3;
        int i = 0;
        int insertLineBreak = 0;

        // A space is inserted after every 15 encoded groups
        while (i <= end) {
            // Packs three bytes into 24 bits; each 6-bit slice, taken from the top, indexes
            // ALPHABET.
            int bits = (b[i] & 255) << 16 | (b[i + 1] & 255) << 8 | b[i + 2] & 255;
            sb.append(ALPHABET[bits >> 18 & 63]);
            sb.append(ALPHABET[bits >> 12 & 63]);
            sb.append(ALPHABET[bits >> 6 & 63]);
            sb.append(ALPHABET[bits & 63]);
            i += 3;
            // Post-increment means the test sees 0 to 14, so the space follows the 15th group and
            // the count restarts.
            if (insertLineBreak++ >= 14) {
                insertLineBreak = 0;
                sb.append(" ");
            }
        }

        // Two leftover bytes give three characters plus '=', one gives two plus '=='; empty input
        // skips every branch and returns "".
        if (i == len - 2) {
            int bits = (b[i] & 255) << 16 | (b[i + 1] & 255) << 8;
            sb.append(ALPHABET[bits >> 18 & 63]);
            sb.append(ALPHABET[bits >> 12 & 63]);
            sb.append(ALPHABET[bits >> 6 & 63]);
            sb.append("=");
        } else if (i == len - 1) {
            int bits = (b[i] & 255) << 16;
            sb.append(ALPHABET[bits >> 18 & 63]);
            sb.append(ALPHABET[bits >> 12 & 63]);
            sb.append("==");
        }

        return sb.toString();
    }
}
