/*
 * Shows the detections passed from the scan screen as three parallel string lists, lets the user
 * choose files to delete, and can hand a text report to an email app. Each path becomes a
 * DetectedList that starts selected. Checkbox changes from the adapter replace entries in
 * virusDeletePaths, and DeleteFiles later reads that list on a background thread. Deletion needs
 * the stored PREF_ANTIVIRUS_PLIMUS flag; without it, BuyNowActivity opens instead.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.adapter.AdapterVirusList;
import com.elneren.maxcloudsecurity.model.DetectedList;
import com.elneren.maxcloudsecurity.utils.CommonMethods;
import com.elneren.maxcloudsecurity.utils.Logger;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;

public class ActivityVirusList extends AppCompatActivity {

    ListView mListViewVirus;
    ArrayList<String> virusList;
    /**
     * Holds one entry per detected path, in the received order, so index i matches the adapter row
     * and the signature lists.
     */
    private ArrayList<DetectedList> virusDeletePaths;
    Button btnDelete, btnBack, btnmailVirus;
    ProgressDialog progressDialog;
    SharedPreferencesUtils spu;
    TextView textViewCount;
    int virusCount = 0;
    private Context mContext;
    AdapterVirusList adapterVirusList;
    /**
     * These keys are shared with ActivityScanner. Each value is an ArrayList of strings.
     */
    public static String VIRUS_LIST = "virus_list";
    ArrayList<String> Signaturear, SignatureNamear;
    public static String SIGNATURE_LIST = "Signature_list";
    public static String SIGNATURE_NAME_LIST = "Signaturear_name_list";
    /**
     * The report body is built once in onCreate and sent unchanged by SendMAilVirusLog.
     */
    String virus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virus_list);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });
        TextView textView = findViewById(R.id.toolbar_name);
        textView.setText(getResources().getString(R.string.scanning_details));

        mListViewVirus = findViewById(R.id.listViewVirusList);
        textViewCount = findViewById(R.id.textViewVirusCount);
        btnDelete = findViewById(R.id.btnDeleteVirus);
        btnBack = findViewById(R.id.btnBackVirus);
        btnmailVirus = findViewById(R.id.btnmailVirus);
        progressDialog = new ProgressDialog(this);
        spu = new SharedPreferencesUtils();
        virusList = new ArrayList<>();
        virusDeletePaths = new ArrayList<>();
        Signaturear = new ArrayList<>();
        SignatureNamear = new ArrayList<>();
        mContext = this;
        virus = "Hello Sir/Madam,\n\t\t";
        virus = virus + "\t\tHere is Virus Log Information of Max Cloud Security Application.\n\n";

        Intent intent = getIntent();
        if (intent != null) {
            // The loops below assume all three extras are present and that the signature lists are
            // no longer than the path list, since each index is read from all three.
            virusList = intent.getStringArrayListExtra(VIRUS_LIST);
            Signaturear = intent.getStringArrayListExtra(SIGNATURE_LIST);
            SignatureNamear = intent.getStringArrayListExtra(SIGNATURE_NAME_LIST);

        }
        for (String s : virusList) {
            virusDeletePaths.add(new DetectedList(s, true));
        }
        adapterVirusList = new AdapterVirusList(this, virusDeletePaths);
        mListViewVirus.setAdapter(adapterVirusList);
        for (int i = 0; i < Signaturear.size(); i++) {
            virusCount = virusCount + 1;
            // Numbering starts at 1. The first detection adds " 1 . " followed by the name, " : ",
            // the signature, a newline, the path and a blank line.
            virus = virus + " " + virusCount + " . " + SignatureNamear.get(i) + " : " + Signaturear.get(i) + "\n" + virusList.get(i) + "\n\n";
        }
        // The delete and mail buttons appear only when at least one path was received.
        if (virusList.size() > 0) {
            String vcount = getString(R.string.virus_count) + virusList.size();
            textViewCount.setText(vcount);
            btnDelete.setVisibility(View.VISIBLE);
            btnmailVirus.setVisibility(View.VISIBLE);
        } else {
            textViewCount.setText(R.string.no_virus_found);
            btnDelete.setVisibility(View.GONE);
            btnmailVirus.setVisibility(View.GONE);
        }
        // The entry is replaced at the same position, so the list stays aligned with the adapter
        // rows.
        adapterVirusList.setOnCheckSelectedListener((path, pos, isCheck) -> {
            Log.e("position " + pos, isCheck ? "selected" : "cancel");
            virusDeletePaths.set(pos, new DetectedList(path, isCheck));
        });
        btnBack.setOnClickListener(v -> {
            finish();
        });

        btnDelete.setOnClickListener(v -> {
            // The preference defaults to false, so the purchase screen opens until it is set.
            if (spu.fechSharedPreferenesBoolean(mContext, "PREF_ANTIVIRUS_PLIMUS", false)) {
                // At least one selected entry is required. Otherwise a toast asks for a selection
                // and nothing is deleted.
                boolean isCkeck = false;
                for (DetectedList detectedList : virusDeletePaths) {
                    if (detectedList.isSelect()) {
                        isCkeck = true;
                    }
                }
                if (isCkeck) {
                    // DeleteFiles ignores its parameters and reads virusDeletePaths directly.
                    new DeleteFiles().execute(null, null, null);
                } else {
                    Toast.makeText(mContext, R.string.select_one, Toast.LENGTH_LONG).show();
                }
            } else {
                startActivity(new Intent(mContext, BuyNowActivity.class));
            }
        });
        btnmailVirus.setOnClickListener(v -> {
            //send mail intent
            SendMAilVirusLog();
        });
    }

    /**
     * Builds a send intent with the message/rfc822 type, the recipient, subject and report text,
     * and shows a chooser.
     */
    private void SendMAilVirusLog() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setData(Uri.parse("mailTo:"));
        Email.setType("message/rfc822");
        //recipient
        String to[] = {"support@vendor.example"};
        Email.putExtra(Intent.EXTRA_EMAIL, to);
        //subject
        Email.putExtra(Intent.EXTRA_SUBJECT, "Max Cloud Security - Virus Detected Log");
        //body text
        Email.putExtra(Intent.EXTRA_TEXT, virus);
        // Any exception from starting the chooser is printed and dropped, so the screen stays
        // open.
        try {
            startActivity(Intent.createChooser(Email, "send mail..."));
            Log.d("send mail", "success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a spinner the user cannot dismiss while the selected files are deleted in the
     * background. The screen then closes whatever the outcome.
     */
    private class DeleteFiles extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.deleting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            for (DetectedList detectedList : virusDeletePaths) {
                if (detectedList.isSelect()) {
                    // Paths for which isFileFromExternalSDCard returns true are skipped and left
                    // on disk.
                    if (!CommonMethods.isFileFromExternalSDCard(detectedList.getVirusPath())) {
                        File fileDelete = new File(detectedList.getVirusPath());

                        // File.delete returns false when it fails. Only successful deletions are
                        // logged, and failures are not reported to the user.
                        if (fileDelete.delete()) {
                            Logger.debug("Deleted virus :" + detectedList.getVirusPath());
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }
            // The screen closes after every run, whether or not any file was removed, and nothing
            // is returned to the caller.
            finish();
        }
    }
}
