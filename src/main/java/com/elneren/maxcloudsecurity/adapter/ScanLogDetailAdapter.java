/*
 * Pairs two parallel string lists by index and shows a virus name and its file path on each row.
 */
package com.elneren.maxcloudsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneren.maxcloudsecurity.R;

import java.util.ArrayList;

public class ScanLogDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> virusList,file_path;

    public ScanLogDetailAdapter(Context context, ArrayList<String> virusList, ArrayList<String> file_path) {
        this.context = context;
        this.virusList = virusList;
        this.file_path = file_path;
    }


    @Override
    public int getCount() {
        // The row count comes from virusList alone, so file_path must hold at least as many
        // entries, or getView throws IndexOutOfBoundsException at the first missing index.
        return virusList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call instead of reusing the recycled view.
        View adapterView = LayoutInflater.from(context).inflate(R.layout.adapter_scan_log_details, viewGroup, false);

            TextView virusName = adapterView.findViewById(R.id.virus_name);
            TextView filePath = adapterView.findViewById(R.id.file_path);
            virusName.setText(virusList.get(i));
            filePath.setText(file_path.get(i));
        return adapterView;
    }
}
