/*
 * Persists app settings in Android SharedPreferences through two separate stores. The static
 * methods go through private helpers that fetch the App instance and use a private file named
 * after the package. Model objects such as User, RegistrationModel and the login records are kept
 * there as Gson JSON strings under fixed keys. The instance methods instead take a caller's
 * Context and use the MsAntivirusPrefs file, so values written one way are not visible through the
 * other. FLAG lives only in memory.
 */
package com.elneren.maxcloudsecurity.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.model.LoginModel;
import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.model.RegistrationModel;
import com.elneren.maxcloudsecurity.model.User;

public class SharedPreferencesUtils {

    /**
     * Kept only in memory and never written to preferences, so it starts false in each new
     * process; isFLAG and setFLAG read and write it.
     */
    public static  boolean FLAG = false;
    public static  boolean USE_GOOGLE_LICENSE = false;
    /**
     * Assigned by clear, the private helpers and the put/set methods; every getter reads through
     * the helpers, so none depends on an earlier call in this process.
     */
    private static SharedPreferences mSharedPreferences;


    /**
     * Public key names for callers. The methods here do not tie them to a store, so the same key
     * can end up in either file depending on which method a caller uses.
     */
    public static final String PREFS_CURRENT_SCAN_RUNNING = "PREFS_CURRENT_SCAN_RUNNING";
    public static final String PREF_STOLEN_CODE = "stolencode";
    public static final String SERVER_DATABASE_VERSION = "server_database_version";
    public static final String PREFS_LICENCE_CHECK = "LicenseCheck";
    public static final String PREF_LICENSE_DATE_CHECK = "licenseCheckDate";

    public static final String PREF_DATABASE_INT_LOCAL = "PREF_DATABASE_INT_LOCAL";
    public static final String PREF_DATABASE_INT_SERVER = "PREF_DATABASE_INT_SERVER";
    public static final String PREF_TOTAL_DAYS = "totalDays";

    public static final String PREF_ANTIVIRUS_MOBILE_SECURITY ="PREF_ANTIVIRUS_MOBILE_SECURITY";
    public static final String PREF_ANTIVIRUS_ARTL ="PREF_ANTIVIRUS_ARTL";
    public static final String PREF_ANTIVIRUS_PLIMUS ="PREF_ANTIVIRUS_PLIMUS";

    public static final String PREF_WELCOME_SCREEN = "welcome_screen";
    public static final String PREF_FIRST_RUN = "first_run";
    public static final String PREF_ACTIVATION_KEY = "activationKey";
    public static final String PREF_ACTIVATED = "activated";
    public static final String PREF_TRIAL_EXPIRED = "trialExpired";
    public static final String PREF_REQUEST_STATUS = "requestStatus";
    public static final String PREF_DATE_TRIAL_STRAT = "dateTrialStart";
    public static final String PREF_DATE_ACTIVATED = "dateActivated";
    public static final String PREF_DATE_EXPIRY = "dateBase";
    public static final String PREF_PRODUCT_ID = "productId";
    public static final String PREF_DEVICE_ID = "deviceId";
    public static final String PREF_OLD_REGISTRATION_KEY = "oldRegistrationKey";
    public static final String PREF_RENEW_REGISTRATION_KEY = "renewRegistrationKey";
    public static final String PREF_REGISTRATION_KEY = "registrationKey";
    public static final String PREF_REMAINING_DAYS = "remainingDays";
    public static final String PREF_REMAINING_DAYS_OFFLINE = "remainingDaysOffline";

    public static final String PREF_ONE_YEAR_SUBSCRIPTION ="PREF_ONE_YEAR_SUBSCRIPTION";
    public static final String PREF_ONE_MONTH_SUBSCRIPTION ="PREF_ONE_MONTH_SUBSCRIPTION";

    public static final String PREF_FILE_SUCCESSFUL_UPLOAD ="PREF_FILE_SUCCESSFUL_UPLOAD";
    public static final String PREF_BACKUP_COUNT ="PREF_BACKUP_COUNT";

    public static final String PREF_IS_LATEST_DATABASE_PRESENT ="PREF_IS_LATEST_DATABASE_PRESENT";
    public static final String PREF_DB_UPDATED_SUCCESSFULLY = "PREF_DB_UPDATED_SUCCESSFULLY";
    public static final String PREF_IS_DATABASE_UPDATING ="PREF_IS_DATABASE_UPDATING";
    public static final String PREF_DATABASE_VERSION ="DATABASE_VERSION";



