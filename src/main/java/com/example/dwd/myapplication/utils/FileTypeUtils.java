/*
 * Video checks and list icons come from FileType (always with false as the second argument), and
 * the two names in each pair do the same thing. openFile takes a MIME type from the file's
 * extension and hands a content Uri to whatever app takes ACTION_VIEW.
 */
package com.example.dwd.myapplication.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/** File kinds and icons by name (after FileType), and opening a file in another app. */
public class FileTypeUtils {

    public static boolean isVideoFile(String fileName) {
        return FileType.isVideo(fileName);
    }

    public static boolean isVideo(String fileName) {
        return FileType.isVideo(fileName);
    }

    public static int getFileIconRes(String fileName) {
        return FileType.getListDrawableId(fileName, false);
    }

    public static int getFileIcon(String fileName) {
        return FileType.getListDrawableId(fileName, false);
    }

    /** Opens the file with ACTION_VIEW through the app's FileProvider, typed by its extension. */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths, and the catch below handles that just as it does a missing viewer
            // app.
            Uri uri = FileProvider.getUriForFile(context, "com.norvetra.download.fileprovider", file);
            // NEW_TASK lets a non-Activity context start this, and the read grant lets the
            // receiving app open the content Uri.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Toast.makeText(context, "没有找到可以打开该文件的应用。", Toast.LENGTH_SHORT).show();
        }
    }
}
