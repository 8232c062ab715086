/*
 * Checks CloudScanner's signature lookups: one hash is found and its name is then read from a
 * static getter, a second hash and the empty string are not found, and a batch lookup of both
 * returns only the found one.
 */
package com.obvenia.mtssdk.ScannerPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elneren.maxcloudsecurity.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CloudScannerTest extends AppTest {
    static final String CLOUD_SIG = "ac0cf2578931aa54faf7164d8e4cb611ffc0474c";
    static final String DELETED_SIG = "4c03750b1ea18c4666cc5b11deda72f39ed21060";

    @Test
    public void looksUpSignaturesInTheCloud() {
        CloudScanner cloud = new CloudScanner(app);
        assertTrue(cloud.scanForSignature(CLOUD_SIG));
        assertEquals("Riskware.AndroidOS.Hacktool", CloudScanner.getSigntureName());
        assertFalse(cloud.scanForSignature(DELETED_SIG));
        assertFalse(cloud.scanForSignature(""));
        assertEquals(Arrays.asList(CLOUD_SIG),
                cloud.retrieveMultipleItemsBatchGet(new ArrayList<>(Arrays.asList(CLOUD_SIG, DELETED_SIG))));
    }
}