    /**
     * File used only by the instance methods; the static helpers use the package name instead.
     */
    private static final String PREFS_NAME = "MsAntivirusPrefs";
    private static final String KEY_TERMS = "TERMS";
    /**
     * Shared by setUserLogin and setUserOrgLogin, so whichever ran last owns the value. getLogin
     * and getLoginOrg both parse that same JSON into their own types.
     */
    private static final String KEY_LOGIN = "LOGIN";
    private static final String KEY_Registration = "REGISTRATION";
    private static final String KEY_USER = "USER";
    private static final String INSTALLATION_KEY = "installation_key";
    private static final String BRANDNAME = "BRAND_NAME";
    private static final String BRANDCOLOR = "BRAND_COLOR";
    private static final String BRANDICON = "BRAND_ICON";

    private static final String SCAN_ID ="Scan_Id";
    private static final String USER_NAME ="User_Name";
    private static final String USER_EMAIL ="User_Email";
    private static final String USER_PHONE ="User_Phone";
    private static final String USER_CITY ="User_City";
    private static final String ALLOW_UNINSTALL ="Allow_UnInstall";
    private static final String UNINSTALL_PASSWORD ="Uninstall_Password";
    private static final String LOCAL_IP ="Local_Ip";



    public static final String LAT = "lat";
    public static final String LNG = "lng";


    /**
     * Removes every key from the package-named file only; entries written by the instance methods
     * under MsAntivirusPrefs survive. apply() empties the in-memory copy at once and writes to
     * disk in the background.
     */
    public static void clear() {
        Context context = App.getInstance();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * Common path for all static getters. It resolves the store from App.getInstance() on every
     * call, so App must already exist; a missing key yields defaultValue.
     */
    private static String getString(String key, String defaultValue) {
        Context context = App.getInstance();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * apply() updates memory immediately and writes to disk asynchronously, so a later getString
     * in the same process sees the value before it reaches disk. A null value removes the key.
     */
    private static void putString(String key, String value) {
        Context context = App.getInstance();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * The primitive result is boxed, so callers get the stored value or defaultValue, never null.
     */
    private static Boolean getBoolean(String key, boolean defaultValue) {
        Context context = App.getInstance();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        Context context = App.getInstance();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void saveSharedPreferences(Context context, String title,
                                      String description) {
        // Mode 0 is MODE_PRIVATE. The context must be non-null here, unlike
        // fechSharedPreferenesBoolean, which checks it.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(title, description);
        editor.apply();
    }

    /**
     * Reads MsAntivirusPrefs, so it sees values from saveSharedPreferences but not from the static
     * putters.
     */
    public String fechSharedPreferenes(Context context, String title,
                                       String defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFS_NAME, 0);
        return sharedPreferences.getString(title, defaultValue);
    }

    public void saveSharedBoolean(Context context, String title,
                                  boolean description) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(title, description);
        editor.apply();
    }

    public boolean fechSharedBoolean(Context context, String title,
                                     boolean defaultValue) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFS_NAME, 0);
        return sharedPreferences.getBoolean(title, defaultValue);
    }

