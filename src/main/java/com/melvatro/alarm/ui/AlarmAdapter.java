/*
 * Backs the alarm list: the constructor turns each Alarm into an AlarmItem holding its next
 * trigger time and preformatted texts, then sorts them, and getView binds one item to a recycled
 * row. Each row's switch gets an AlarmSwitchListener tied to that row's index. After a successful
 * db write, that listener calls setItemEnabled to flip the alarm and recompute the item's time and
 * text, then refreshes the list. Row colours and the today background come from the activity's day
 * category for the item.
 */
package com.melvatro.alarm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.service.alarm.AlarmTimeCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalrivik.AlarmTextFormatter;
import dalrivik.AppLog;
import dalrivik.DayRelative;

public class AlarmAdapter extends BaseAdapter {
    final ListAlarmActivity activity;
    private LayoutInflater inflater;
    /**
     * Kept in AlarmItem order by the constructor. AlarmSwitchListener reads this list directly by
     * position.
     */
    List<AlarmItem> alarmItems = new ArrayList<>();

    public AlarmAdapter(ListAlarmActivity activity_, List<Alarm> alarms) {
        this.activity = activity_;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alarmItems.clear();
        for (Alarm alarm : alarms) {
            AlarmItem item = buildItem(alarm);
            alarmItems.add(item);
        }
        // Sorting uses AlarmItem.compareTo, so the nearest ring time ends up at the top.
        // removeItem and setItemEnabled do not re-sort afterwards, so items keep their positions.
        Collections.sort(alarmItems);
    }

    private AlarmItem buildItem(Alarm alarm) {
        AlarmItem item = new AlarmItem(this);
        item.alarm = alarm;
        // The trigger time is computed for disabled alarms too, and only the description differs.
        // Only setItemEnabled replaces the time with Long.MAX_VALUE.
        item.nextRingTime = AlarmTimeCalculator.nextTriggerTime(alarm);
        // update next alarm time
        if (alarm.isEnabled())
            item.smartDescription = AlarmTextFormatter.formatRelativeDay(item.nextRingTime, activity);
        else
            item.smartDescription = activity.getString(R.string.alarm_closed);

        item.hourMinute = AlarmTextFormatter.formatTime(alarm.getRingHour(), alarm.getRingMinute());
        item.loopDescription = AlarmTextFormatter.formatLoop(alarm.getLoopType(), alarm.getLoopValues(), activity);
        return item;
    }

    public void removeItem(int index) {
        alarmItems.remove(index);
    }

    public void setItemEnabled(int index, boolean checked) {
        AlarmItem item = alarmItems.get(index);
        Alarm alarm = item.alarm;
        // Returns early when the state already matches, so a repeated call leaves the item's time
        // and text untouched.
        if (alarm.isEnabled() == checked)
            return;

        alarm.setEnabled(checked);
        if (checked) {
            item.nextRingTime = AlarmTimeCalculator.nextTriggerTime(alarm);
            // update the next alarm time
            item.smartDescription = AlarmTextFormatter.formatRelativeDay(item.nextRingTime, activity);
        } else {
            // Long.MAX_VALUE makes the item compare after every item with a real time. Ties among
            // such items fall back to ring hour and minute in AlarmItem.
            item.nextRingTime = Long.MAX_VALUE;
            // update the next alarm time
            item.smartDescription = activity.getString(R.string.alarm_closed);
        }
    }

    public int getCount() {
        return alarmItems.size();
    }

    public Object getItem(int position) {
        return alarmItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        // A stale index gives a logged error and a null view rather than an
        // IndexOutOfBoundsException.
        if (index >= alarmItems.size()) {
            AppLog.logError("melvatro", "error index, " + " index=" + index + ", total-length=" + alarmItems.size());
            return null;
        }

        AlarmItem item = alarmItems.get(index);
        Alarm alarm = item.alarm;
        AlarmViewHolder holder = null;
        // The first use of a row inflates it and caches its child views in an AlarmViewHolder tag.
        // Recycled rows reuse that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_alarm, parent, false);
            holder = new AlarmViewHolder(this);
            holder.container = (LinearLayout) convertView.findViewById(R.id.containerItem);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.icon = (ImageView) convertView.findViewById(R.id.imgAlarm);
            holder.hourMinute = (TextView) convertView.findViewById(R.id.txtAlarmRingTimeHourMinute);
            holder.smartDescription = (TextView) convertView.findViewById(R.id.txtAlarmRingTimeSmartDescription);
            holder.loopDescription = (TextView) convertView.findViewById(R.id.txtAlarmLoopDescription);
            holder.enableSwitch = (Switch) convertView.findViewById(R.id.switchOff);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }

        // The name is shown only when it is non-empty and differs from the default unknown-name
        // string. Otherwise the field is cleared so a recycled row does not keep another alarm's
        // name.
        if (alarm.getName() != null
                && !alarm.getName().isEmpty()
                && !alarm.getName().equals(activity.getString(R.string.unknown_alarm_name)))
            holder.name.setText(alarm.getName());
        else
            holder.name.setText("");
        holder.smartDescription.setText(item.smartDescription);
        holder.hourMinute.setText(item.hourMinute);
        holder.loopDescription.setText(item.loopDescription);
        holder.icon.setImageResource(ListAlarmActivity.backgroundForHour(alarm.getRingHour()));
        // The old listener is detached first because a recycled row still holds the listener for
        // its previous position, and setChecked would otherwise fire it with the wrong index.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(alarm.isEnabled());
        // listen to the alarm enabled status changed event
        holder.enableSwitch.setOnCheckedChangeListener(new AlarmSwitchListener(this, index));

        int color;
        // Today rows use their own background. Other days get the common background. Every row
        // gets its day's text colour.
        DayRelative dayIndex = activity.dayCategoryOf(item);
        color = activity.colorForDay(dayIndex);
        if (dayIndex == DayRelative.TODAY)
            holder.container.setBackgroundResource(R.drawable.style_listitem_today);
        else
            holder.container.setBackgroundResource(R.drawable.style_listitem_common);
        holder.name.setTextColor(color);
        holder.hourMinute.setTextColor(color);
        holder.loopDescription.setTextColor(color);
        holder.smartDescription.setTextColor(color);

        // The whole row's enabled state mirrors the alarm, so disabled alarms render as disabled
        // rows.
        convertView.setEnabled(alarm.isEnabled());
        return convertView;
    }

}
