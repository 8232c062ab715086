package com.elneren.maxcloudsecurity.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elneren.maxcloudsecurity.App;
import com.elneren.maxcloudsecurity.api.BaseAPIHelper;
import com.elneren.maxcloudsecurity.model.LoginModel;
import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.model.RegistrationModel;
import com.elneren.maxcloudsecurity.model.User;
import com.elneren.maxcloudsecurity.ui.activities.MainActivity;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens: permissions, navigation and the requests to the service.
 */
public class BaseAppCompactActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 100;
    protected AppCompatActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * Asks for the storage and phone-state permissions that are not granted yet.
     */
    protected void initPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Opens the screen, bringing an instance already in the task back to the top.
     */
    protected void startActivityOnTop(Class<?> activity, boolean finishThis) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        if (finishThis) {
            finish();
        }
    }

    protected boolean isAllowedAdminPermission() {
        return false;
    }

    /**
     * A request's outcome on these screens: a failure shows the message.
     */
    private abstract class Request<T> implements BaseAPIHelper.OnRequestComplete<T> {
        @Override
        public void onFailure(String message, int code) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void userLogin(LoginModel model) {
        App.getAPIHelper().loginUser(model, new Request<LoginModel>() {
            @Override
            public void onSuccess(LoginModel response) {
                SharedPreferencesUtils.setUserLogin(model);
                startActivityOnTop(MainActivity.class, true);
            }
        });
    }

    protected void RegisterUser(RegistrationModel model) {
        App.getAPIHelper().registerUser(model, new Request<RegistrationModel>() {
            @Override
            public void onSuccess(RegistrationModel response) {
                SharedPreferencesUtils.setUserRegistration(model);
                SharedPreferencesUtils.putUserName(model.getName());
                // Back to the login screen that opened the registration.
                finish();
            }
        });
    }

    protected void login_organization(LoginOrgModel model) {
        App.getAPIHelper().loginOrgUser(model, new Request<LoginOrgModel>() {
            @Override
            public void onSuccess(LoginOrgModel response) {
                SharedPreferencesUtils.setUserOrgLogin(model);
                startActivityOnTop(MainActivity.class, true);
            }
        });
    }

    /**
     * Activates the device with the code; only the service's acceptance records the activation.
     */
    protected void validateKey(User user) {
        App.getAPIHelper().login(user, new Request<User>() {
            @Override
            public void onSuccess(User response) {
                SharedPreferencesUtils.setUser(response);
                new SharedPreferencesUtils().saveSharedPreferencesBoolean(mActivity,
                        SharedPreferencesUtils.PREF_ANTIVIRUS_PLIMUS, true);
                startActivityOnTop(MainActivity.class, true);
            }
        });
    }
}
