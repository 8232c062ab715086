/*
 * Static helpers for the scanner: a zip header check, copying classes.dex out of an archive so it
 * can be signed, network and storage probes, a count of top-level files, and an append-only text
 * log under external storage. EXTERNAL_SD_CARD_PATH is shared mutable state:
 * getExternalSDCardNames grows it and getExternalSDCardPathName walks it. generateNoteOnSD filters
 * level-1 messages by iLoggingLevel.
 */
package com.obvenia.mtssdk.ScannerPackage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class CommonMethodsUtil {
    /**
     * Candidate mount names tried under /mnt/ and /storage/. getExternalSDCardNames appends new
     * /storage entries to it, and a name already present is not appended again.
     */
    private static String[] EXTERNAL_SD_CARD_PATH = {"MicroSD", "external_SD", "sdcard1", "ext_card", "external_sd",
            "ext_sd", "external", "extSdCard", "externalSdCard"};
    /**
     * Not assigned anywhere in this class, so it keeps its default of 0 and generateNoteOnSD drops
     * every level-1 message.
     */
    private static int iLoggingLevel;

    public static final String MTS_PATH = "/MaxCloudSecurity";
    /**
     * Evaluated once, when the class loads.
     */
    public static final String MTS_HOME_PATH = Environment.getExternalStorageDirectory() + MTS_PATH;
    public static final String MTS_LOG_PATH = MTS_HOME_PATH + "/Maxcloudsecuritylog.txt";
    public static final String packageName = "com.elneren.maxcloudsecurity";
    /**
     * Rejects only the path /system/app itself (case-insensitive); every other entry is accepted.
     */
    static FileFilter systemAppFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.getAbsolutePath().equalsIgnoreCase("/system/app")) {
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Returns the suffix from the last dot, dot included: "a/b.apk" gives ".apk". With no dot, or
     * a dot only at index 0, it returns "", so ".profile" gives "". A dot in a directory name
     * counts too: "dir.v2/file" gives ".v2/file".
     */
    public static String getExtension(String uri) {

        String extension = null;

        if (uri.lastIndexOf(".") > 0) {
            extension = uri.substring(uri.lastIndexOf("."));
        } else {
            extension = "";
        }
        return extension;
    }

    /**
     * Only the first four bytes are compared. A file shorter than four bytes, or one that cannot
     * be read, makes readInt throw, so the method returns false; the file is closed either way.
     */
    public static boolean isValidzip(String zipPath) {
        try {
            // "PK\3\4" local file header read as a big-endian int
            final int ZIP_HEADER_CHECK = 0x504B0304;
            long zipHeaderCheck;
            try (RandomAccessFile zipFile = new RandomAccessFile(zipPath, "r")) {
                zipHeaderCheck = zipFile.readInt();
            }
            if (zipHeaderCheck == ZIP_HEADER_CHECK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the shared helper if needed, opens it for reading to learn the file path, then
     * closes it. Returns null if any step throws.
     */
    public static String getDBPath(Context con) {

        DbHelper dbHelper = null;
        try {

            DbHelper.initDB(con);
            dbHelper = DbHelper.getDBAdapterInstance(con);
            String path = dbHelper.readOpen().getPath();
            Log.e("####AppMain", path + "");
            return path;
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (dbHelper != null) {
                // Matches the readOpen above so that the shared open count returns to its earlier
                // value.
                dbHelper.close();
            }

        }
        return null;
    }

    /**
     * For a zip, the classes.dex entry is copied to a scratch file and that copy is signed. Any
     * other file is signed as it stands. Returns "" if the zip has no classes.dex or an I/O error
     * occurs. The zip and the scratch file are closed, and the scratch file deleted, in every case.
     */
    public static String GetApkDex(String source, Signature lsig) {
        String dexsig = "";
        if(isValidzip(source)) {
            // 64 KiB copy buffer.
            byte[] buffer = new byte[65536];
            // Fixed scratch path, deleted before the copy and again in finally, so each call
            // starts with no earlier copy present.
            File file = new File("/data/data/com.elneren.maxcloudsecurity/_clb.dex");
            file.delete();
            try (ZipFile zipfile = new ZipFile(source);
                 FileOutputStream fos = new FileOutputStream(file)) {
                ZipEntry zipentry = zipfile.getEntry("classes.dex");
                if (zipentry != null) {
                    InputStream in = zipfile.getInputStream(zipentry);

                    if (in != null) {
                        int len = 0;
                        // Copies until read returns 0 or -1, which marks the end of the stream.
                        while (0 < (len = in.read(buffer))) {
                            fos.write(buffer, 0, len);
                        }
                        in.close();
                        // Closed here so every byte is on disk before GetDexSig reads the file.
                        // The try-with-resources close that follows does nothing on a
                        // FileOutputStream that is already closed.
                        fos.close();

                        dexsig = lsig.GetDexSig(file.getPath());
                        Log.e("dexx", dexsig);

                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                file.delete();
            }

        }
        else {
            // Any input that isValidzip rejects, including an unreadable path, is passed straight
            // to GetDexSig.
            dexsig = lsig.GetDexSig(source);
        }
        return dexsig;
    }

    /**
     * True only when there is an active network that is connected or connecting; a missing
     * ConnectivityManager counts as offline.
     */
    public static boolean checkInternetConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null)
            networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }



    /**
     * For each candidate name it tries /mnt/<name> first, then /storage/<name> unless the name
     * contains "emulated". It returns the first existing directory, or "" if there is none. For
     * example, if /mnt/sdcard1 is absent but /storage/sdcard1 exists, it returns
     * "/storage/sdcard1". Calling getExternalSDCardNames may add to the candidate list.
     */
    public static String getExternalSDCardPathName(Context context) {

        for (String sdCardName : getExternalSDCardNames()) {
            File sdCardPath = new File("/mnt/", sdCardName);
            if (sdCardPath.isDirectory()) {
                return sdCardPath.getAbsolutePath();
            } else if (!sdCardName.contains("emulated")) {
                sdCardPath = new File("/storage/", sdCardName);
                if (sdCardPath.isDirectory()) {
                    return sdCardPath.getAbsolutePath();
                }
            }
        }
        return "";
    }

    public static String[] getExternalSDCardNames() {
        File dir = new File("/storage/");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String fileName = file.getName();

                    // Skips names already listed and the internal-storage names. "Private",
                    // "emulated" and "sdcard0" are matched ignoring case, while "UsbDrive" is a
                    // case-sensitive substring. A volume such as /storage/ABCD-1234 would be
                    // appended.
                    if (!Arrays.asList(EXTERNAL_SD_CARD_PATH).contains(fileName)
                            && !fileName.equalsIgnoreCase("Private")
                            && !fileName.equalsIgnoreCase("emulated")
                            && !fileName.equalsIgnoreCase("sdcard0")
                            && !fileName.contains("UsbDrive")) {
                        EXTERNAL_SD_CARD_PATH = append(EXTERNAL_SD_CARD_PATH, fileName);
                    }
                }
            }
        }
        return EXTERNAL_SD_CARD_PATH;
    }

    /**
     * Returns a new array that is one element longer, with element at the end; the input array is
     * left unchanged.
     */
    private static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }
    /**
     * Estimates scan size as the installed-app count plus the top-level entry counts of chosen
     * directories, without recursing into them. Full mode adds external storage, the system root
     * minus /system/app, data, download cache and the SD card; otherwise it adds only external
     * storage and the SD card. A directory that cannot be listed adds 0. For example, 120 apps, 30
     * external entries and 5 SD entries in partial mode give 155.
     */
    public static int getTotalFileCount(Context context,boolean isfull) {

        int totalApp = 0;
        int totalExternalData = 0;
        int totalCache = 0;
        int totalSD = 0;
        int totalsystemApp = 0;
        int totalData = 0;
        int total = 0;

        List<ApplicationInfo> mListAppinfo = new ArrayList<ApplicationInfo>();
        PackageManager localPackageManager = context.getPackageManager();
        try {
            // On failure the empty list stays, so apps count as 0.
            mListAppinfo = localPackageManager.getInstalledApplications(0);
        } catch (Exception e) {

        }
        if(mListAppinfo !=null && mListAppinfo.size() >0){
            totalApp = mListAppinfo.size();
        }

        if(Environment.getExternalStorageDirectory().listFiles()!= null)
            totalExternalData =Environment.getExternalStorageDirectory().listFiles().length;


        if(Environment.getRootDirectory().listFiles()!= null)
            totalsystemApp =Environment.getRootDirectory().listFiles(systemAppFilter).length;

        if(Environment.getDataDirectory().listFiles()!= null)
            totalData =Environment.getDataDirectory().listFiles().length;

        if(Environment.getDownloadCacheDirectory().listFiles()!= null)
            totalCache =Environment.getDownloadCacheDirectory().listFiles().length;

        // SD card probe order is /mnt/extsd, then /storage/extSdCard, then
        // getExternalSDCardPathName's result; the first listable directory wins. When that result
        // is "", new File("") is not a directory, so the count stays 0.
        File fmountSD = new File("/mnt/extsd");
        if(fmountSD.isDirectory() && fmountSD.listFiles()!= null){
            totalSD =fmountSD.listFiles().length;
        }else {
            fmountSD = new File("/storage/extSdCard");
            if (fmountSD.isDirectory() && fmountSD.listFiles()!= null) {
                totalSD = fmountSD.listFiles().length;
            } else {
                fmountSD = new File(CommonMethodsUtil.getExternalSDCardPathName(context));
                if(fmountSD.isDirectory() && fmountSD.listFiles()!= null){
                    totalSD = fmountSD.listFiles().length;
                }

            }
        }
        if(isfull==true) {

           total = totalExternalData + totalsystemApp + totalData + totalCache + totalSD;
            Log.e("Total File", "Full " + total);
        }
        else {

            total  = totalExternalData  + totalSD;
            Log.e("Total File", "SD card " + total);
        }
        // The app count is added in both modes.
        return total+totalApp;


    }
    /**
     * Appends a timestamped entry to MTS_LOG_PATH, creating the file if it is missing. Level 1 is
     * dropped while iLoggingLevel is 0, and every other level is written. If the directory does
     * not exist, both the create and the write fail and only stack traces are printed.
     */
    public static void generateNoteOnSD(String sendle, String sbody,int iLevel) {

        if((iLevel == 1) && (iLoggingLevel == 0)) return;
        File lLogfile = new File(MTS_LOG_PATH);
        if (!lLogfile.exists()) {
            try {
                lLogfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            String timeStamp = new SimpleDateFormat("dd MMM yyyy hh:mm:ss").format(new Date());
            BufferedWriter buf = new BufferedWriter(new FileWriter(lLogfile, true));
            buf.append(timeStamp+"\t\t"+sendle + "\t\t" + sbody + "\n");
            // The appended text already ends with \n, so newLine leaves a blank line between
            // entries.
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
