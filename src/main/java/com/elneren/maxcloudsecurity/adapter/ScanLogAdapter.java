/*
 * Renders one row per scan log entry, showing its file count, its virus count and its formatted
 * scan time. Tapping a row shows a short toast when the entry's virus count is the string "0".
 * Otherwise it opens the detail screen, passing the entry's signature name, file path and
 * signature as intent extras.
 */
package com.elneren.maxcloudsecurity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.model.ScanLog;
import com.elneren.maxcloudsecurity.ui.activities.ScanLogDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScanLogAdapter extends RecyclerView.Adapter<ScanLogAdapter.DataHolder> {
    private ArrayList<ScanLog> scanLogArrayList;
    private Context mContext;

    public ScanLogAdapter(Context mContext, ArrayList<ScanLog> scanLogArrayList) {
        this.mContext = mContext;
        this.scanLogArrayList = scanLogArrayList;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_scan_log, null);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        ScanLog scanLog = scanLogArrayList.get(position);

        holder.tvTotlalFilesCountLog.setText(scanLog.getFileCount());
        holder.tvTotlalVirusCountLog.setText(scanLog.getVirusCount());

        // The scan time is treated as epoch milliseconds and shown on a 12-hour clock with an
        // AM/PM marker. Locale.US keeps that marker in English whatever the device language.
        String time = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(new Date(scanLog.getScanningTime()));

        holder.tvScanningTimeLog.setText(time);

        holder.scanlog_layout.setOnClickListener(view -> {

            Log.d("signature",scanLog.getSignature());
            // Only the exact string "0" counts as clean; any other value, including an empty
            // string, opens the detail screen.
            if(scanLog.getVirusCount().equals("0")) {
                Toast.makeText(mContext, "Virus Not Found", Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(view.getContext(), ScanLogDetailsActivity.class);
            // Extra keys are case-sensitive, so any reader of these extras must use exactly these
            // spellings.
            intent.putExtra("SignatureName", scanLog.getSignatureName());
            intent.putExtra("file_path", scanLog.getFilePath());
            intent.putExtra("Signature", scanLog.getSignature());
            // Needed because mContext can be any Context, and starting an activity from a
            // non-Activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scanLogArrayList.size();
    }

    /**
     * Looks up the row views once when the holder is created, so binding only sets text and the
     * click listener.
     */
    class DataHolder extends RecyclerView.ViewHolder{
        TextView tvTotlalFilesCountLog;
        TextView tvTotlalVirusCountLog;
        TextView tvScanningTimeLog;
        RelativeLayout scanlog_layout;

        private DataHolder(View view){
            super(view);
            tvTotlalFilesCountLog = view.findViewById(R.id.tvTotlalFilesCountLog);
            tvTotlalVirusCountLog = view.findViewById(R.id.tvTotlalVirusCountLog);
            tvScanningTimeLog = view.findViewById(R.id.tvScanningTimeLog);
            scanlog_layout = view.findViewById(R.id.scanlog_layout);
        }
    }
}
