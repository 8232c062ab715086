/*
 * Blank-text checks: isEmpty treats null, empty or whitespace-only text as empty, and validApp
 * accepts only non-blank text without a dot, so "com.x" fails.
 */
package com.elneren.maxcloudsecurity.utils;

public class StringUtils
{
    public static boolean isEmpty(CharSequence charSequence)
     {
         return charSequence == null || charSequence.toString().trim().length() == 0;
     }

    public static boolean validApp(String applicationPackage) {
        return !(isEmpty(applicationPackage) || applicationPackage.contains("."));
    }

}
