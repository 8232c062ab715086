/*
 * Shows each detected file by its file name, with a checkbox that reflects its selection flag.
 * Each checkbox toggle is reported to the one registered listener with the file's full path, the
 * row position and the new state. The adapter never updates the items itself, so recording the
 * selection is left to the listener.
 */
package com.elneren.maxcloudsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.model.DetectedList;

import java.io.File;
import java.util.ArrayList;

public class AdapterVirusList extends BaseAdapter {
    private Context context;
    private ArrayList<DetectedList> virusList;
    public static interface OnCheckSelectedListener{
        void onSelected(String item, int position, boolean isSelected);
    }
    public OnCheckSelectedListener onCheckSelectedListener;
    /**
     * Must be set before any row checkbox is toggled, because the change callback calls this
     * listener without a null check.
     */
    public void setOnCheckSelectedListener(OnCheckSelectedListener onCheckSelectedListener){
        this.onCheckSelectedListener = onCheckSelectedListener;
    }

    public AdapterVirusList(Context context, ArrayList<DetectedList> virusList) {
        this.context = context;
        this.virusList = virusList;
    }

    @Override
    public int getCount() {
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

        View adapterView = LayoutInflater.from(context).inflate(R.layout.adapter_virus_list, viewGroup, false);

            CheckBox checkBox = adapterView.findViewById(R.id.checkBoxAdapterVirus);
            TextView virusName = adapterView.findViewById(R.id.textViewAdapterVirusName);

            final DetectedList item = virusList.get(i);
            File file = new File(item.getVirusPath());

            // Only the last path segment is shown; for example, /sdcard/Download/app.apk displays
            // as app.apk.
            virusName.setText(file.getName());
            // Set before the listener is attached, so restoring the saved state does not fire
            // onSelected.
            checkBox.setChecked(item.isSelect());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheckSelectedListener.onSelected(item.getVirusPath(),i,isChecked);
            }
        });
        return adapterView;
    }
}
