/*
 * Process-wide SQLite helper for the signature database. initDB creates one shared instance,
 * getDBAdapterInstance returns it, and readOpen, writeOpen and close reference-count a single open
 * SQLiteDatabase. Each open must be paired with one close: the first open opens the database,
 * later opens reuse it, and the close that brings the count to zero closes it. The schema is
 * version 1 and holds a virus table and a version table.
 */
package com.obvenia.mtssdk.ScannerPackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    static String DB_PATH;
    public static String DB_NAME = "virusdatabase";
    public static String DB_NAME_TEMP = "virusdatabasevoid";
    public static String BACK_UP_DB_NAME = "backup_virusdatabase";
    private static DbHelper mDBConnection;
    private static String TAG = DbHelper.class.getSimpleName();
    public SQLiteDatabase myDataBase;
    String Table = "create table virusTable(id text primary key, name text, signature text, type text, star text)";
    String database_version = "CREATE TABLE virusdatabase_version (id TEXT,value TEXT)";
    private int openCounter = 0;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        Log.e("SIGNATURE","In DBhelper:");
        // Static, so the most recently constructed instance sets it.
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
    }

    /**
     * Only the first call's context is kept; later calls do nothing.
     */
    public static synchronized void initDB(Context context) {
        if (mDBConnection == null) {
            mDBConnection = new DbHelper(context);
        }
    }

    public static synchronized DbHelper getDBAdapterInstance(Context context) {
        if (mDBConnection == null) {
            // Thrown until initDB has been called; the context argument is not used here.
            throw new IllegalStateException(DbHelper.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }

        return mDBConnection;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Table);
        db.execSQL(database_version);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * When the count is already above zero, this returns whichever handle the first open produced,
     * which may have come from getReadableDatabase.
     */
    public synchronized SQLiteDatabase writeOpen() {
        openCounter++;
        if (openCounter == 1) {
            // Opening new database
            Log.i(TAG, "new write open");
            myDataBase = mDBConnection.getWritableDatabase();
        } else {
            Log.i(TAG, "old write open");
        }
        return myDataBase;
    }

    public synchronized SQLiteDatabase readOpen() {
        openCounter++;
        if (openCounter == 1) {
            // Opening new database
            Log.i(TAG, "new read open");
            myDataBase = mDBConnection.getReadableDatabase();
        } else {
            Log.i(TAG, "old read open");
        }
        return myDataBase;
    }

    /**
     * Must be called once per readOpen or writeOpen. For example, two opens followed by one close
     * leave the count at 1 and the database open.
     */
    @Override
    public synchronized void close() {

        //Decrement the open counter
        openCounter--;

        //If there are no open DB connections
        if (openCounter == 0) {
            //Closing database
            Log.i(TAG, "closing db");
            myDataBase.close();
        } else {
            Log.i(TAG, "not closing db. Open connections: " + openCounter);
        }
    }
}
