/*
 * Encrypts outgoing request bodies and decrypts successful responses with AES-128, using the first
 * 16 characters of the forum secret from ForumKeySecretManager as the key. encodeRequest turns the
 * request map into JSON, encrypts it and Base64-encodes the bytes without line wrapping.
 * decodeResponse reverses those steps for HTTP 200 responses only. The forum secret must already
 * be loaded before either call, because both take substring(0, 16), and a secret shorter than 16
 * characters throws.
 */
package com.mob.bbssdk.impl.support;

import android.util.Base64;

import com.mob.bbssdk.API;
import com.mob.bbssdk.impl.Codec;
import com.mob.bbssdk.impl.ForumKeySecretManager;
import com.mob.bbssdk.impl.LoggerProvider;
import com.mob.bbssdk.impl.ResponseData;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;
import java.util.Map;

public class AesDataCodec implements Codec {
    private static String cachedSecret;

    public AesDataCodec() {
    }

    @Override
    public String encodeRequest(API api, int method, HashMap<String, Object> requestBody, Map<String, Object> headers) throws Throwable {
        String jsonBody = (new Hashon()).fromHashMap(requestBody);
        LoggerProvider.getLogger().d("--->>> request body before encode: " + jsonBody);
        String forumSecret = ForumKeySecretManager.getForumSecret();
        String encKey = forumSecret.substring(0, 16);
        byte[] encoded = Data.AES128Encode(encKey, jsonBody);
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    @Override
    public Map<String, Object> prepareParams(API api, int method, HashMap<String, Object> requestBody, Map<String, Object> headers) throws Throwable {
        // A null body becomes a new empty map, so the caller always receives a non-null map to add
        // parameters to.
        return requestBody == null ? new HashMap<String, Object>() : requestBody;
    }

    @Override
    public String decodeResponse(API api, int method, ResponseData response, Map<String, Object> requestBody) throws Throwable {
        String body = response.body;
        // Bodies with any other status code are returned exactly as received, without Base64 or
        // AES decoding.
        if(response.statusCode == 200) {
            byte[] encoded = Base64.decode(body, Base64.NO_WRAP);
            String forumSecret = ForumKeySecretManager.getForumSecret();
            String encKey = forumSecret.substring(0, 16);

            try {
                String decoded = Data.AES128Decode(encKey, encoded);
                body = decoded.trim();
            } catch (Exception e) {
                // The decryption failure is rethrown unchanged, so the caller sees the original
                // exception type.
                throw e;
            }
        }
        return body;
    }

    @Override
    public Map getResponseHeaders(API api, int method, ResponseData response, Map<String, Object> requestBody) throws Throwable {
        return response.headers;
    }
}
