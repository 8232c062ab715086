/*
 * Tests the signature database merge. MergeDatabaseAsync brings virusTable and
 * virusdatabase_version up to date as either a full load or a delta, chosen by the stored
 * preferences. ServerVersionXmlParser records the versions the server reports. Tests arrange
 * preferences and rows, run the merge to completion, then compare whole tables as strings.
 */
package com.elneren.maxcloudsecurity.mergeDb;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.elneren.maxcloudsecurity.AppTest;
import com.elneren.maxcloudsecurity.mergeDb.parser.ServerVersionXmlParser;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.obvenia.mtssdk.ScannerPackage.DbHelper;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class MergeDatabaseAsyncTest extends AppTest {

    /**
     * Flattens a query into one string, with columns joined by commas and each row ended by a
     * semicolon. SQL NULL reads back as null and prints as "null", so two rows give "1,A;2,null;".
     */
    static String table(String sql) {
        SQLiteDatabase db = DbHelper.getDBAdapterInstance(null).getReadableDatabase();
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(cursor.getString(i));
                out.append(";");
            }
        }
        return out.toString();
    }

    private void merge() throws Exception {
        // Waits at most 30 seconds for the task, so a hung merge fails the test with a
        // TimeoutException.
        new MergeDatabaseAsync(app).execute().get(30, TimeUnit.SECONDS);
    }

    private void storeRow(String id, String name, String signature) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("signature", signature);
        DbHelper.getDBAdapterInstance(app).getWritableDatabase().insert("virusTable", null, row);
    }

    @Test
    public void firstRunLoadsTheWholeDatabase() throws Exception {
        // With this flag set, the merge loads the whole database instead of a delta.
        new SharedPreferencesUtils().saveSharedPreferencesBoolean(app, "PREF_IS_LATEST_DATABASE_PRESENT", true);
        merge();
        assertEquals("1,Trojan.AndroidOS.FakeInst;2,Adware.AndroidOS.Ewind;4,Riskware.AndroidOS.Hacktool;",
                table("select id, name from virusTable order by id"));
        // A full load leaves a single version row, local, with no value.
        assertEquals("local,null;", table("select id, value from virusdatabase_version"));
    }

    @Test
    public void deltaInsertsUpdatesAndDeletesRows() throws Exception {
        storeRow("1", "Trojan.AndroidOS.FakeInst", "f31705a7a29a9dcfcc217c7f0ede9a810ba9550b");
        storeRow("2", "Adware.Old", "old");
        storeRow("3", "Spyware.AndroidOS.Agent", "4c03750b1ea18c4666cc5b11deda72f39ed21060");
        // Server version 1 selects the delta. Row 1 stays untouched with a null star, row 2 is
        // renamed with star false, row 3 is deleted and row 4 is added with star true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currentVersionOnServer", "1").commit();
        merge();
        assertEquals("1,Trojan.AndroidOS.FakeInst,null;2,Adware.AndroidOS.Ewind,false;4,Riskware.AndroidOS.Hacktool,true;",
                table("select id, name, star from virusTable order by id"));
    }

    @Test
    public void aReplyThatIsNotXmlLeavesTheTable() throws Exception {
        storeRow("1", "Trojan.AndroidOS.FakeInst", "f31705a7a29a9dcfcc217c7f0ede9a810ba9550b");
        // A server version of none makes the reply non-XML. The merge must keep the existing rows
        // and write no local version row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("currentVersionOnServer", "none").commit();
        merge();
        assertEquals("1,Trojan.AndroidOS.FakeInst;", table("select id, name from virusTable order by id"));
        assertEquals("", table("select id from virusdatabase_version where id = 'local'"));
    }

    @Test
    public void serverVersionIsRecorded() {
        String xml = "<ServerVersion><BaseVer>1</BaseVer><CurrentVer>3</CurrentVer></ServerVersion>";
        new ServerVersionXmlParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), app).parseXml();
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("baseVersion", null));
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(app).getString("currentVersionOnServer", null));
        // Besides the two preferences, the parser copies the current version into DATABASE_VERSION
        // and writes a server row to virusdatabase_version.
        assertEquals("3", new SharedPreferencesUtils().fechSharedPreferenes(app, "DATABASE_VERSION", null));
        assertEquals("server,3;", table("select id, value from virusdatabase_version"));
    }
}
