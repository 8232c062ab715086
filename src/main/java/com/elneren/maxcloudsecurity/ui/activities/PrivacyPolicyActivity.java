/*
 * Shows a bundled HTML policy in a WebView under a toolbar with a back arrow, and moves on to
 * SplashActivity when Continue is tapped.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;

public class PrivacyPolicyActivity extends BaseAppCompactActivity {

    WebView webViewPolicy;
    Button mBtnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView mtoolbar_name = this.findViewById(R.id.toolbar_name);
        mtoolbar_name.setText(getResources().getString(R.string.policy));
        webViewPolicy = findViewById(R.id.webViewPrivacyPolicy);
        mBtnContinue = findViewById(R.id.btnContinuePrivacyPolicy);

        String fileName = getString(R.string.privacy_policy);
        webViewPolicy.loadUrl("file:///android_asset/" + fileName);

        mBtnContinue.setOnClickListener(v -> {
            startActivityOnTop(SplashActivity.class, true);
        });

    }
}