    public boolean fechSharedPreferenesBoolean(Context context, String title, boolean defaultValue) {
        // A null context skips the read and returns defaultValue; for example,
        // fechSharedPreferenesBoolean(null, k, true) yields true.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(title, defaultValue);
        }
        return defaultValue;
    }

    public void saveSharedPreferencesBoolean(Context context, String title,
                                             boolean description) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(title, description);
        // commit() writes synchronously and blocks the caller until the disk write ends, unlike
        // saveSharedBoolean, which stores to the same file with apply(). Its boolean result is
        // discarded.
        editor.commit();
    }

    public static User getUser() {
        User user = null;
        try {
            Gson gson = new Gson();
            // An absent key gives a null string, which Gson turns into a null User. Malformed JSON
            // throws, is printed and also leaves null, so callers must handle null.
            user = gson.fromJson(getString(KEY_USER, null), User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static RegistrationModel getRegistration() {
        RegistrationModel user = null;
        try {
            Gson gson = new Gson();
            // Same null handling as getUser: missing or unparsable data returns null.
            user = gson.fromJson(getString(KEY_Registration, null), RegistrationModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static LoginModel getLogin() {
        LoginModel user = null;
        try {
            Gson gson = new Gson();
            // Missing or unparsable data returns null, as in getUser.
            user = gson.fromJson(getString(KEY_LOGIN, null), LoginModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static void setUser(User user) {
        Gson gson = new Gson();
        // Gson serialises the whole object. A null user becomes the text "null", which getUser
        // later reads back as null.
        String json = gson.toJson(user);
        putString(KEY_USER, json);
    }

    public static void setUserRegistration(RegistrationModel user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        putString(KEY_Registration, json);
    }

    public static void setUserLogin(LoginModel user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        putString(KEY_LOGIN, json);
    }

    /**
     * False until setAcceptedTerms(true) runs, and false again after clear().
     */
    public static boolean isAcceptedTerms() {
        return getBoolean(KEY_TERMS, false);
    }

    public static void setAcceptedTerms(boolean acceptedTerms) {
        putBoolean(KEY_TERMS, acceptedTerms);
    }

    /**
     * Makes three separate edits, each applied on its own, so a reader can see some brand fields
     * updated before others.
     */
    public static void setBrandDetails(String strBrandName, String toolbarcolor, String icon) {
        putString(BRANDNAME, strBrandName);
        putString(BRANDCOLOR, toolbarcolor);
        putString(BRANDICON, icon);

    }

    public static String getToolbarName() {
        // Null until setBrandDetails has stored a name.
        return getString(BRANDNAME, null);
    }

    public static String getToolbarColor() {
        return getString(BRANDCOLOR, null);
    }

    public static String getToolbarIcon() {
        return getString(BRANDICON, null);
    }

    public static LoginOrgModel getLoginOrg() {
        LoginOrgModel user = null;
        try {
            Gson gson = new Gson();
            // Reads the same KEY_LOGIN entry as getLogin. JSON saved from a LoginModel is parsed
            // here with LoginOrgModel's fields; names that do not match are ignored or left at
            // their defaults.
            user = gson.fromJson(getString(KEY_LOGIN, null), LoginOrgModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public static void setUserOrgLogin(LoginOrgModel user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        // Overwrites any LoginModel stored by setUserLogin.
        putString(KEY_LOGIN, json);
    }


    public static void putScanId(String token){
        putString(SCAN_ID, token);
    }

    /**
     * Returns null until putScanId has stored a value.
     */
    public static String getSacnId() {
        return getString(SCAN_ID, null);
    }

    public static void putUserName(String token){
        putString(USER_NAME, token);
    }

    public static void putUserEmail(String token){
        putString(USER_EMAIL, token);
    }

    public static void putUserPhoneNo(String token){
        putString(USER_PHONE, token);
    }

    public static void putInstallationKey(String key){
        putString(INSTALLATION_KEY, key);
    }

    public static void putUserCity(String token){
        putString(USER_CITY, token);
    }

    public static void putUnInstallStatus(String token){
        putString(ALLOW_UNINSTALL, token);
    }

    public static String getUserName() {
        return getString(USER_NAME, null);
    }

    public static String getUserEmail() {
        return getString(USER_EMAIL, null);
    }

    public static String getInstallationKey() {
        return getString(INSTALLATION_KEY, null);
    }

    public static String getUserPhone() {
        return getString(USER_PHONE, null);
    }

    public static String getUserCity() {
        return getString(USER_CITY, null);
    }

    public static String getUninstallStatus() {
        return getString(ALLOW_UNINSTALL, null);
    }

    public static void setUninstallPassword(String encryptPassword) {
        putString(UNINSTALL_PASSWORD, encryptPassword);
    }

    public static String getUninstallPassword() {
        // Returns exactly the string given to setUninstallPassword; nothing is transformed here.
        return getString(UNINSTALL_PASSWORD, null);
    }

    public static String getLocalIp() {
        // Falls back to the built-in service URL until setLocalIp stores a value. Passing null to
        // setLocalIp removes the key, so this default is returned again.
        return getString(LOCAL_IP, "https://cloud.vendor.example/Thin_client_service.asmx/");
    }

    public static void setLocalIp(String token){
        putString(LOCAL_IP, token);
    }

    public static boolean isFLAG() {
        return FLAG;
    }

    public static void setFLAG(boolean FLAG) {
        SharedPreferencesUtils.FLAG = FLAG;
    }

}
