/*
 * Holds one list row's title, date and check box views along with the adapter that built it.
 */
package com.melvatro.alarm.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder
{
    final MusicSelectorAdapter owner;
    
    public TextView titleText;
    public TextView dateText;
    public CheckBox checkBox;

    ViewHolder(MusicSelectorAdapter o)
    {
        this.owner = o;
    }
}
