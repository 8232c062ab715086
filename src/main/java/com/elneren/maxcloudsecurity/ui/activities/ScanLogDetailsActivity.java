/*
 * Shows the detections from a scan and lets the user email them. onCreate reads three JSON string
 * arrays from the intent extras (names, signatures and file paths) and parses each with Gson. It
 * then builds a numbered plain-text report in the virus field and gives names and paths to
 * ScanLogDetailAdapter for the list. The send button passes that report, which is built once in
 * onCreate, to a mail chooser.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.adapter.ScanLogDetailAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScanLogDetailsActivity extends AppCompatActivity {
    Button sendLog;
    /**
     * Report body; it grows in onCreate and is read by SendMAilVirusLog.
     */
    String virus = "";
    ScanLogDetailAdapter scanLogDetailAdapter;
    String signatureName;
    String file_path;
    String Signature;
    ListView VirusListDetails;
    /**
     * One-based running number printed before each report entry.
     */
    int virusCount = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_log_details);


        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ((TextView) findViewById(R.id.toolbar_name)).setText(getResources().getString(R.string.progress_title));


        sendLog = findViewById(R.id.sendVirus);
        VirusListDetails = findViewById(R.id.VirusListDetails);

        virus = "Hello Sir/Madam,\n\t\t";
        virus += "  \t\tHere is Virus Log Information of Max Cloud Security Application.\n\n";
        Intent intent = getIntent();
        // The three extras are JSON arrays aligned by index: entry i of each describes the same
        // detection.
        if (intent != null) {
            signatureName = intent.getStringExtra("SignatureName");
            file_path = intent.getStringExtra("file_path");
            Signature = intent.getStringExtra("Signature");
        }else {
            // With no intent, the "0" strings go through the same Gson parse below.
            signatureName = "0";
            file_path = "0";
            Signature = "0";
        }


        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a list of
        // strings rather than a raw list.
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> names = gson.fromJson(signatureName, listType);
        ArrayList<String> paths = gson.fromJson(file_path, listType);
        ArrayList<String> signatures = gson.fromJson(Signature, listType);


        // The loop is bounded by names, so signatures and paths need at least as many entries.
        // Example: names ["A","B"] give " 1 . A : sigA\npathA\n\n 2 . B : sigB\npathB\n\n" after
        // the greeting.
        for (int i = 0; i < names.size(); i++) {

            virusCount++;
            virus += " " +virusCount + " . " + names.get(i) + " : " +signatures.get(i) + "\n" +
                    paths.get(i) + "\n\n";
        }

        scanLogDetailAdapter = new ScanLogDetailAdapter(this, names, paths);
        VirusListDetails.setAdapter(scanLogDetailAdapter);

        sendLog.setOnClickListener(view -> SendMAilVirusLog());
    }




    /**
     * Builds an ACTION_SEND intent with a fixed recipient and subject, and the report as its body.
     * The message/rfc822 type limits the chooser to apps that handle mail.
     */
    private void SendMAilVirusLog() {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailTo:"));
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Max Cloud Security - Virus Detected Log");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, virus);
        // Any exception from starting the chooser is printed and swallowed, so the screen stays as
        // it was. The "success" log only means the chooser was launched.
        try {
            startActivity(Intent.createChooser(emailIntent ,"send mail..."));
            Log.d("send mail","success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
