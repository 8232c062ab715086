package com.obvenia.mtssdk.ScannerPackage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the installed apps' APKs, then the files under the storage roots of the scan, and reports
 * each file and the end of the scan to the handler.
 */
public class ScannerAsync extends AsyncTask<String, Void, Void> {
    public static final int FULL_SCAN = 1;
    public static final int MEMORY_SCAN = 2;

    private final Context context;
    private final Handler handler;
    private final int scanType;
    private final Signature signature = new Signature();
    private final CloudScanner cloudScanner;
    private int fileCount = 0;

    public ScannerAsync(Context context, Handler handler, int scanType) {
        this.context = context;
        this.handler = handler;
        this.scanType = scanType;
        this.cloudScanner = new CloudScanner(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (isCancelled()) return null;
            if (app.sourceDir != null) scanFile(new File(app.sourceDir));
        }
        for (File root : roots()) {
            walk(root);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        send("true", null);
    }

    @Override
    protected void onCancelled() {
        send("true", null);
    }

    /**
     * The roots that CommonMethodsUtil.getTotalFileCount counts for this kind of scan.
     */
    private List<File> roots() {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        for (String sd : new String[]{"/mnt/extsd", "/storage/extSdCard", CommonMethodsUtil.getExternalSDCardPathName(context)}) {
            if (!sd.isEmpty() && new File(sd).isDirectory()) {
                roots.add(new File(sd));
                break;
            }
        }
        if (scanType == FULL_SCAN) {
            File[] system = Environment.getRootDirectory().listFiles(CommonMethodsUtil.systemAppFilter);
            if (system != null) {
                for (File file : system) roots.add(file);
            }
            roots.add(Environment.getDataDirectory());
            roots.add(Environment.getDownloadCacheDirectory());
        }
        return roots;
    }

    private void walk(File file) {
        if (isCancelled() || Files.isSymbolicLink(file.toPath())) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) walk(child);
        } else if (file.canRead()) {
            scanFile(file);
        }
    }

    private void scanFile(File file) {
        String path = file.getAbsolutePath();
        String sig = CommonMethodsUtil.GetApkDex(path, signature);
        FileData fileData = new FileData(path, ++fileCount);
        if (!sig.isEmpty()) {
            String name = localSignatureName(sig);
            if (name == null && cloudScanner.scanForSignature(sig)) {
                name = CloudScanner.getSigntureName();
            }
            if (name != null) fileData.setDetection(sig, name);
        }
        send("false", fileData);
    }

    /**
     * The name of the signature in the local signature database, or null when it isn't there.
     */
    private String localSignatureName(String sig) {
        DbHelper dbHelper = DbHelper.getDBAdapterInstance(context);
        SQLiteDatabase db = dbHelper.readOpen();
        try (Cursor cursor = db.rawQuery("select name from virusTable where signature=?", new String[]{sig})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            dbHelper.close();
        }
    }

    private void send(String finish, FileData fileData) {
        Bundle bundle = new Bundle();
        bundle.putString("finish", finish);
        if (fileData != null) bundle.putSerializable("file", fileData);
        Message message = handler.obtainMessage();
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
