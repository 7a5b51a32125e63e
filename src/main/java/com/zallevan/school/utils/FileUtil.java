package com.zallevan.school.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File paths behind Uris, and file copy.
 */
public class FileUtil {

    /**
     * Path of a file, media or document Uri (external storage and media documents too), or null.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        return getRealFilePath(context, uri);
    }

    /**
     * Path of a file Uri, or of a content Uri from its media data column; null when unknown.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Copies src to dst, replacing dst; false when either cannot be opened or written.
     */
    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
