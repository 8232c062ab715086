/*
 * Entry screen that records the scanner database path and decides where to go next. onCreate
 * caches that path, and every onResume runs the routing check. On first launch it marks the latest
 * database as present, starts MergeDatabaseAsync, clears the "first" flag and opens the privacy
 * policy. Later it asks for the overlay permission if that is missing; otherwise it opens
 * MainActivity or LoginOrganizationActivity, depending on the stored organization login, and
 * finishes.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.mergeDb.MergeDatabaseAsync;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.obvenia.mtssdk.ScannerPackage.DbHelper;

public class SplashActivity extends BaseAppCompactActivity  {
    /**
     * Set in onCreate and used for the preference write on first launch.
     */
    Context mContext;
    SharedPreferencesUtils spu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = SplashActivity.this;

        initPermission();
        signatureInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing in onResume means that returning from the privacy policy or the overlay settings
        // screen runs the check again, because the splash is not finished on those paths.
        checkOverlayPermission();




    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkOverlayPermission() {

        spu = new SharedPreferencesUtils();

        // Defaults to true, so a missing key counts as first launch; once the flag is written
        // below, later resumes take the else branch.
        if (spu.fechSharedBoolean(SplashActivity.this, "first", true)) {

            spu.saveSharedPreferencesBoolean(mContext,SharedPreferencesUtils.PREF_IS_LATEST_DATABASE_PRESENT,true);
            // THREAD_POOL_EXECUTOR runs the merge alongside other AsyncTasks instead of on the
            // default serial executor.
            new MergeDatabaseAsync(SplashActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The flag is cleared as soon as the merge starts, so the next resume goes to the
            // overlay check whether or not the merge has finished.
            spu.saveSharedBoolean(SplashActivity.this, "first", false);
            startActivity(new Intent(SplashActivity.this, PrivacyPolicyActivity.class));

        } else {
            // Overlay permission is granted at runtime only from API 23 (M); older versions skip
            // straight to routing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.getApplicationContext())) {
                // We don't have permission so prompt the user

                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(CommonUtils.packageNameForIntent()));
                // The splash is not finished here, so coming back from the settings screen
                // triggers onResume and the permission is checked again.
                startActivityForResult(intent, 101);
            }else {
                // A stored organization login skips straight to MainActivity. The splash then
                // ends, so back from either screen leaves the app.
                if(SharedPreferencesUtils.getLoginOrg() != null){
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }else{
                    startActivity(new Intent(SplashActivity.this, LoginOrganizationActivity.class));
                }
                finish();
            }
        }
    }

    /**
     * Opens the scanner database through DbHelper to learn its file path and stores it under
     * "dBPATH" in the default shared preferences. Any failure is printed and skipped, and finally
     * closes the helper if one was obtained.
     */
    public void signatureInit() {
        DbHelper helper = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();
        try {
            helper = DbHelper.getDBAdapterInstance(SplashActivity.this);
            String path = helper.readOpen().getPath();
            editor.putString("dBPATH", path);
            editor.apply();
            Log.e("####AppMain", "" + path);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null)
                helper.close();
        }

    }
}
