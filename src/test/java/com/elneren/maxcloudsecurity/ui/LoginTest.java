/*
 * Drives the login, registration, activation and settings screens with filled fields and clicks.
 * Posted forms are read back through AppTest's received, and toasts through ShadowToast. The
 * organisation registration posts its fields Base64 encoded, so decode turns them back into text
 * for comparison. type, error and nextActivity keep each step to one line.
 */
package com.elneren.maxcloudsecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.EditText;

import com.elneren.maxcloudsecurity.AppTest;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.ui.activities.ActivationRegistrationActivity;
import com.elneren.maxcloudsecurity.ui.activities.LoginOrganizationActivity;
import com.elneren.maxcloudsecurity.ui.activities.MainActivity;
import com.elneren.maxcloudsecurity.ui.activities.RegistrationActivity;
import com.elneren.maxcloudsecurity.ui.activities.SettingsActivity;
import com.elneren.maxcloudsecurity.ui.activities.UserLoginActivity;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LoginTest extends AppTest {

    /**
     * Grants READ_PHONE_STATE and fixes the Android id and the telephony device id. Without the
     * permission, submits only ask for it, as the denial test shows.
     */
    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error text, or null when none is set.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Form values arrive Base64 encoded, and this reads them back as UTF-8 text.
     */
    static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Gives the class name of the next started activity, or its action when the intent names no
     * component, as with the device admin request. Gives null when nothing started. Each call
     * takes that intent off the shadow's queue.
     */
    private String nextActivity(Activity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void organisationLoginSendsTheDeviceAndIsRefused() throws Exception {
        LoginOrganizationActivity activity = Robolectric.buildActivity(LoginOrganizationActivity.class).setup().get();
        // Opening the screen first asks to add the device admin.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextActivity(activity));
        waitFor(() -> true);
        type(activity, R.id.ed_org_email_id, "admin@company.example");
        type(activity, R.id.ed_org_number, "9876543210");
        type(activity, R.id.ed_installation_code_org, "abcd1234");
        activity.findViewById(R.id.btn_submit_org).performClick();
        Map<String, String> form = received("Mobile_Device_registration_orgnaisation", 1).get(0);
        // The installation code is upper-cased before sending, so "abcd1234" goes out as
        // "ABCD1234".
        assertEquals("ABCD1234", decode(form.get("Installationkey")));
        assertEquals("admin@company.example", decode(form.get("Email_ID")));
        assertEquals("9876543210", decode(form.get("Mobilenumber")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal shows the common API error, no screen starts and no organisation login is
        // saved.
        assertEquals(app.getString(R.string.error_common_api), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(activity));
        assertNull(SharedPreferencesUtils.getLoginOrg());
        // R.id.textView opens SettingsActivity, where the server URL is entered.
        activity.findViewById(R.id.textView).performClick();
        assertEquals(SettingsActivity.class.getName(), nextActivity(activity));
    }

    /**
     * Fills and submits the organisation login and the activation as soon as they show, before
     * the main looper has run anything that they posted.
     */
    private void submitBothAtOnce() {
        SharedPreferencesUtils.putUserEmail("user@company.example");
        // Stops at resume, leaving out the postCreate and visible steps that setup adds.
        LoginOrganizationActivity organisation = Robolectric.buildActivity(LoginOrganizationActivity.class).create().start().resume().get();
        type(organisation, R.id.ed_org_email_id, "admin@company.example");
        type(organisation, R.id.ed_org_number, "9876543210");
        type(organisation, R.id.ed_installation_code_org, "abcd1234");
        organisation.findViewById(R.id.btn_submit_org).performClick();
        // Built right after the first submit, with no waitFor in between.
        ActivationRegistrationActivity activation = Robolectric.buildActivity(ActivationRegistrationActivity.class).create().start().resume().get();
        type(activation, R.id.edit_number, "9876543210");
        type(activation, R.id.installation_code, "code1");
        activation.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void aSubmitBeforeThePushTokenArrivesSendsAnEmptyToken() throws Exception {
        submitBothAtOnce();
        for (Map<String, String> form : received("Mobile_Device_registration_orgnaisation", 2)) {
            // No push token has been stored yet, so each form's Device_token decodes to an empty
            // string.
            assertEquals("", decode(form.get("Device_token")));
        }
    }

    @Test
    public void aSubmitWithoutThePhonePermissionOnlyAsksForIt() throws Exception {
        // Revokes the permission granted in grant. The submits must then only ask for it and post
        // no form.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        submitBothAtOnce();
        waitFor(() -> true);
        assertTrue(received("Mobile_Device_registration_orgnaisation", 0).isEmpty());
    }

    @Test
    public void organisationLoginChecksEachField() {
        LoginOrganizationActivity activity = Robolectric.buildActivity(LoginOrganizationActivity.class).setup().get();
        // Each case adds one valid field to the one before, so the check fails one field later.
        // For example, case 3 has a valid email and "123", giving error_valid_mobile on the number
        // field. cases, fields and messages line up by index.
        String[][] cases = {{"", "", ""}, {"not-an-email", "", ""}, {"a@b.example", "", ""}, {"a@b.example", "123", ""}, {"a@b.example", "1234567890", ""}};
        int[] fields = {R.id.ed_org_email_id, R.id.ed_org_email_id, R.id.ed_org_number, R.id.ed_org_number, R.id.ed_installation_code_org};
        int[] messages = {R.string.error_email_address, R.string.error_invalid_email, R.string.error_mobile_number, R.string.error_valid_mobile, R.string.error_enter_code};
        for (int i = 0; i < cases.length; i++) {
            type(activity, R.id.ed_org_email_id, cases[i][0]);
            type(activity, R.id.ed_org_number, cases[i][1]);
            type(activity, R.id.ed_installation_code_org, cases[i][2]);
            activity.findViewById(R.id.btn_submit_org).performClick();
            // String.valueOf turns a missing error into "null", so a missing message fails with a
            // readable mismatch.
            assertEquals(app.getString(messages[i]), String.valueOf(error(activity, fields[i])));
        }
    }

    @Test
    public void settingsPointTheServiceAtTheLocalServer() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.submitButton).performClick();
        // An empty URL gets a literal message, not a string resource.
        assertEquals("Please enter url", String.valueOf(error(settings, R.id.ip)));
        type(settings, R.id.ip, "https://cloud.service.example/local");
        settings.findViewById(R.id.submitButton).performClick();
        assertEquals(LoginOrganizationActivity.class.getName(), nextActivity(settings));
        // The stored base URL is the entered one with /Thin_client_service.asmx/ appended.
        assertEquals("https://cloud.service.example/local/Thin_client_service.asmx/", SharedPreferencesUtils.getLocalIp());
        boolean[] answered = new boolean[1];
        // An API call made after saving must go to the new base. Its recorded _path is the URL
        // path plus the method name, Check_login_details.
        com.elneren.maxcloudsecurity.App.getAPIHelper().loginUser(new com.elneren.maxcloudsecurity.model.LoginModel(),
                new com.elneren.maxcloudsecurity.api.BaseAPIHelper.OnRequestComplete<com.elneren.maxcloudsecurity.model.LoginModel>() {
                    public void onSuccess(com.elneren.maxcloudsecurity.model.LoginModel response) {
                        answered[0] = true;
                    }

                    public void onFailure(String message, int code) {
                        answered[0] = true;
                    }
                });
        waitFor(() -> answered[0]);
        assertEquals("/local/Thin_client_service.asmx/Check_login_details", received("Check_login_details", 1).get(0).get("_path"));
    }

    @Test
    public void registrationThenAccountLoginAndForgottenPassword() throws Exception {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.ed_name, "Company");
        type(registration, R.id.ed_mail, "user@company.example");
        type(registration, R.id.ed_pass, "secret");
        type(registration, R.id.ed_confirm_pass, "other");
        registration.findViewById(R.id.btn_submit).performClick();
        // A mismatched confirmation stops at a toast before any request.
        assertEquals(app.getString(R.string.pass_not_match), ShadowToast.getTextOfLatestToast());
        type(registration, R.id.ed_confirm_pass, "secret");
        registration.findViewById(R.id.btn_submit).performClick();
        // A successful registration finishes the screen and saves the name.
        waitFor(registration::isFinishing);
        assertEquals("Company", SharedPreferencesUtils.getUserName());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.ed_mail, "user@company.example");
        login.findViewById(R.id.btn_login).performClick();
        // An empty password is flagged on the field without a request.
        assertEquals(app.getString(R.string.error_pass), String.valueOf(error(login, R.id.ed_pass)));
        type(login, R.id.ed_pass, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is refused with the common API error toast, and the screen stays
        // open.
        waitFor(() -> app.getString(R.string.error_common_api).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.ed_pass, "secret");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(login));
        // The saved login keeps the email as its username.
        assertEquals("user@company.example", SharedPreferencesUtils.getLogin().getUsername());

        // Forgot password with the registered email reports check_email. With an unknown one it
        // reports something_went_wrong.
        login.findViewById(R.id.txt_forgot_pass).performClick();
        waitFor(() -> app.getString(R.string.check_email).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.ed_mail, "nobody@company.example");
        login.findViewById(R.id.txt_forgot_pass).performClick();
        waitFor(() -> app.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.ll_SignUp).performClick();
        assertEquals(RegistrationActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void activationWithACodeIsRefused() throws Exception {
        SharedPreferencesUtils.putUserEmail("user@company.example");
        ActivationRegistrationActivity activity = Robolectric.buildActivity(ActivationRegistrationActivity.class).setup().get();
        waitFor(() -> true);
        type(activity, R.id.edit_number, "9876543210");
        type(activity, R.id.installation_code, "code1");
        activity.findViewById(R.id.submitButton).performClick();
        // Here too the code goes out upper-cased, so "code1" becomes "CODE1".
        assertEquals("CODE1", decode(received("Mobile_Device_registration_orgnaisation", 1).get(0).get("Installationkey")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal leaves PREF_ANTIVIRUS_PLIMUS false and saves no user.
        assertFalse(new SharedPreferencesUtils().fechSharedPreferenesBoolean(app, SharedPreferencesUtils.PREF_ANTIVIRUS_PLIMUS, false));
        assertNull(SharedPreferencesUtils.getUser());
    }
}
