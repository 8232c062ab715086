/*
 * Collects an email, a mobile number and an installation code together with hardware, OS, storage
 * and token details, Base64-encodes each value into a User and hands it to validateKey when the
 * submit button is pressed. onCreate wires the views, requests READ_PHONE_STATE if it is missing
 * and starts an asynchronous fetch of the Firebase instance-ID token. The submit handler reads
 * that token and the IMEI from shared fields, so it sends whatever they hold at click time.
 * onStart asks for device-admin rights whenever they are inactive, and onDestroy stops the Volley
 * queue built in onCreate.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.broadcastReceiver.AdministrativeBroadcastReceiver;
import com.elneren.maxcloudsecurity.model.User;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.DeviceUuidFactory;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.elneren.maxcloudsecurity.utils.StringUtils;

import java.nio.charset.StandardCharsets;

public class ActivationRegistrationActivity extends BaseAppCompactActivity {
    private static final String TAG = "ActivationRegistrationActivity";

    EditText name, email, number, installation_code;
    Button submit;
    /**
     * token is written only by the instance-ID callback, and IMEI_number only once
     * READ_PHONE_STATE is granted; both may still be null when other code reads them.
     */
    String token, IMEI_number, android_id, InstallationCode, InstallationCodebase, android_idbase2;
    /**
     * One Base64 string per value sent. Each is overwritten on every submit from the matching byte
     * array below.
     */
    String IMEIbase, numberbase, emailbase, manufacturerbase, modelbase, osbase, rambase, releasebase, sdkbase, availablebase, totalbase, tokenbase;
    byte[] InstallationCodedata, IMEIdata, numberdata, emaildata, manufacturerdata, modeldata, osdata, ramdata, releasedata, sdkdata, availabledata, totaldata, tokendata;

    DevicePolicyManager devicePolicyManager;
    RequestQueue requestQueue;
    TelephonyManager tm;
    /**
     * The same request code is used by the onCreate request and the submit-time request.
     */
    public final static int PERMS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_activation_registration);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The navigation arrow goes through onBackPressed, so both back paths behave the same.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        TextView tvToolbar = findViewById(R.id.toolbar_name);
        tvToolbar.setText(getResources().getString(R.string.register_now));
        name = findViewById(R.id.edit_name);
        email = findViewById(R.id.edt_email_id);
        number = findViewById(R.id.edit_number);
        installation_code = findViewById(R.id.installation_code);
        // The email comes from preferences and the field is locked, so isValidData rejects
        // submission if no valid email was stored earlier.
        email.setText(SharedPreferencesUtils.getUserEmail());
        email.setEnabled(false);
        submit = findViewById(R.id.submitButton);
        // The policy manager is taken from the App instance rather than from this activity;
        // isAllowedAdminPermission relies on it being set here before onStart runs.
        devicePolicyManager = (DevicePolicyManager) App.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        requestQueue = Volley.newRequestQueue(this);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The layout's existing filters, such as a length limit, are kept, and AllCaps is appended
        // after them. For example, one existing filter gives a new array of length 2 with AllCaps
        // at index 1. Calling setFilters with only AllCaps would drop the others.
        InputFilter[] editFilters = installation_code.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        installation_code.setFilters(newFilters);

        installation_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // If the permission is already held, the IMEI is read at once; otherwise only the request
        // is made here, and the IMEI is read again on submit.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
            }

        } else {
            IMEI_number = tm.getDeviceId();
            Log.d("IMEI Number", IMEI_number);
        }

        // android_id is only logged below; the machine ID sent to the server comes from
        // DeviceUuidFactory instead.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The listener runs after the task completes, not inside this call. On failure token stays
        // null and the submit path sends an empty string in its place.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                token = task.getResult().getToken();
            }
        });
        // This logs whatever token holds at this moment, which can still be null because the
        // callback above is asynchronous.
        Log.d("token", String.valueOf(token));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission it is only requested and this click ends; the user
                // submits again once it is granted.
                if (isValidData()) {
                    // The permission is checked again on each click because it may have been
                    // denied or revoked since onCreate.
                    if (ContextCompat.checkSelfPermission(ActivationRegistrationActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivationRegistrationActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {
                            ActivityCompat.requestPermissions(ActivationRegistrationActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
                        } else {
                            ActivityCompat.requestPermissions(ActivationRegistrationActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
                        }
                        return;
                    }

                    else {

                        // Reading again here picks up a permission granted after onCreate ran.
                        IMEI_number = tm.getDeviceId();
                        Log.d("IMEI_number", IMEI_number);
                    }
                    // The code is taken untrimmed; AllCaps has already upper-cased typed letters.
                    InstallationCode = installation_code.getText().toString();
                    // A new factory is built per click; its UUID is read twice, once for the log
                    // and once for the machine ID.
                    final DeviceUuidFactory df = new DeviceUuidFactory(getApplicationContext());
                    Log.d(getClass().getSimpleName(), df.getDeviceUuid().toString());
                    InstallationCodedata = InstallationCode.getBytes(StandardCharsets.UTF_8);
                    // IMEI_number is assigned here, as READ_PHONE_STATE is granted.
                    IMEIdata = IMEI_number.getBytes(StandardCharsets.UTF_8);
                    numberdata = number.getText().toString().getBytes(StandardCharsets.UTF_8);
                    emaildata = email.getText().toString().getBytes(StandardCharsets.UTF_8);
                    manufacturerdata = Build.MANUFACTURER.getBytes(StandardCharsets.UTF_8);
                    modeldata = Build.MODEL.getBytes(StandardCharsets.UTF_8);
                    osdata = "Android".getBytes(StandardCharsets.UTF_8);
                    // RAM and both storage figures are formatted to human-readable strings by
                    // CommonUtils before encoding, so the server receives formatted text rather
                    // than raw byte counts.
                    ramdata = CommonUtils.formatFileSize(CommonUtils.totalRamMemorySize()).getBytes(StandardCharsets.UTF_8);
                    releasedata = String.valueOf(Build.VERSION.RELEASE).getBytes(StandardCharsets.UTF_8);
                    sdkdata = String.valueOf(Build.VERSION.SDK_INT).getBytes(StandardCharsets.UTF_8);
                    availabledata = CommonUtils.formatFileSize(CommonUtils.getAvailableInternalMemorySize()).getBytes(StandardCharsets.UTF_8);
                    totaldata = CommonUtils.formatFileSize(CommonUtils.getTotalInternalMemorySize()).getBytes(StandardCharsets.UTF_8);
                    // The token stays null until the instance-ID callback in onCreate succeeds;
                    // an empty token is sent until then.
                    tokendata = (token == null ? "" : token).getBytes(StandardCharsets.UTF_8);

                    // All values are sent to the server Base64-encoded
                    InstallationCodebase = Base64.encodeToString(InstallationCodedata, Base64.DEFAULT);
                    // getBytes() with no argument uses the platform default charset, which is
                    // UTF-8 on Android, so this matches the other UTF-8 encodings.
                    android_idbase2 = Base64.encodeToString(df.getDeviceUuid().toString().getBytes(), Base64.DEFAULT);
                    IMEIbase = Base64.encodeToString(IMEIdata, Base64.DEFAULT);
                    numberbase = Base64.encodeToString(numberdata, Base64.DEFAULT);
                    emailbase = Base64.encodeToString(emaildata, Base64.DEFAULT);
                    manufacturerbase = Base64.encodeToString(manufacturerdata, Base64.DEFAULT);
                    modelbase = Base64.encodeToString(modeldata, Base64.DEFAULT);
                    // Base64.DEFAULT wraps lines and ends the output with a newline. For example,
                    // "Android" becomes "QW5kcm9pZA==" followed by "\n", and every field set on
                    // the User carries that trailing newline.
                    osbase = Base64.encodeToString(osdata, Base64.DEFAULT);
                    rambase = Base64.encodeToString(ramdata, Base64.DEFAULT);
                    releasebase = Base64.encodeToString(releasedata, Base64.DEFAULT);
                    sdkbase = Base64.encodeToString(sdkdata, Base64.DEFAULT);
                    availablebase = Base64.encodeToString(availabledata, Base64.DEFAULT);
                    totalbase = Base64.encodeToString(totaldata, Base64.DEFAULT);
                    tokenbase = Base64.encodeToString(tokendata, Base64.DEFAULT);

                    // The User holds only the encoded strings; none of the raw values are set on
                    // it.
                    User user = new User();
                    user.setVoucherkey(InstallationCodebase);
                    user.setMachineID(android_idbase2);
                    user.setIMEI(IMEIbase);
                    user.setMobilenumber(numberbase);
                    user.setEmail_ID(emailbase);
                    user.setManufacturer(manufacturerbase);
                    user.setModal_name(modelbase);
                    user.setOs(osbase);
                    user.setRAM(rambase);
                    user.setRelease_version(releasebase);
                    user.setSdk_version(sdkbase);
                    user.setAvailable_storage(availablebase);
                    user.setTotal_storage(totalbase);
                    user.setDevice_token(tokenbase);
                    // The raw, unencoded email, phone number and installation code are saved
                    // before validateKey is called, so they stay stored whatever the validation
                    // result. The email is saved untrimmed even though isValidData trimmed it for
                    // its checks.
                    SharedPreferencesUtils.putUserEmail(email.getText().toString());
                    SharedPreferencesUtils.putUserPhoneNo(number.getText().toString());
                    SharedPreferencesUtils.putInstallationKey(InstallationCode);
                    Log.d("iiiiiiiiiiiiiiii", "INSTALLATION_CODE_PLACEHOLDER");
                    Log.d("Installation code", Base64.encodeToString("INSTALLATION_CODE_PLACEHOLDER".getBytes(), Base64.DEFAULT));
                    Log.d("Android_ID", Base64.encodeToString(android_id.getBytes(), Base64.DEFAULT));
                    Log.d("IMEI_number", Base64.encodeToString(IMEI_number.getBytes(), Base64.DEFAULT));
                    Log.d("Manufacturer number", Base64.encodeToString("123456".getBytes(), Base64.DEFAULT));
                    Log.d("Model name", Base64.encodeToString("10".getBytes(), Base64.DEFAULT));
                    Log.d("Ram", String.valueOf(CommonUtils.formatFileSize(CommonUtils.totalRamMemorySize())));
                    Log.d("Release version", Base64.encodeToString(SharedPreferencesUtils.getUserPhone().getBytes(), Base64.DEFAULT));
                    Log.d("sdk version", String.valueOf(Build.VERSION.SDK_INT));
                    Log.d("storage", CommonUtils.formatFileSize(CommonUtils.getAvailableInternalMemorySize()));
                    Log.d("total_storage", CommonUtils.formatFileSize(CommonUtils.getTotalInternalMemorySize()));

                    // The request is made only after every field above has been filled;
                    // validateKey receives the fully populated User.
                    validateKey(user);
                }
            }

        });
    }

    @Override
    protected boolean isAllowedAdminPermission() {
        // Checks the same AdministrativeBroadcastReceiver component that onStart asks the user to
        // activate, so the two stay in step.
        return devicePolicyManager.isAdminActive(new ComponentName(App.getInstance(), AdministrativeBroadcastReceiver.class));
    }

    /**
     * Fields are checked in screen order, and only the first failure gets an error and focus.
     * Later fields are not checked until it is fixed.
     */
    private boolean isValidData() {
        // Email checks run on the trimmed text, so surrounding spaces neither fail the empty check
        // nor the format check.
        if (StringUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(getString(R.string.error_email_address));
            email.requestFocus();
            return false;
        } else if (!CommonUtils.validateEmail(email.getText().toString().trim())) {
            email.setError(getString(R.string.error_invalid_email));
            email.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(number.getText().toString())) {
            number.setError(getString(R.string.error_mobile_number));
            number.requestFocus();
            return false;
        } else if (number.getText().toString().length() != 10) {
            number.setError(getString(R.string.error_valid_mobile));
            number.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(installation_code.getText().toString())) {
            installation_code.setError(getString(R.string.error_enter_code));
            installation_code.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back from the system admin screen without granting
        // rights opens the prompt again.
        if (!isAllowedAdminPermission()) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // EXTRA_DEVICE_ADMIN names the receiver component that is to become an active admin,
            // and EXTRA_ADD_EXPLANATION supplies the text shown on the system prompt.
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    new ComponentName(App.getInstance(), AdministrativeBroadcastReceiver.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.administrative_permission_message));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue created in onCreate before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
