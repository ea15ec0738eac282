/*
 * Computes hex digests: sha1 hashes a string with a hand-written SHA-1, while the file methods
 * stream a file, or its first bytes, through java.security.MessageDigest. The string path packs
 * each char's low byte into big-endian words, pads them, runs the 80-round compression per 16-word
 * block and prints the five result words as 40 lowercase hex digits. File methods return an empty
 * string when opening, reading or finding the algorithm fails.
 */
package com.selnedor.download;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class HashUtil {
    public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String sha1(String text) {
        if (text == null) {
            text = "";
        }
        // The bit length counts 8 per char, since only the low byte of each char is hashed.
        return wordsToHex(sha1Words(toWordArray(text), (text.length() * 8)));
    }

    private static int[] toWordArray(String text) {
        if (text == null) {
            text = "";
        }
        int[] ws = new int[text.length() * 8];
        for (int i = 0; i < text.length() * 8; i += 8) {
            // Packs four chars per word from the top byte down: "abc" gives 0x61626300.
            ws[i >> 5] |= (text.charAt(i / 8) & 0xFF) << (24 - i % 32);
        }
        int sig = 0;
        int arrLen = 0;
        // Keeps only the words before the first zero word, so an empty string yields an empty
        // array.
        while (sig < ws.length && ws[sig] != 0) {
            arrLen = arrLen + 1;
            sig = sig + 1;
        }
        int[] returnNum = new int[arrLen];
        for (int i = 0; i < arrLen; i++) {
            returnNum[i] = ws[i];
        }
        return returnNum;
    }

    private static int[] padWords(int[] ws, int minLen) {
        int oldLen = ws.length;
        // Grows the array so index minLen is valid; an array already that long is returned as is.
        if (oldLen >= minLen + 1) {
            return ws;
        }
        int[] newws = new int[minLen + 1];
        for (int i = 0; i < minLen; i++) {
            newws[i] = 0;
        }
        for (int i = 0; i < oldLen; i++) {
            newws[i] = ws[i];
        }
        return newws;
    }

    private static int[] sha1Words(int[] words, int strLen) {
        words = padWords(words, strLen >> 5);
        // Sets the bit right after the message: for "abc", strLen 24 makes word 0 become
        // 0x61626380.
        words[strLen >> 5] |= 0x80 << (24 - strLen % 32);
        words = padWords(words, ((strLen + 64 >> 9) << 4) + 15);
        // Since + binds tighter than >>, the index is ((strLen + 64) >> 9) * 16 + 15, the last
        // word of the final 512-bit block; strLen 24 gives 15. Only the low 32 bits of the length
        // are stored.
        words[((strLen + 64 >> 9) << 4) + 15] = strLen;
        int a = 0x67452301;
        int b = 0xefcdab89;
        int c = 0x98badcfe;
        int d = 0x10325476;
        int e = 0xc3d2e1f0;
        int[] w = new int[80];
        for (int i = 0; i < words.length; i += 16) {
            int old_a = a;
            int old_b = b;
            int old_c = c;
            int old_d = d;
            int old_e = e;
            for (int j = 0; j < 80; j++) {
                if (j < 16) {
                    // The 80-entry schedule is reused across blocks; its first 16 entries are
                    // refreshed from each block before the rest are derived.
                    w[j] = words[i + j];
                } else {
                    w[j] = rotateLeft((w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16]), 1);
                }
                int t = safeAdd(
                        safeAdd(rotateLeft(a, 5), roundFunction(j, b, c, d)),
                        safeAdd(safeAdd(e, w[j]), roundConstant(j)));
                e = d;
                d = c;
                c = rotateLeft(b, 30);
                b = a;
                a = t;
            }
            a = safeAdd(a, old_a);
            b = safeAdd(b, old_b);
            c = safeAdd(c, old_c);
            d = safeAdd(d, old_d);
            e = safeAdd(e, old_e);
        }
        return new int[]{a, b, c, d, e};
    }

    private static String wordsToHex(int[] words) {
        String dig = "0123456789abcdef";
        String res = "";
        for (int i = 0; i < words.length * 4; i++) {
            // Emits each word's bytes from most to least significant, high nibble first, masking
            // with 0xf so the sign carried by >> does not leak in; 0x61626380 prints as
            // "61626380".
            res += new Character(dig.charAt((words[i >> 2] >> (((3 - i % 4) * 8) + 4)) & 0xf)).toString() +
                    new Character(dig.charAt((words[i >> 2] >> ((3 - i % 4) * 8)) & 0xf)).toString();
        }
        return res;
    }

    private static int roundConstant(int t) {
        if (t < 20) return 0x5a827999;
        if (t < 40) return 0x6ed9eba1;
        if (t < 60) return 0x8f1bbcdc;
        return 0xca62c1d6;
    }

    private static int rotateLeft(int n, int s) {
        return (n << s) | (n >>> (32 - s));
    }

    private static int roundFunction(int t, int b, int c, int d) {
        if (t < 20) return (b & c) | ((~b) & d);
        if (t < 40 || t >= 60) return b ^ c ^ d;
        return (b & c) | (b & d) | (c & d);
    }

    private static int safeAdd(int x, int y) {
        // Adds in 16-bit halves and carries low into high; the result equals ordinary wrapping int
        // addition, so 0xFFFFFFFF + 1 gives 0.
        int low = (x & 0xFFFF) + (y & 0xFFFF);
        int hi = (x >> 16) + (y >> 16) + (low >> 16);
        return (hi << 16) | (low & 0xFFFF);
    }

    public static String sha1File(String path) {
        return digestFile(path, "SHA1");
    }

    public static String md5File(String path) {
        return digestFile(path, "MD5");
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before >>> drops the byte's sign extension, so byte -1 gives index 15 and
            // prints "ff".
            sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static String digestFile(String path, String algorithm) {
        try (FileInputStream fs = new FileInputStream(path)) {
            byte[] buffer = new byte[10240];
            int len;

            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Reads 10240-byte chunks until read returns -1 at end of file.
            while ((len = fs.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String sha1Prefix(String path, int len) {
        return digestPrefix("SHA1", path, len);
    }

    public static String md5Prefix(String path, int len) {
        return digestPrefix("MD5", path, len);
    }

    /**
     * Hashes the first prefixLen bytes of the file, or the whole file when it is shorter.
     */
    public static String digestPrefix(String algorithm, String path, int prefixLen) {
        try (FileInputStream fs = new FileInputStream(path)) {
            byte[] buffer = new byte[prefixLen];

            // 获取相应算法的 MessageDigest 对象
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            int len = 0;
            int read;
            // Loops because one read may return fewer bytes than asked, stopping when the prefix
            // is full or at end of file. A prefixLen of 0 hashes empty input; a negative one fails
            // the buffer allocation and yields an empty string.
            while (len < prefixLen && (read = fs.read(buffer, len, prefixLen - len)) > 0) {
                len += read;
            }
            digest.update(buffer, 0, len);
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
