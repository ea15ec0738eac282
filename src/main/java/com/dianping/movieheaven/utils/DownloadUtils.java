package com.dianping.movieheaven.utils;

import com.selnedor.utils.FileIOUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    /** Downloads url into filePath on the calling thread; true when the whole body was written. */
    public static boolean downloadFile(String url, String filePath) {
        // Blocks, so call it off the main thread. try-with-resources closes the response on every
        // path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx response returns false without writing anything.
            return response.isSuccessful() && FileIOUtils.writeFileFromIS(filePath, response.body().byteStream());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
