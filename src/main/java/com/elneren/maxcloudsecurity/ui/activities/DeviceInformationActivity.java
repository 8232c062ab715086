/*
 * Shows the stored user name, email and installation key in read-only text views under a toolbar
 * whose back arrow calls onBackPressed. A Volley request queue is created in onCreate and stopped
 * in onDestroy.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

public class DeviceInformationActivity extends AppCompatActivity {
    RequestQueue requestQueue;
    TextView txt_diname, txt_diemail1, txt_di_installation_code1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_information);
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView mtoolbar_name = this.findViewById(R.id.toolbar_name);
        mtoolbar_name.setText(getResources().getString(R.string.device_info));
        txt_diname = findViewById(R.id.diname);
        txt_diemail1 = findViewById(R.id.txt_diemail1);
        txt_di_installation_code1 = findViewById(R.id.txt_di_installation_code1);
        // Created during onCreate because onDestroy calls stop on it without a null check.
        requestQueue = Volley.newRequestQueue(DeviceInformationActivity.this);
        // Values come from static SharedPreferencesUtils getters; the email and installation key
        // are stored by LoginOrganizationActivity when its form is submitted.
        txt_diname.setText(SharedPreferencesUtils.getUserName());
        txt_diemail1.setText(SharedPreferencesUtils.getUserEmail());
        txt_di_installation_code1.setText(SharedPreferencesUtils.getInstallationKey());
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
