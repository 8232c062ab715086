/*
 * Stores scan results in one SQLite table. addData turns a ScanLog into a row, getAllScanLog reads
 * every row back into ScanLog objects, and clearAllLog deletes every row. addData and clearAllLog
 * keep the writable handle in the field db, while getAllScanLog opens its own and closes it when
 * done. A version upgrade drops the table and creates it again, so stored logs do not survive a
 * schema change.
 */
package com.elneren.maxcloudsecurity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elneren.maxcloudsecurity.model.ScanLog;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "MaxAntivirus";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "VirusInfo";
    private static final String ID = "id";
    private static final String FILE_COUNT = "file_count";
    private static final String VIRUS_COUNT = "virus_count";
    private static final String TIME = "time";
    private static final String FILE_PATH = "file_path";
    private static final String SIGNATURE_NAME = "signature_name";
    private static final String SIGNATURE = "signature";
    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. Every other column is NOT
     * NULL, so a ScanLog with any null value breaks the constraint and is not stored.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE VirusInfo(id INTEGER PRIMARY KEY not null ,file_count TEXT  not null,virus_count TEXT not null,time TEXT not null,file_path TEXT not null,signature_name TEXT not null,signature TEXT not null)";
    private static final String DROP_QUERY = "DROP TABLE IF EXISTS VirusInfo";

    /**
     * The last writable handle from addData or clearAllLog; it is not closed here.
     */
    SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            // With DB_VERSION at 1 this only runs once the version is raised, and it then discards
            // all existing rows.
            if (newVersion > oldVersion) {
                db.execSQL(DROP_QUERY);
                this.onCreate(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addData(ScanLog scanLog) {

        try {
            // SQLiteOpenHelper returns its cached open database, so repeated calls do not open new
            // connections.
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FILE_COUNT, scanLog.getFileCount());
            values.put(VIRUS_COUNT, scanLog.getVirusCount());
            values.put(TIME, scanLog.getScanningTime());
            values.put(FILE_PATH, scanLog.getFilePath());
            values.put(SIGNATURE_NAME, scanLog.getSignatureName());
            values.put(SIGNATURE, scanLog.getSignature());
            // insert reports a failure, such as a NOT NULL violation, by returning -1 rather than
            // throwing, and that result is not checked.
            db.insert(TABLE_NAME, null, values);

        } catch (SQLException e) {
        }

    }

    public ArrayList<ScanLog> getAllScanLog() {

        ArrayList<ScanLog> scanLogList = new ArrayList<ScanLog>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ScanLog scanLog = new ScanLog();
                scanLog.setFileCount(cursor.getString(cursor.getColumnIndex(FILE_COUNT)));
                scanLog.setVirusCount(cursor.getString(cursor.getColumnIndex(VIRUS_COUNT)));
                // TIME has TEXT affinity, so the long scan time is stored as digits, and getLong
                // converts it back; for example, 1700000000000 goes in and 1700000000000 comes
                // out.
                scanLog.setScanningTime(cursor.getLong(cursor.getColumnIndex(TIME)));
                scanLog.setFilePath(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
                scanLog.setSignatureName(cursor.getString(cursor.getColumnIndex(SIGNATURE_NAME)));
                scanLog.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));

                // Adding scan log to list
                scanLogList.add(scanLog);
            } while (cursor.moveToNext());
        }

        // close cursor and database
        cursor.close();
        // This closes the helper's shared connection, which the field db may also refer to; the
        // next getWritableDatabase call opens it again.
        db.close();

        return scanLogList;
    }

    public void clearAllLog() {

        db = this.getWritableDatabase();
        // A null where clause deletes every row; the table itself and the handle stay open.
        db.delete(TABLE_NAME, null, null);


    }
}
