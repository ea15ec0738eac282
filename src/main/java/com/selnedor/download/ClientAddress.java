/*
 * Gives each install a fixed random identifier and sends it, together with a URL, to the download
 * engine for a task check. getClientAddress returns the static cache first, then the stored
 * preference, and generates and stores a new value only when both are empty. sendUrlCheck nests
 * that identifier and the Base64 form of the URL in a JSON payload for confirmCheck.
 */
package com.selnedor.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.norvetra.download.engine.DownloadEngine;

import java.util.Random;

public class ClientAddress {

    /**
     * Each generated character is drawn from these fifteen only.
     */
    static final char[] ALPHABET = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c', 'd', 'e'};

    private static String cachedAddress = null;

    public static String getClientAddress() {
        if (!TextUtils.isEmpty(cachedAddress)) {
            return cachedAddress;
        }
        SharedPreferences sp = DownloadApplication.getAppInstance().getSharedPreferences("shandian_client_addr", Context.MODE_PRIVATE);
        String addr = sp.getString("client_addr", "");
        if (TextUtils.isEmpty(addr)) {
            // Seeded from the clock and generated only while no stored value exists; "0x" plus 40
            // characters gives a 42-character string.
            Random r = new Random(System.currentTimeMillis());
            StringBuilder s = new StringBuilder("0x");
            for (int i = 0; i < 40; i++) {
                s.append(ALPHABET[r.nextInt(ALPHABET.length)]);
            }
            addr = s.toString();
            sp.edit().putString("client_addr", addr).apply();
        }
        cachedAddress = addr;
        return cachedAddress;
    }

    public static void sendUrlCheck(String url, long taskId) {
        try {
            JSONObject xParams = new JSONObject();
            {
                JSONObject snc = new JSONObject();
                {
                    snc.put("pubkey", "");
                    snc.put("privkey_hash", "");
                    snc.put("sign", "");
                    String clientAddr = getClientAddress();
                    // getBytes uses the platform default charset, and NO_WRAP keeps the Base64
                    // text free of line breaks.
                    String b64 = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
                    JSONObject data = new JSONObject();
                    {
                        data.put("addr", clientAddr);
                        data.put("surl", b64);
                    }
                    snc.put("data", data);
                }
                xParams.put("snc", snc);
            }
            DownloadEngine.getEngine(DownloadApplication.getAppInstance()).confirmCheck(taskId, xParams.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
