package com.melvatro.alarm.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Views of one alarm row, stored as the row's tag so a recycled row reuses them without looking
 * them up again.
 */
class AlarmViewHolder {
    final AlarmAdapter adapter;
    public LinearLayout container;
    public TextView name;
    public ImageView icon;
    public TextView hourMinute;//ring time
    public TextView smartDescription;//basic description, today, tomorrow etc
    public TextView loopDescription;//week day loop
    public Switch enableSwitch;

    AlarmViewHolder(AlarmAdapter adapter_) {
        this.adapter = adapter_;
        container = null;
        name = null;
        hourMinute = null;//ring time
        smartDescription = null;//basic description, today, tomorrow etc
        loopDescription = null;//week day loop
        enableSwitch = null;
    }
}
