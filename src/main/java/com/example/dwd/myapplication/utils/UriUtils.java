package com.example.dwd.myapplication.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnedor.utils.FileIOUtils;

import java.io.File;

/** A readable file path for a picked Uri. */
public class UriUtils {

    /** file:// gives its path; else MediaStore's _data when readable; else a copy in the cache (null on failure). */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A null cursor is allowed here, and try-with-resources closes a non-null one.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // _data is used only when it names a file this app can read. Otherwise the content is
            // copied.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no _data column: copy below
        }
        File copy = new File(copyDir(context), "pick_" + System.currentTimeMillis());
        try {
            if (FileIOUtils.writeFileFromIS(copy.getPath(), context.getContentResolver().openInputStream(uri))) {
                return copy.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes any partial copy when the write failed or threw.
        copy.delete();
        return null;
    }

    /** Where the copies go; CleanupUtils empties it. */
    static File copyDir(Context context) {
        File dir = new File(context.getCacheDir(), "picked");
        // The mkdirs result is ignored, because it is also false when the folder already exists.
        dir.mkdirs();
        return dir;
    }
}
