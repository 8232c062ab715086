/*
 * Runs ActivityScanner over three files written to the Download folder of external storage.
 * local.bin must match the one signature row put in virusTable, cloud.bin must be named though no
 * local row matches it, and clean.txt must not appear. Detections reach ActivityVirusList as two
 * parallel extras, paths and names. Other tests cover the stop dialog, a missing network and a
 * ScannerAsync cancelled before it starts.
 */
package com.elneren.maxcloudsecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.elneren.maxcloudsecurity.AppTest;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.database.DBHelper;
import com.elneren.maxcloudsecurity.ui.activities.ActivityScanner;
import com.elneren.maxcloudsecurity.ui.activities.ActivityVirusList;
import com.obvenia.mtssdk.ScannerPackage.DbHelper;
import com.obvenia.mtssdk.ScannerPackage.ScannerAsync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanTest extends AppTest {
    /**
     * Set in writeFiles and used by assertDetections to find each file's name by its path.
     */
    File local, cloud, clean;

    @Before
    public void writeFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        local = write(dir, "local.bin", "sample-1");
        cloud = write(dir, "cloud.bin", "sample-4");
        clean = write(dir, "clean.txt", "nothing to see");
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("name", "Trojan.AndroidOS.FakeInst");
        row.put("signature", "f31705a7a29a9dcfcc217c7f0ede9a810ba9550b");
        // This is the only local signature row, so the Riskware name expected for cloud.bin cannot
        // come from this table.
        DbHelper.getDBAdapterInstance(app).getWritableDatabase().insert("virusTable", null, row);
    }

    static File write(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /**
     * Builds the scanner through setup, waits until it finishes on its own, and returns the intent
     * it started.
     */
    private Intent scan(Intent intent) {
        ActivityController<ActivityScanner> scanner = Robolectric.buildActivity(ActivityScanner.class, intent).setup();
        waitFor(() -> scanner.get().isFinishing());
        return shadowOf(scanner.get()).getNextStartedActivity();
    }

    /**
     * The two lists are parallel, so the name at a path's index is that file's detection. Exactly
     * two entries means clean.txt was not reported.
     */
    private void assertDetections(Intent result) {
        assertEquals(ActivityVirusList.class.getName(), result.getComponent().getClassName());
        List<String> paths = result.getStringArrayListExtra(ActivityVirusList.VIRUS_LIST);
        assertEquals(2, paths.size());
        List<String> names = result.getStringArrayListExtra(ActivityVirusList.SIGNATURE_NAME_LIST);
        assertEquals("Trojan.AndroidOS.FakeInst", names.get(paths.indexOf(local.getPath())));
        assertEquals("Riskware.AndroidOS.Hacktool", names.get(paths.indexOf(cloud.getPath())));
    }

    @Test
    public void fullScanFindsLocalAndCloudSignaturesAndLogsTheScan() {
        assertDetections(scan(new Intent(app, ActivityScanner.class).putExtra("is_full_scan", true)));
        assertEquals(1, new DBHelper(app).getAllScanLog().size());
        // The finished scan added one log row, with its virus count kept as the text "2".
        assertEquals("2", new DBHelper(app).getAllScanLog().get(0).getVirusCount());
    }

    @Test
    public void sdCardScanFindsThemToo() {
        // Without the is_full_scan extra the scanner runs its SD card scan, which still reaches
        // the Download folder.
        assertDetections(scan(new Intent(app, ActivityScanner.class)));
    }

    @Test
    public void stopAsksThenHandsOverWhatWasFound() {
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, new Intent(app, ActivityScanner.class)).setup().get();
        assertNotNull("a tap on the progress returns to the scan", shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent);
        scanner.findViewById(R.id.btnStopScanning).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted, so the finish and the start of the virus list
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(ActivityVirusList.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanEndingBehindTheStopDialogIsLoggedAndShownOnNo() {
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, new Intent(app, ActivityScanner.class)).setup().get();
        scanner.findViewById(R.id.btnStopScanning).performClick();
        // The scan finishes and logs itself while the stop dialog is still open. Choosing No then
        // shows the full results.
        waitFor(() -> new DBHelper(app).getAllScanLog().size() == 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertDetections(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkNoScanStartsAndTheScreenCloses() {
        // A null active network reads as offline, so the scanner shows no_network and finishes
        // without scanning.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, new Intent(app, ActivityScanner.class)).setup().get();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aCancelledScanStillFinishes() {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.getData().getString("finish"));
            }
        };
        ScannerAsync cancelled = new ScannerAsync(app, handler, ScannerAsync.MEMORY_SCAN);
        // Cancelled before execute, the task must still send the handler exactly one message, with
        // finish set to "true", and nothing else.
        cancelled.cancel(true);
        cancelled.execute(new String[0]);
        waitFor(() -> messages.contains("true"));
        assertEquals(Arrays.asList("true"), messages);
    }
}
