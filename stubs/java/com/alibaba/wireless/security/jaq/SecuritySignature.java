/* Stand-in for Alibaba JAQ request signing: HMAC-SHA256 (hex) of the input, keyed by the app's
 * package name and the app key. */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecuritySignature {
    private final String packageName;

    public SecuritySignature(Context context) {
        packageName = context.getPackageName();
    }

    public String sign(String input, String appKey) throws JAQException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((packageName + appKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new JAQException(e);
        }
    }
}
