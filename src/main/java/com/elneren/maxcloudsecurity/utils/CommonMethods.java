package com.elneren.maxcloudsecurity.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obvenia.mtssdk.ScannerPackage.DbHelper;

public class CommonMethods {
    /**
     * The billing key. None is shipped.
     */
    public static String base64EncodedPublicKey = "";

    private static final String VERSION_TABLE = "virusdatabase_version";

    /**
     * Records the signature database version that the server reports.
     */
    public static void InsertDBVersion(Context context, String version) {
        writeDBVersion(context, "server", version);
    }

    /**
     * Records the version that the local signature database was updated to.
     */
    public static void UpdateDBVersion(Context context, String version) {
        writeDBVersion(context, "local", version);
    }

    private static void writeDBVersion(Context context, String id, String version) {
        DbHelper.initDB(context);
        DbHelper helper = DbHelper.getDBAdapterInstance(context);
        SQLiteDatabase db = helper.writeOpen();
        try {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("value", version);
            if (db.update(VERSION_TABLE, values, "id=?", new String[]{id}) == 0) {
                db.insert(VERSION_TABLE, null, values);
            }
        } finally {
            helper.close();
        }
    }

    /**
     * True for a path on removable storage (an SD card), false for internal and emulated storage.
     */
    public static boolean isFileFromExternalSDCard(String path) {
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                || path.startsWith("/storage/emulated/") || path.startsWith("/storage/self/")) {
            return false;
        }
        return path.startsWith("/storage/") || path.startsWith("/mnt/");
    }
}
