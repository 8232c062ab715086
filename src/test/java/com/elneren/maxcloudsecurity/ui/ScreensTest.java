/*
 * Drives the app's screens under Robolectric: each test builds an activity, clicks its views and
 * checks what follows, such as the next started intent, the latest toast or files on disk. Started
 * intents queue on the shadows and are taken off as they are read, so each check must come right
 * after its click. List rows exist as child views only once the list is measured and laid out,
 * which the home test and detections do before any getChildAt.
 */
package com.elneren.maxcloudsecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elneren.maxcloudsecurity.AppTest;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.database.DBHelper;
import com.elneren.maxcloudsecurity.model.ScanLog;
import com.elneren.maxcloudsecurity.ui.activities.ActivationRegistrationActivity;
import com.elneren.maxcloudsecurity.ui.activities.ActivityScanner;
import com.elneren.maxcloudsecurity.ui.activities.ActivityVirusList;
import com.elneren.maxcloudsecurity.ui.activities.BuyNowActivity;
import com.elneren.maxcloudsecurity.ui.activities.DeviceInformationActivity;
import com.elneren.maxcloudsecurity.ui.activities.MainActivity;
import com.elneren.maxcloudsecurity.ui.activities.PrivacyPolicyActivity;
import com.elneren.maxcloudsecurity.ui.activities.ScanLogDetailsActivity;
import com.elneren.maxcloudsecurity.ui.activities.SplashActivity;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ScreensTest extends AppTest {

    /**
     * Takes the next intent queued on the activity's shadow and names it by its target class, or
     * by its action when it has no component; if nothing was started the intent is null and this
     * throws NullPointerException.
     */
    private String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void privacyPolicyShowsItsPageAndContinuesToTheSplash() throws Exception {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = policy.findViewById(R.id.webViewPrivacyPolicy);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // Opens the asset that the privacy_policy string names, so the test fails if that asset is
        // missing or lacks the heading, whatever URL the WebView was given.
        assertTrue(new String(app.getAssets().open(app.getString(R.string.privacy_policy)).readAllBytes()).contains("Privacy Policy"));
        policy.findViewById(R.id.btnContinuePrivacyPolicy).performClick();
        assertEquals(SplashActivity.class.getName(), next(policy));
        assertTrue(policy.isFinishing());
    }

    /**
     * Builds a scan log with one detection whose path, name and signature are each a one-entry
     * JSON array; the virus count passed in decides how its row reacts to a tap, as the home test
     * shows.
     */
    private ScanLog log(String virusCount) {
        ScanLog log = new ScanLog();
        log.setFileCount("12");
        log.setVirusCount(virusCount);
        log.setScanningTime(0);
        log.setFilePath("[\"/sdcard/a.apk\"]");
        log.setSignatureName("[\"Trojan.X\"]");
        log.setSignature("[\"abc\"]");
        return log;
    }

    @Test
    public void homeStartsScansOpensDeviceInformationAndListsTheScanLog() {
        // Both logs are stored before the activity is built so its list is filled on creation; the
        // test expects insertion order, one virus in row 0 and none in row 1.
        new DBHelper(app).addData(log("1"));
        new DBHelper(app).addData(log("0"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewScanLog);
        // The RecyclerView creates its child rows only once measured and laid out; plain ints act
        // as UNSPECIFIED MeasureSpecs because their mode bits are zero.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        main.findViewById(R.id.btnFullScan).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityScanner.class.getName(), full.getComponent().getClassName());
        assertTrue(full.hasExtra("is_full_scan"));
        main.findViewById(R.id.btnSdScan).performClick();
        // Only the full scan puts is_full_scan; the SD-card scan's intent lacks it.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra("is_full_scan"));
        main.findViewById(R.id.btnDeviceInfo).performClick();
        assertEquals(DeviceInformationActivity.class.getName(), next(main));

        // A row with no virus shows a toast instead of opening details.
        list.getChildAt(1).performClick();
        assertEquals("Virus Not Found", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanLogDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The captured intent is replayed into a fresh activity so details sees the extras the row
        // supplied; one list entry matches the log's one-element arrays.
        ScanLogDetailsActivity detailsActivity = Robolectric.buildActivity(ScanLogDetailsActivity.class, details).setup().get();
        assertEquals(1, ((ListView) detailsActivity.findViewById(R.id.VirusListDetails)).getAdapter().getCount());
        detailsActivity.findViewById(R.id.sendVirus).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(detailsActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The body ends with the numbered detection, its name and signature, then its path on the
        // next line: for the stored log that is 1, Trojan.X, abc and /sdcard/a.apk.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" 1 . Trojan.X : abc\n/sdcard/a.apk\n\n"));
    }

    @Test
    public void deviceInformationShowsTheStoredDetails() {
        SharedPreferencesUtils.putUserName("Company");
        SharedPreferencesUtils.putUserEmail("user@company.example");
        SharedPreferencesUtils.putInstallationKey("CODE1");
        DeviceInformationActivity info = Robolectric.buildActivity(DeviceInformationActivity.class).setup().get();
        assertEquals("Company", ((TextView) info.findViewById(R.id.diname)).getText().toString());
        assertEquals("user@company.example", ((TextView) info.findViewById(R.id.txt_diemail1)).getText().toString());
        assertEquals("CODE1", ((TextView) info.findViewById(R.id.txt_di_installation_code1)).getText().toString());
    }

    /**
     * Opens the detection list with three parallel extras, one entry per file, all with the same
     * name and signature, and lays it out so check finds rows; with no files all three lists are
     * empty.
     */
    private ActivityVirusList detections(File... files) {
        ArrayList<String> paths = new ArrayList<>(), names = new ArrayList<>(), signatures = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
            names.add("Trojan.X");
            signatures.add("abc");
        }
        Intent intent = new Intent(app, ActivityVirusList.class)
                .putExtra(ActivityVirusList.VIRUS_LIST, paths)
                .putExtra(ActivityVirusList.SIGNATURE_LIST, signatures)
                .putExtra(ActivityVirusList.SIGNATURE_NAME_LIST, names);
        ActivityVirusList list = Robolectric.buildActivity(ActivityVirusList.class, intent).setup().get();
        ListView view = list.findViewById(R.id.listViewVirusList);
        view.measure(1000, 2000);
        view.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * The row index counts laid-out children, so a row past them makes getChildAt return null and
     * this throws.
     */
    private CheckBox check(ActivityVirusList list, int row) {
        return ((ListView) list.findViewById(R.id.listViewVirusList)).getChildAt(row).findViewById(R.id.checkBoxAdapterVirus);
    }

    @Test
    public void detectionsAreDeletedOnlyWhenActivatedAndChecked() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File a = ScanTest.write(dir, "a.apk", "sample-1"), b = ScanTest.write(dir, "b.apk", "sample-4");
        ActivityVirusList list = detections(a, b);
        // The int is appended to the string resource, so with two files the label reads that text
        // followed by 2.
        assertEquals(app.getString(R.string.virus_count) + 2, ((TextView) list.findViewById(R.id.textViewVirusCount)).getText().toString());
        list.findViewById(R.id.btnDeleteVirus).performClick();
        // Before the activation flag is set, delete leads to the buy screen rather than deleting.
        assertEquals(BuyNowActivity.class.getName(), next(list));

        new SharedPreferencesUtils().saveSharedPreferencesBoolean(app, SharedPreferencesUtils.PREF_ANTIVIRUS_PLIMUS, true);
        check(list, 0).setChecked(false);
        check(list, 1).setChecked(false);
        list.findViewById(R.id.btnDeleteVirus).performClick();
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        check(list, 1).setChecked(true);
        list.findViewById(R.id.btnDeleteVirus).performClick();
        // The test waits for the screen to finish before looking at the files: only the checked b
        // is removed and a stays.
        waitFor(list::isFinishing);
        assertTrue(a.exists());
        assertFalse(b.exists());

        ActivityVirusList mailed = detections(a);
        mailed.findViewById(R.id.btnmailVirus).performClick();
        Intent mail = shadowOf(mailed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" 1 . Trojan.X : abc\n" + a.getPath() + "\n\n"));
        assertEquals(View.GONE, detections().findViewById(R.id.btnDeleteVirus).getVisibility());
    }

    @Test
    public void buyNowStaysUnpaidAndLinksToActivation() {
        BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class).setup().get();
        buy.findViewById(R.id.btn_one_year).performClick();
        // The main looper is idled so any callback posted by the purchase click runs before the
        // checks; billing ends unpaid, so no subscription flag is stored and nothing starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferencesUtils().fechSharedPreferenesBoolean(app, SharedPreferencesUtils.PREF_ONE_YEAR_SUBSCRIPTION, false));
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
        buy.findViewById(R.id.txt_activation_code).performClick();
        assertEquals(ActivationRegistrationActivity.class.getName(), next(buy));
    }
}
