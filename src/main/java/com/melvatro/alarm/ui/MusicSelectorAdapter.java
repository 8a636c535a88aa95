/*
 * Shows candidate music file paths, each with a checkbox. The activity fills the list through
 * addPath and reads the chosen paths from selected. getView derives a title from the file name and
 * a location from the parent folder relative to the activity's root path, and wires one
 * MusicSelectionListener per row.
 */
package com.melvatro.alarm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvatro.alarm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrivik.AppLog;

public class MusicSelectorAdapter extends BaseAdapter {
    final MusicSelectorActivity activity;
    private final String rootName;

    private LayoutInflater inflater;

    /**
     * Entries are file paths: getView takes each title from the last path component.
     */
    List<String> folders = new ArrayList<>();
    /**
     * Checked paths, maintained by MusicSelectionListener and read back in getView to restore each
     * row's checkbox.
     */
    List<String> selected = new ArrayList<>();

    public MusicSelectorAdapter(MusicSelectorActivity activity_) {
        this.activity = activity_;
        rootName = activity.getResources().getString(R.string.root);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addPath(String path) {
        folders.add(path);
    }

    public int getCount() {
        return folders.size();
    }

    public Object getItem(int position) {
        return folders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        if (index >= folders.size()) {
            AppLog.logError("melvatro", "selected music error index, " + " index=" + index + ", total-length=" + folders.size());
            return null;
        }

        String path = folders.get(index);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_music_selector, parent, false);
            holder = new ViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbxSelected);
            holder.titleText = (TextView) convertView.findViewById(R.id.txtMusicDisplayName);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtMusicInfo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File file = new File(path);
        String title = file.getName();
        // Only the text after the last dot is cut, so "a.b.mp3" becomes "a.b". Names without a dot
        // are kept whole.
        int pos = title.lastIndexOf('.');
        if (pos != -1)
            title = title.substring(0, pos);

        // remove mqms tag from file name
        title = title.replace("[mqms]", "").replace("[mqms2]", "").replace("  ", " ").trim();

        // Every occurrence of rootPath is removed from the parent folder. A file directly in the
        // root folder leaves an empty string and is shown with the root label instead.
        String info = file.getParent().replace(activity.rootPath, "");
        if (info.isEmpty()) {
            info = rootName;
        }

        holder.titleText.setText(title);
        holder.dateText.setText(info);
        // Clearing the listener first stops setChecked from firing a listener that a recycled row
        // kept from another path.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Setting checked status
        holder.checkBox.setChecked(selected.contains(path));

        // setting listener
        holder.checkBox.setOnCheckedChangeListener(new MusicSelectionListener(this, path));

        return convertView;
    }
}
