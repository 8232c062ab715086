/*
 * Public entry point of the scanning SDK. It starts a ScannerAsync full or storage scan, which
 * reports back through a Handler, and turns each message into a call on the registered
 * OnScanProgessListener. Each message carries a "finish" string and, when not finished, a
 * serialized FileData that is sent on as either a virus hit or a progress update. Both scan starts
 * check connectivity first and show only a toast when offline. A null listener drops events.
 */
package com.obvenia.mtssdk.ScannerPackage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

public class MaxTotalSecurityScanner {
    private int totalCount = 0;
    private Context mContext;
    private OnScanProgessListener onScanProgessListener;
    ScannerAsync scannerAsync;
    private List<ApplicationInfo> mListAppinfo;
    private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE};

    public MaxTotalSecurityScanner(Context mContext) {
        this.mContext = mContext;
        MyApplication.intiliazation(mContext);
    }

    public void setOnScanProgessListener(OnScanProgessListener onScanProgessListener) {
        this.onScanProgessListener = onScanProgessListener;
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * scanner, and listener callbacks run on that thread. Constructing on a thread without a
     * Looper throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String isFinish = msg.getData().getString("finish");
            // Every message must carry a "finish" string; without one, getString returns null and
            // this line throws.
            if (isFinish.equals("true")) {
                if (onScanProgessListener != null) {
                    onScanProgessListener.onFinish();
                }
            } else {

                // A non-finish message without a FileData is ignored.
                FileData fileData = (FileData) msg.getData().getSerializable("file");
                if (fileData != null) {
                    if (fileData.isVirus()) {
                        if (onScanProgessListener != null) {
                            onScanProgessListener
                                    .onVirusFound(fileData.getFilePath(), fileData.getSignature(),fileData.getSignatureName());
                        }
                    } else {
                        if (onScanProgessListener != null) {
                            onScanProgessListener.scanProgress(fileData.getFilePath(), fileData.getFileCount());
                        }

                    }
                }
            }
        }
    };

    public void startFullDeviceScan() {
        if (CommonMethodsUtil.checkInternetConnectivity(mContext)) {
            // Each start replaces scannerAsync, so cancelScanning reaches only the latest task.
            scannerAsync = new ScannerAsync(mContext, handler, ScannerAsync.FULL_SCAN);
            scannerAsync.execute(new String[0]);
        } else {
            Toast.makeText(mContext, "No network connection", Toast.LENGTH_LONG).show();
        }
    }

    public void startSDCardDeviceScan() {
        if (CommonMethodsUtil.checkInternetConnectivity(mContext)) {
            scannerAsync = new ScannerAsync(mContext, handler, ScannerAsync.MEMORY_SCAN);
            scannerAsync.execute(new String[0]);
        } else {
            Toast.makeText(mContext, "No network connection", Toast.LENGTH_LONG).show();
        }
    }

    public int getTotalFileCount(boolean full) {
        return CommonMethodsUtil.getTotalFileCount(mContext, full);
    }

    public void cancelScanning() {
        // Does nothing if no scan has been started.
        if (scannerAsync != null)
            scannerAsync.cancel(true);
    }

    /**
     * Getting required permissions from user
     * side effect activity should implement onRequestPermissionsResult.
     */
    public boolean getPermissions() {
        // Returns true only if the permission is already granted. Otherwise it asks with request
        // code 102 and returns false, and the answer arrives later in the activity's callback.
        // mContext must be an Activity at this point, or the cast throws.
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {

            ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return false;
        } else {
            return true;
        }
    }

    public boolean checkInternetConnection() {
        return CommonMethodsUtil.checkInternetConnectivity(mContext);
    }

    /**
     * Callbacks run on the handler's thread. scanProgress receives the FileData file count, and
     * onVirusFound receives the path, the signature and the signature name.
     */
    public interface OnScanProgessListener {
        void onFinish();

        void onVirusFound(String filepath, String signature, String SigantureName);

        void scanProgress(String filepath, int totalCount);
    }
}
