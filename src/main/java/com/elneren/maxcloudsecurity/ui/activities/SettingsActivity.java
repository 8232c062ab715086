/*
 * Lets the user point the app at another server. On submit it appends the service path to the
 * typed address and switches BaseAPIHelper to that URL. It then opens organization login, stores
 * the URL as the local IP and clears the flag.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.api.BaseAPIHelper;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ((TextView) findViewById(R.id.toolbar_name)).setText(getResources().getString(R.string.settings));
        initialize();
    }

    private void initialize() {
        EditText ip = findViewById(R.id.ip);
        Button button = findViewById(R.id.submitButton);
        button.setOnClickListener(view -> {
            // The empty check runs on the untrimmed text, so input made only of spaces passes and
            // trims down to just the service path.
            if (!ip.getText().toString().isEmpty()) {
                String url =  ip.getText().toString().trim() + "/Thin_client_service.asmx/";

                BaseAPIHelper.changeApiBaseUrl(url);

                Intent intent = new Intent(SettingsActivity.this , LoginOrganizationActivity.class);
                startActivity(intent);

                // UserLoginActivity.sendMail reads this value back through getLocalIp and appends
                // endpoint names such as Get_Forget_Password to it.
                SharedPreferencesUtils.setLocalIp(url);
                SharedPreferencesUtils.setFLAG(false);


            } else {
                ip.setError("Please enter url");
            }
        });

    }

}
