/*
 * Checks that CommonMethodsUtil.GetApkDex derives an APK's signature from its classes.dex entry: a
 * zip holding only that entry gives a fixed hash string, and a path with no file gives the empty
 * string instead of throwing.
 */
package com.obvenia.mtssdk.ScannerPackage;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SignatureTest extends com.elneren.maxcloudsecurity.AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anApkIsSignedByItsClassesDexAndAnUnreadableFileByNothing() throws Exception {
        // GetApkDex copies the dex to the app's data folder, a fixed path on the device.
        new File("/data/data/com.elneren.maxcloudsecurity").mkdirs();
        // The APK is a bare zip written by the test, with classes.dex as its only entry.
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("sample-4".getBytes());
        }
        assertEquals("ac0cf2578931aa54faf7164d8e4cb611ffc0474c", CommonMethodsUtil.GetApkDex(apk.getPath(), new Signature()));
        assertEquals("", CommonMethodsUtil.GetApkDex(new File(folder.getRoot(), "missing").getPath(), new Signature()));
    }
}
