/* Stand-in for the support FileProvider: serves files under the <external-path>/<root-path> entries of the paths xml named by
   the provider's meta-data android.support.FILE_PROVIDER_PATHS, as content://authority/<name>/<relative path>. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath(), name = null, prefix = "";
            for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
                String rootPath = root.getValue().getPath();
                if (!rootPath.endsWith("/")) rootPath += "/";
                if ((path + "/").startsWith(rootPath) && rootPath.length() > prefix.length()) {
                    name = root.getKey();
                    prefix = rootPath;
                }
            }
            if (name == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            String relative = path.length() < prefix.length() ? "" : path.substring(prefix.length());
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(name) + '/' + Uri.encode(relative, "/")).build();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
    }

    /** Reads the name → root folder pairs of the authority's paths xml. */
    private static Map<String, File> roots(Context context, String authority) throws IOException {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"))) {
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlResourceParser.START_TAG) continue;
                // Only external-path and root-path entries become roots here; the real
                // FileProvider also reads files-path, cache-path and the other external-*-path
                // tags, which this stub skips.
                File base = "external-path".equals(parser.getName()) ? Environment.getExternalStorageDirectory()
                        : "root-path".equals(parser.getName()) ? new File("/") : null;
                String sub = parser.getAttributeValue(null, "path");
                if (base != null) roots.put(parser.getAttributeValue(null, "name"), (sub == null ? base : new File(base, sub)).getCanonicalFile());
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IOException(e);
        }
        return roots;
    }

    private File fileForUri(Uri uri) throws FileNotFoundException {
        // Every failure, including an unknown root or a path outside its root, ends as
        // FileNotFoundException here, where the real class throws IllegalArgumentException or
        // SecurityException.
        try {
            String path = uri.getEncodedPath();
            int slash = path.indexOf('/', 1);
            File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, slash)));
            File file = new File(root, Uri.decode(path.substring(slash + 1))).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath())) throw new SecurityException("Resolved path jumped beyond root");
            return file;
        } catch (IOException | RuntimeException e) {
            throw new FileNotFoundException("No file for " + uri);
        }
    }

    /**
     * The real FileProvider refuses, when attached, a provider that is exported or does not grant
     * URI permissions; this stub checks neither.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = fileForUri(uri);
            // The projection is ignored, so both columns always come back, while the real class
            // returns only the requested ones.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileForUri(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
