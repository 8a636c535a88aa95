/*
 * Keeps the adapter's selected paths in step with one row's checkbox, adding the path on check and
 * removing it on uncheck without creating duplicates. It then reports the number of listed paths
 * and of selected paths to the activity.
 */
package com.melvatro.alarm.ui;

import android.widget.CompoundButton;

class MusicSelectionListener implements CompoundButton.OnCheckedChangeListener {
    final MusicSelectorAdapter adapter;
    final String path;

    MusicSelectionListener(MusicSelectorAdapter adapter_, String path_) {
        adapter = adapter_;
        path = path_;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !adapter.selected.contains(path)) {
            adapter.selected.add(path);
        }
        if (!isChecked && adapter.selected.contains(path)) {
            adapter.selected.remove(path);
        }

        adapter.activity.updateCounts(false, adapter.folders.size(), adapter.selected.size());
    }
}
