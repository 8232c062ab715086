/*
 * Holds the static initialisation hook that the MaxTotalSecurityScanner constructor calls.
 */
package com.obvenia.mtssdk.ScannerPackage;

import android.content.Context;

public  class MyApplication {
    public static void intiliazation(Context context){
    }
}
