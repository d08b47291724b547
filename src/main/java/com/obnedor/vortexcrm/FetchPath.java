/*
 * Turns an image uri from the camera or the gallery into a file path for the attachment screens.
 */
package com.obnedor.vortexcrm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FetchPath {

    // File path of a file:// uri or of a content:// uri with a MediaStore _data column, else null
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // An empty cursor gives null; a provider without a _data column makes
                // getColumnIndexOrThrow throw, which is caught and also gives null.
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the return above as well, so the cursor is closed on every path.
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }
}
