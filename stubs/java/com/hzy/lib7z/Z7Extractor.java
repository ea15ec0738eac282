/* Stand-in for lib7z, a native 7z extractor: this build has no 7z decoder, so extraction fails with
 * a non-zero code (1 = no such asset, 2 = cannot extract). */
package com.hzy.lib7z;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class Z7Extractor {
    /** callback: the progress callback, unused (callers pass null). Returns 0 on success. */
    public static int extractAsset(AssetManager assets, String fileName, String outPath, Object callback) {
        try (InputStream in = assets.open(fileName)) {
            return 2;
        } catch (IOException e) {
            return 1;
        }
    }
}
