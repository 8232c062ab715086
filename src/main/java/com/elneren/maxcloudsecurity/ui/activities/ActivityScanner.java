/*
 * Runs an SD-card scan, or a full device scan when the is_full_scan extra is present, and shows
 * live progress on screen and in an ongoing notification. The scanner object reports through one
 * listener: scanProgress updates the counter and views, onVirusFound appends each detection, and
 * onFinish opens ActivityVirusList and stores a ScanLog. The toolbar arrow and the stop button
 * both open a confirmation dialog. The flags resumed, isDialog, isFinished and scan_status are
 * shared between those callbacks and the dialog buttons, and they decide which side moves on to
 * the results screen.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.database.DBHelper;
import com.elneren.maxcloudsecurity.model.ScanLog;
import com.obvenia.mtssdk.ScannerPackage.MaxTotalSecurityScanner;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityScanner extends AppCompatActivity {

    TextView textViewCount, textViewFile;
    JSONArray jsonArrayVirus;
    int mincount;
    /**
     * These three lists run in parallel. Entry i of each describes the same detection, because
     * onVirusFound appends to all three together, and ActivityVirusList reads them by shared
     * index.
     */
    private ArrayList<String> virusPaths, Signaturear, SignatureNamear;
    Button btnScanStop;

    ProgressBar progressBar;
    String totalVirusCount;
    private Context mContext;
    AlertDialog.Builder alertDialog;
    /**
     * isDialog is true while the stop dialog is open, so onFinish leaves navigation to the dialog
     * buttons. isFinished records that the scan ended, so the "No" button can open the results
     * itself.
     */
    private boolean isDialog = false, isFinished = false;
    /**
     * Starts empty, becomes "progress" on the first counted file and "stop" after "Yes". Only the
     * value "stop" keeps onFinish from writing a scan log.
     */
    String scan_status = "";
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    /**
     * While false, when the stop dialog is open or after onDestroy, scanProgress ignores callbacks
     * entirely: files reported then are neither counted nor shown.
     */
    boolean resumed = true;
    boolean scanning = true;
    DBHelper dbHelper;
    String channelId = "channel-01";
    private MaxTotalSecurityScanner maxTotalSecurityScanner;

    /**
     * Counts the progress callbacks accepted while resumed, not the scanner's own count. This
     * value is stored as the ScanLog file count.
     */
    private int fileCount = 0;
    private int fileMaxCount = 0;
    /**
     * Incremented on every detection, paused or not, so it always equals the size of each
     * detection list.
     */
    private int virusCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener((v) -> {
            stopScanning();
        });
        TextView textView = findViewById(R.id.toolbar_name);
        textView.setText(getResources().getString(R.string.scanning));

        mContext = this;

        textViewCount = findViewById(R.id.textViewFileCount);
        textViewFile = findViewById(R.id.textViewFileName);
        btnScanStop = findViewById(R.id.btnStopScanning);
        progressBar = findViewById(R.id.progressBarScanning);
        jsonArrayVirus = new JSONArray();
        virusPaths = new ArrayList<>();
        Signaturear = new ArrayList<>();
        SignatureNamear = new ArrayList<>();
        maxTotalSecurityScanner = new MaxTotalSecurityScanner(this);
        dbHelper = new DBHelper(this);

        // Only the presence of the extra is checked, so any value, even false, starts a full scan.
        // If either scan method finishes the activity for lack of network, onCreate still runs to
        // the end.
        if (getIntent().hasExtra("is_full_scan")) {
            fullScan();
        } else {
            sdScan();
        }

        // On API 26 and above, notifications need a channel. It is created under channelId, the
        // same id the builder below is given. Older versions only fetch the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            String description = "This is Description";


            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        int icon = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.ic_notification_lollipop;
        }

        builder = new NotificationCompat.Builder(this, channelId);
        // An indeterminate bar (max 0, progress 0, indeterminate true) with setOngoing keeps the
        // notification in place until it is cancelled in code.
        builder.setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round))
                .setContentTitle(getString(R.string.progress_title))
                .setContentText(getString(R.string.progress_scanning))
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Tapping the notification targets this activity. SINGLE_TOP with CLEAR_TOP brings a
        // running instance to the front instead of stacking a new one, and FLAG_IMMUTABLE stops
        // other apps from changing the intent.
        Intent resultIntent = new Intent(this, ActivityScanner.class);
        resultIntent.putExtra(ActivityVirusList.VIRUS_LIST, virusPaths);
        resultIntent.putExtra(ActivityVirusList.SIGNATURE_LIST, Signaturear);
        resultIntent.putExtra(ActivityVirusList.SIGNATURE_NAME_LIST, SignatureNamear);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);

        // Id 1 is also the id the "Yes" button reposts under and the id onDestroy cancels.
        notificationManager.notify(1, builder.build());


        btnScanStop.setOnClickListener(v -> {
            stopScanning();
        });

        maxTotalSecurityScanner.setOnScanProgessListener(new MaxTotalSecurityScanner.OnScanProgessListener() {
            @Override
            public void scanProgress(String fileName, int mFileCount) {
                if (resumed) {
                    scanning = true;
                    scan_status = "progress";
                    // The counter is local to this screen. After three accepted callbacks, the
                    // text is the scanned_item string followed by "3".
                    fileCount++;
                    String filecount = getString(R.string.scanned_item) + fileCount;
                    textViewCount.setText(filecount);
                    textViewFile.setText(fileName);
                    Log.e("scan", fileName);
                    Log.e("count ", fileMaxCount + " -- " + mFileCount);
                    mincount = mFileCount;
                }
            }


            @Override
            public void onFinish() {
                // Takes a snapshot of the detection count as a string for the log below.
                totalVirusCount = String.valueOf(virusCount);

                isFinished = true;
                scanning = false;
                Log.e("virus", virusPaths.toString());
                // With the dialog open, the screen stays put. The "No" button sees isFinished and
                // navigates, and "Yes" navigates on its own.
                if (!isDialog) {
                    notificationManager.cancelAll();
                    textViewCount.setText(R.string.scanning_completed);
                    Intent intent = new Intent(mContext, ActivityVirusList.class);
                    intent.putExtra(ActivityVirusList.VIRUS_LIST, virusPaths);
                    intent.putExtra(ActivityVirusList.SIGNATURE_LIST, Signaturear);
                    intent.putExtra(ActivityVirusList.SIGNATURE_NAME_LIST, SignatureNamear);
                    startActivity(intent);
                    // finish removes the scanning screen, so back from the results does not return
                    // to a finished scan.
                    finish();
                }
                // The scan log is written here also while the stop dialog is open, unless "yes"
                // stopped the scan. The lists are stored as JSON arrays; one detection gives a
                // path value like ["/sdcard/a.apk"].
                if (!"stop".equals(scan_status)) {
                    Gson gson = new Gson();
                    String json = gson.toJson(virusPaths);
                    String snamere = gson.toJson(SignatureNamear);
                    String signature = gson.toJson(Signaturear);
                    ScanLog scanLog = new ScanLog();
                    scanLog.setFileCount(String.valueOf(fileCount));
                    if (totalVirusCount != null) {
                        scanLog.setVirusCount(totalVirusCount);
                        scanLog.setFilePath(json);
                        scanLog.setSignatureName(snamere);
                        scanLog.setSignature(signature);
                    } else {
                        scanLog.setVirusCount("0");
                        scanLog.setFilePath("0");
                        scanLog.setSignatureName("0");
                        scanLog.setSignature("0");
                    }
                    // Stored as epoch milliseconds.
                    scanLog.setScanningTime(System.currentTimeMillis());
                    dbHelper.addData(scanLog);
                }
            }

            @Override
            public void onVirusFound(String filePath, String signature, String signame) {
                // No duplicate check: a path reported twice appears twice in every list and in the
                // count.
                virusCount += 1;
                virusPaths.add(filePath);
                Signaturear.add(signature);
                SignatureNamear.add(signame);
                Log.e("virus", filePath);

            }
        });

    }

    /**
     * Pauses the on-screen updates and asks for confirmation. The scanner keeps running until
     * "Yes" calls cancelScanning. The dialog cannot be cancelled, so one of the two buttons always
     * runs.
     */
    private void stopScanning() {
        if (resumed) {
            resumed = false;
            scanning = false;
        }
        isDialog = true;

        alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(getString(R.string.stop_scan));
        alertDialog.setMessage(getString(R.string.sure_want_stop));
        alertDialog.setCancelable(false);
        // "Yes" cancels the scan, opens the results with the detections found so far, then reposts
        // notification 1 with the stopped text. Passing max 0 with indeterminate false removes its
        // bar.
        alertDialog.setPositiveButton(R.string.yes, ((dialog, which) -> {
            maxTotalSecurityScanner.cancelScanning();
            notificationManager.cancelAll();
            Intent intent = new Intent(mContext, ActivityVirusList.class);
            intent.putExtra(ActivityVirusList.VIRUS_LIST, virusPaths);
            intent.putExtra(ActivityVirusList.SIGNATURE_LIST, Signaturear);
            intent.putExtra(ActivityVirusList.SIGNATURE_NAME_LIST, SignatureNamear);
            startActivity(intent);
            finish();

            notificationManager.cancelAll();

            builder.setContentText(getString(R.string.progress_stop))
                    .setProgress(0, 0, false);
            notificationManager.notify(1, builder.build());
            // Marks the scan as stopped so that an onFinish arriving after cancellation skips the
            // scan log.
            scan_status = "stop";

        }));
        // "No" resumes counting. If the scan ended while the dialog was open, onFinish skipped
        // navigation, so it is done here with the complete lists.
        alertDialog.setNegativeButton(R.string.no, ((dialog, which) -> {
            isDialog = false;
            resumed = true;
            scanning = true;
            if (isFinished) {
                Intent intent = new Intent(mContext, ActivityVirusList.class);
                intent.putExtra(ActivityVirusList.VIRUS_LIST, virusPaths);
                intent.putExtra(ActivityVirusList.SIGNATURE_LIST, Signaturear);
                intent.putExtra(ActivityVirusList.SIGNATURE_NAME_LIST, SignatureNamear);
                startActivity(intent);
                finish();
            }
        }));
        alertDialog.show();
    }

    /**
     * The scan starts only with network connectivity. Otherwise a toast is shown and the screen
     * closes.
     */
    private void fullScan() {
        if (maxTotalSecurityScanner.checkInternetConnection()) {
            maxTotalSecurityScanner.startFullDeviceScan();
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Uses the same network check as fullScan but starts the SD-card scan. Without a connection,
     * it shows the toast and closes the screen.
     */
    private void sdScan() {
        if (maxTotalSecurityScanner.checkInternetConnection()) {
            maxTotalSecurityScanner.startSDCardDeviceScan();
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * System back skips the confirmation dialog. super finishes the activity first, and then the
     * scan is cancelled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maxTotalSecurityScanner.cancelScanning();
    }

    /**
     * Removes notification 1 and any others from this app. Clearing resumed makes late progress
     * callbacks leave the views alone.
     */
    @Override
    protected void onDestroy() {
        notificationManager.cancel(1);
        notificationManager.cancelAll();
        resumed = false;
        Log.d("aaaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaaa");
        super.onDestroy();
    }

}
