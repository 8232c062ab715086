package com.elneren.maxcloudsecurity.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.adapter.ScanLogAdapter;
import com.elneren.maxcloudsecurity.database.DBHelper;
import com.elneren.maxcloudsecurity.ui.BaseAppCompactActivity;

/**
 * Home screen: starts a full or SD card scan, opens the device information and lists the scan log.
 */
public class MainActivity extends BaseAppCompactActivity {
    RecyclerView recyclerViewScanLog;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.toolbar_name)).setText(getResources().getString(R.string.app_name));

        dbHelper = new DBHelper(this);
        recyclerViewScanLog = findViewById(R.id.recyclerViewScanLog);
        recyclerViewScanLog.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btnFullScan).setOnClickListener(v ->
                startActivity(new Intent(this, ActivityScanner.class).putExtra("is_full_scan", true)));
        findViewById(R.id.btnSdScan).setOnClickListener(v ->
                startActivity(new Intent(this, ActivityScanner.class)));
        findViewById(R.id.btnDeviceInfo).setOnClickListener(v ->
                startActivity(new Intent(this, DeviceInformationActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerViewScanLog.setAdapter(new ScanLogAdapter(this, dbHelper.getAllScanLog()));
    }
}
