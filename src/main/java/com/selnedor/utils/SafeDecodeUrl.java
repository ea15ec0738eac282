package com.selnedor.utils;

import java.net.URLDecoder;

public class SafeDecodeUrl {

    /**
     * URL-decodes %XX escapes as UTF-8. A '+' stays a '+' (paths and links may hold one), and a
     * string that is not validly encoded, or null, comes back as it is.
     */
    public static String decode(String url) {
        try {
            // '+' is escaped first, because URLDecoder would otherwise turn it into a space.
            return URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
