/*
 * Registers the device with an organization. The user enters an email, a ten-digit mobile number
 * and an installation code, and on submit the activity collects device facts, Base64-encodes each
 * one and passes them in a LoginOrgModel to login_organization. onCreate runs three independent
 * setup steps: it forces the code field to upper case, asks for READ_PHONE_STATE, and fetches the
 * Firebase instance-ID token asynchronously into a field that submit reads later. onStart sends
 * the user to the device-admin request screen whenever the admin receiver is not active, and back
 * closes the whole task.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.broadcastReceiver.AdministrativeBroadcastReceiver;
import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.DeviceUuidFactory;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.elneren.maxcloudsecurity.utils.StringUtils;

import java.util.Objects;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LoginOrganizationActivity extends BaseAppCompactActivity {


    /**
     * Request code for the READ_PHONE_STATE requests made both in onCreate and on submit.
     */
    public static final int PERMS_REQUEST_CODE = 1;
    private static final String TAG = "ActivationRegistrationActivity";
    EditText ed_org_email_id, ed_org_number, ed_installation_code_org;
    TextView localServer;
    Button btn_submit;
    EditText localServerIp;
    DevicePolicyManager devicePolicyManager;
    /**
     * token is written by the Firebase callback and can still be null when submit runs.
     */
    String IMEI_number, token;
    String android_id;
    String InstallationCode;
    /**
     * Each submitted fact is held three ways: raw text, its UTF-8 bytes in the *data fields and
     * the Base64 string in the *base fields, filled in that order on submit.
     */
    String InstallationCodebase, android_idbase2, IMEIbase, numberbase, emailbase, manufacturerbase, modelbase, osbase, rambase, releasebase, sdkbase, availablebase, totalbase, tokenbase;
    byte[] InstallationCodedata, android_iddata2, IMEIdata, numberdata, emaildata, manufacturerdata, modeldata, osdata, ramdata, releasedata, sdkdata, availabledata, totaldata, tokendata;
    /**
     * ANDROID_ID, read once in onCreate; it becomes IMEI_number once READ_PHONE_STATE is granted.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_organization);
        ed_org_email_id = findViewById(R.id.ed_org_email_id);
        ed_org_number = findViewById(R.id.ed_org_number);
        ed_installation_code_org = findViewById(R.id.ed_installation_code_org);
        localServer = findViewById(R.id.textView);
        btn_submit = findViewById(R.id.btn_submit_org);
        // Used by isAllowedAdminPermission, which onStart calls on every start.
        devicePolicyManager = (DevicePolicyManager) App.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        // Appends AllCaps to the filters the layout already set instead of replacing them, so a
        // declared length limit keeps working; typing ab12 shows AB12.
        InputFilter[] filters = ed_installation_code_org.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        ed_installation_code_org.setFilters(newFilters);


        ed_installation_code_org.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }
        });


        // Without the permission IMEI_number stays null here; the submit handler checks the
        // permission again before using it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
            }
        } else {
            // IMEI_number is filled from ANDROID_ID, not from a telephony identifier.
            IMEI_number = deviceId;
            Log.d("IMEI_number", IMEI_number);
        }

        android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Asynchronous: the token arrives some time after onCreate, and a submit before then sends
        // an empty token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure token stays null, which the submit handler turns into an
                        // empty string.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        token = Objects.requireNonNull(task.getResult()).getToken();
                    }
                });
        localServer.setOnClickListener(v -> {
            startActivityOnTop(SettingsActivity.class, false);
        });

        btn_submit.setOnClickListener(v -> {
            // Validation stops at the first bad field, which gets an error and focus, so nothing
            // is encoded or stored until all three fields pass.
            if (isValidData()) {
                // Its UUID becomes the MachineID field, separate from the ANDROID_ID value sent as
                // IMEI.
                DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getApplicationContext());
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
                    }
                    // Only requested: the user submits again once it is granted.
                    return;
                } else {
                    IMEI_number = deviceId;
                    Log.d("IMEI_number", IMEI_number);

                }
                // Already upper case because of the AllCaps filter added in onCreate.
                InstallationCode = ed_installation_code_org.getText().toString();
                InstallationCodedata = InstallationCode.getBytes(UTF_8);
                // IMEI_number is non-null here because the permission branch above either returned
                // or assigned it.
                IMEIdata = IMEI_number.getBytes(UTF_8);
                numberdata = ed_org_number.getText().toString().getBytes(UTF_8);
                emaildata = ed_org_email_id.getText().toString().getBytes(UTF_8);
                manufacturerdata = Build.MANUFACTURER.getBytes(UTF_8);
                modeldata = Build.MODEL.getBytes(UTF_8);
                osdata = ("Android").getBytes(UTF_8);
                // RAM and storage sizes are sent as text formatted by CommonUtils.formatFileSize,
                // not as raw byte counts.
                ramdata = CommonUtils.formatFileSize(CommonUtils.totalRamMemorySize()).getBytes(UTF_8);
                releasedata = String.valueOf(Build.VERSION.RELEASE).getBytes(UTF_8);
                sdkdata = String.valueOf(Build.VERSION.SDK_INT).getBytes(UTF_8);
                availabledata = CommonUtils.formatFileSize(CommonUtils.getAvailableInternalMemorySize()).getBytes(UTF_8);
                totaldata = CommonUtils.formatFileSize(CommonUtils.getTotalInternalMemorySize()).getBytes(UTF_8);
                // Empty until the instance-ID callback above has succeeded.
                tokendata = (token == null ? "" : token).getBytes(UTF_8);
                // Base64.DEFAULT wraps long output and ends every encoded string with a newline,
                // so each field carries it; for example, the bytes of "Android" encode to
                // "QW5kcm9pZA==" followed by a newline.
                InstallationCodebase = Base64.encodeToString(InstallationCodedata, Base64.DEFAULT);
                android_idbase2 = Base64.encodeToString(deviceUuidFactory.getDeviceUuid().toString().getBytes(), Base64.DEFAULT);
                IMEIbase = Base64.encodeToString(IMEIdata, Base64.DEFAULT);
                numberbase = Base64.encodeToString(numberdata, Base64.DEFAULT);
                emailbase = Base64.encodeToString(emaildata, Base64.DEFAULT);
                manufacturerbase = Base64.encodeToString(manufacturerdata, Base64.DEFAULT);
                modelbase = Base64.encodeToString(modeldata, Base64.DEFAULT);
                osbase = Base64.encodeToString(osdata, Base64.DEFAULT);
                rambase = Base64.encodeToString(ramdata, Base64.DEFAULT);
                releasebase = Base64.encodeToString(releasedata, Base64.DEFAULT);
                sdkbase = Base64.encodeToString(sdkdata, Base64.DEFAULT);
                availablebase = Base64.encodeToString(availabledata, Base64.DEFAULT);
                totalbase = Base64.encodeToString(totaldata, Base64.DEFAULT);
                tokenbase = Base64.encodeToString(tokendata, Base64.DEFAULT);


                // Every setter receives one of the Base64 strings built above, never raw text.
                LoginOrgModel loginOrgModel = new LoginOrgModel();
                loginOrgModel.setInstallation_code(InstallationCodebase);
                loginOrgModel.setMachineID(android_idbase2);
                loginOrgModel.setIMEI(IMEIbase);
                loginOrgModel.setMobilenumber(numberbase);
                loginOrgModel.setEmail_ID(emailbase);
                loginOrgModel.setManufacturer(manufacturerbase);
                loginOrgModel.setModal_name(modelbase);
                loginOrgModel.setOs(osbase);
                loginOrgModel.setRAM(rambase);
                loginOrgModel.setRelease_version(releasebase);
                loginOrgModel.setSdk_version(sdkbase);
                loginOrgModel.setAvailable_storage(availablebase);
                loginOrgModel.setTotal_storage(totalbase);
                loginOrgModel.setDevice_token(tokenbase);
                // The plain email, number and code are saved before the request is made, so they
                // stay stored whatever login_organization does; DeviceInformationActivity reads
                // the email and code from here.
                SharedPreferencesUtils.putUserEmail(ed_org_email_id.getText().toString());
                SharedPreferencesUtils.putUserPhoneNo(ed_org_number.getText().toString());
                SharedPreferencesUtils.putInstallationKey(InstallationCode);
                Log.d("iiiiiiiiiiiiiiii", "8BG1ETKVKT7V12");
                Log.d("Installation code", Base64.encodeToString("8BG1ETKVKT7V12".getBytes(), Base64.DEFAULT));
                Log.d("Android_ID", Base64.encodeToString(android_id.getBytes(), Base64.DEFAULT));
                Log.d("IMEI_number", Base64.encodeToString(IMEI_number.getBytes(), Base64.DEFAULT));
                Log.d("Manufacturer number", Base64.encodeToString("123456".getBytes(), Base64.DEFAULT));
                Log.d("Model name", Base64.encodeToString("10".getBytes(), Base64.DEFAULT));
                Log.d("Ram", String.valueOf(CommonUtils.formatFileSize(CommonUtils.totalRamMemorySize())));
                Log.d("Release version", Base64.encodeToString(SharedPreferencesUtils.getUserPhone().getBytes(), Base64.DEFAULT));
                Log.d("sdk version", String.valueOf(Build.VERSION.SDK_INT));
                Log.d("storage", CommonUtils.formatFileSize(CommonUtils.getAvailableInternalMemorySize()));
                Log.d("total_storage", CommonUtils.formatFileSize(CommonUtils.getTotalInternalMemorySize()));

                login_organization(loginOrgModel);
            }
        });


    }

    /**
     * True when AdministrativeBroadcastReceiver is an active device administrator; onStart uses it
     * to decide whether to prompt.
     */
    @Override
    protected boolean isAllowedAdminPermission() {
        return devicePolicyManager.isAdminActive(new ComponentName(App.getInstance(), AdministrativeBroadcastReceiver.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Checks run in the order email, mobile number, installation code, and the first failure marks
     * its field and returns false. The email is trimmed before checking, but the number is tested
     * only by raw length: exactly ten characters pass, while nine or eleven fail with
     * error_valid_mobile.
     */
    private boolean isValidData() {


        // requireNonNull throws if getText() returns null rather than treating it as empty.
        if (StringUtils.isEmpty(Objects.requireNonNull(ed_org_email_id.getText()).toString().trim())) {
            ed_org_email_id.setError(getString(R.string.error_email_address));
            ed_org_email_id.requestFocus();
            return false;
        } else {
            if (!CommonUtils.validateEmail(Objects.requireNonNull(ed_org_email_id.getText()).toString().trim())) {
                ed_org_email_id.setError(getString(R.string.error_invalid_email));
                ed_org_email_id.requestFocus();
                return false;
            }
        }


        if (StringUtils.isEmpty(ed_org_number.getText().toString())) {
            ed_org_number.setError(getString(R.string.error_mobile_number));
            ed_org_number.requestFocus();
            return false;

        } else if (ed_org_number.getText().toString().length() != 10) {
            ed_org_number.setError(getString(R.string.error_valid_mobile));
            ed_org_number.requestFocus();
            return false;
        }

        if (StringUtils.isEmpty(ed_installation_code_org.getText().toString())) {
            ed_installation_code_org.setError(getString(R.string.error_enter_code));
            ed_installation_code_org.requestFocus();
            return false;

        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning from the admin screen without enabling the admin shows
        // the request again.
        if (!isAllowedAdminPermission()) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(App.getInstance(), AdministrativeBroadcastReceiver.class));

            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.administrative_permission_message));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task, so back
        // leaves the app flow instead of returning to an earlier screen.
        finishAffinity();
    }


}
