/*
 * Base screen for creating or editing an alarm. Subclasses load the starting days in
 * initSelectedDays and judge the result in validateAlarm, while this class wires up the clock, the
 * name field, the AM/PM switch, seven day toggles and the save and cancel buttons. Toggle changes
 * rebuild the sorted selectedDays array and redraw the summary text, and saving is enabled only
 * for a non-blank name with at least one day. onResume loads the days and checks the matching
 * toggles before it attaches the toggle listeners, and onPause detaches them along with the static
 * clock listener.
 */
package com.melvatro.alarm.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvatro.alarm.R;
import com.melvatro.alarm.ui.helper.HelperFactory;
import com.melvatro.alarm.ui.view.ClockView;
import com.melvatro.alarm.ui.view.CustomToggleButton;
import com.melvatro.alarm.ui.view.TimeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import dalrivik.AlarmTextFormatter;
import dalrivik.Navigator;
import dalrivik.UserIdPrefs;

/**
 * Acts as its own listener for the name field, the buttons, every toggle and the clock, so each
 * callback below dispatches on its source.
 */
public abstract class AlarmEditorBase extends WelcomeActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimeListener {

    /**
     * Monday to Friday, in the toggles' Calendar day numbering.
     */
    protected static final int defaultDays[] = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY };
    protected ClockView clockView;
    protected EditText nameEdit;
    protected TextView selectedDaysText;
    protected Button cancelButton;
    protected Button saveButton;
    protected ToggleButton mondayToggle;
    protected ToggleButton tuesdayToggle;
    protected ToggleButton wednesdayToggle;
    protected ToggleButton thursdayToggle;
    protected ToggleButton fridayToggle;
    protected ToggleButton saturdayToggle;
    protected ToggleButton sundayToggle;
    private TextView selectedTimeText;
    protected CustomToggleButton amPmToggle;
    /**
     * Passed unchanged to AlarmTextFormatter.formatLoop together with selectedDays; nothing in
     * this class changes it.
     */
    protected int repeatType = 1;
    /**
     * Calendar day numbers of the chosen days, sorted ascending after each toggle change; starts
     * as the defaultDays array itself.
     */
    protected int selectedDays[];
    /**
     * Filled by collectToggles, so lookups by day work only after onCreate has run.
     */
    protected ArrayList<ToggleButton> dayToggles;

    public AlarmEditorBase() {
        clockView = null;
        nameEdit = null;
        selectedDaysText = null;
        cancelButton = null;
        saveButton = null;
        mondayToggle = null;
        tuesdayToggle = null;
        wednesdayToggle = null;
        thursdayToggle = null;
        fridayToggle = null;
        saturdayToggle = null;
        sundayToggle = null;
        selectedTimeText = null;
        amPmToggle = null;
        selectedDays = defaultDays;
        dayToggles = new ArrayList<>();
    }

    /**
     * Reads the Calendar day that collectToggles stored as the toggle's tag, so the toggle must
     * have been tagged there first.
     */
    private int getDayValue(ToggleButton toggle) {
        return (Integer) toggle.getTag();
    }

    /**
     * Linear search of the toggles by tag; returns null when no toggle carries the day, a case
     * refreshToggles skips.
     */
    private ToggleButton findToggle(int day) {
        for (ToggleButton toggle : dayToggles) {
            if ((Integer) toggle.getTag() == day) {
                return toggle;
            }
        }
        return null;
    }

    /**
     * Runs the subclass check first. On success it opens the list screen, then either the helper
     * screen or the afterSave hook, and only then schedules the next ring and finishes. On failure
     * it shows an alert with a single OK button and the editor stays open.
     */
    private void saveAlarm() {
        if (validateAlarm()) {
            Navigator.openListAlarm(this);
            if (shouldShowHelper())
                Navigator.openHelp(this);
            else
                afterSave();
            finishEditing();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.alarm_save_failed));
            DismissClickListener dismissListener = new DismissClickListener(this);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), dismissListener);
            alertDialog.show();
        }
    }

    /**
     * Asks before leaving: the positive button opens the alarm list and the negative one only
     * closes the dialog, both through CancelConfirmListener.
     */
    private void confirmCancel() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.alarm_cancel_notify));
        CancelConfirmListener cancelListener = new CancelConfirmListener(this);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), cancelListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_no), cancelListener);
        alertDialog.show();
    }

    // Tags each toggle with its Calendar day value
    private void collectToggles() {
        // Clearing first keeps the list at exactly seven toggles if this runs again.
        if (dayToggles == null)
            dayToggles = new ArrayList<>();
        dayToggles.clear();
        mondayToggle.setTag(Integer.valueOf(Calendar.MONDAY));
        dayToggles.add(mondayToggle);
        thursdayToggle.setTag(Integer.valueOf(Calendar.THURSDAY));
        dayToggles.add(thursdayToggle);
        wednesdayToggle.setTag(Integer.valueOf(Calendar.WEDNESDAY));
        dayToggles.add(wednesdayToggle);
        tuesdayToggle.setTag(Integer.valueOf(Calendar.TUESDAY));
        dayToggles.add(tuesdayToggle);
        fridayToggle.setTag(Integer.valueOf(Calendar.FRIDAY));
        dayToggles.add(fridayToggle);
        saturdayToggle.setTag(Integer.valueOf(Calendar.SATURDAY));
        dayToggles.add(saturdayToggle);
        sundayToggle.setTag(Integer.valueOf(Calendar.SUNDAY));
        dayToggles.add(sundayToggle);
    }

    /**
     * Unchecks every toggle, then checks the toggle tagged with each selected day. The listeners
     * must be detached while this runs, as onResume ensures, or each setChecked would call
     * onCheckedChanged and rebuild selectedDays.
     */
    private void refreshToggles() {
        for (ToggleButton toggle : dayToggles)
            toggle.setChecked(false);
        for (int day : selectedDays) {
            ToggleButton toggle = findToggle(day);
            if (toggle != null)
                toggle.setChecked(true);
        }

    }

    private void updateDaysText() {
        selectedDaysText.setText(buildDaysText());
    }

    private String buildDaysText() {
        return AlarmTextFormatter.formatLoop(repeatType, selectedDays, this);
    }

    /**
     * Saving needs a name that is not blank after trimming and at least one selected day; a name
     * made only of spaces fails.
     */
    private boolean isInputValid() {
        String name = nameEdit.getText().toString();
        return name != null && !name.trim().isEmpty() && selectedDays.length != 0;
    }

    /**
     * Only the add screen can show the helper, and only when the hide_helper preference reads as
     * empty and HelperFactory supplies a helper.
     */
    private boolean shouldShowHelper() {
        if (!(this instanceof AddAlarmActivity))
            return false;
        return UserIdPrefs.getPreference("hide_helper", "").isEmpty() && HelperFactory.getHelper() != null;
    }

    abstract void initSelectedDays();

    @Override
    public void onTimeChanged(int hour, int minute) {
        // The hour and minute arguments are not read; the label is rebuilt from getSelectedTime so
        // that the AM/PM switch is applied too.
        Pair<Integer, Integer> time = getSelectedTime();
        selectedTimeText.setText(AlarmTextFormatter.formatTime(time.first, time.second));
    }

    public void afterTextChanged(Editable editable) {
        saveButton.setEnabled(isInputValid());
    }

    abstract boolean validateAlarm();

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Hook run after a successful save when the helper is not shown; it is empty here.
     */
    protected void afterSave() {
    }

    /**
     * Plans the next ring through the compute service, then closes the editor.
     */
    private void finishEditing() {
        scheduleAlarmCompute();
        finish();
    }

    /**
     * Combines the clock hour with the AM/PM switch: when the switch is not checked, 12 is added,
     * so a clock hour of 7 gives 19; when it is checked, the clock hour is kept.
     */
    protected Pair<Integer, Integer> getSelectedTime() {
        int hour = clockView.getCurrentHour();
        int minute = clockView.getCurrentMinute();
        if (!amPmToggle.isChecked())
            hour += 12;
        return new Pair<>(hour, minute);
    }

    /**
     * The AM/PM switch only refreshes the time label. A day toggle rebuilds selectedDays from the
     * other days, adds this day if it is checked, then sorts: {2, 6} (Monday, Friday) with
     * Wednesday (4) checked gives {2, 4, 6}, and unchecking Friday then gives {2, 4}.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switchAmPm) {
            onTimeChanged(clockView.getCurrentHour(), clockView.getCurrentMinute());
        } else {
            int day = getDayValue((ToggleButton) buttonView);
            if (day >= 0) {
                ArrayList<Integer> days = new ArrayList<>();
                for (int selected : selectedDays) {
                    if (selected != day)
                        days.add(selected);
                }

                if (isChecked)
                    days.add(day);
                // A new array is built each time, so this class never changes the shared
                // defaultDays array.
                selectedDays = new int[days.size()];
                for (int i = 0; i < days.size(); i++)
                    selectedDays[i] = days.get(i);

                Arrays.sort(selectedDays);
            }
            // The save state and the summary text are updated even when the day value is negative.
            saveButton.setEnabled(isInputValid());
            updateDaysText();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnCancelAlarm:
            confirmCancel();
            break;
        case R.id.btnSaveAlarm:
            saveAlarm();
            break;
        }
    }

    /**
     * Binds every view from activity_add_alarm and attaches the name, button and AM/PM listeners;
     * the day toggle listeners are left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        clockView = (ClockView) findViewById(R.id.tpkAlarm);
        selectedTimeText = (TextView) findViewById(R.id.txtAlreadySelectedHourMinute);
        amPmToggle = (CustomToggleButton) findViewById(R.id.switchAmPm);
        nameEdit = (EditText) findViewById(R.id.txtAlarmName);
        selectedDaysText = (TextView) findViewById(R.id.txtAlreadySelectedDays);
        cancelButton = (Button) findViewById(R.id.btnCancelAlarm);
        saveButton = (Button) findViewById(R.id.btnSaveAlarm);
        mondayToggle = (ToggleButton) findViewById(R.id.btnSelectMonday);
        tuesdayToggle = (ToggleButton) findViewById(R.id.btnSelectTuesday);
        wednesdayToggle = (ToggleButton) findViewById(R.id.btnSelectWednesday);
        thursdayToggle = (ToggleButton) findViewById(R.id.btnSelectThursday);
        fridayToggle = (ToggleButton) findViewById(R.id.btnSelectFriday);
        saturdayToggle = (ToggleButton) findViewById(R.id.btnSelectSaturday);
        sundayToggle = (ToggleButton) findViewById(R.id.btnSelectSunday);
        nameEdit.addTextChangedListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        amPmToggle.setOnCheckedChangeListener(this);
        // Must follow the toggle lookups above, since it tags the toggles found there.
        collectToggles();
    }

    @Override
    protected void onDestroy() {
        // Frees the clock's bitmaps and drops the reference, so a repeat call does nothing.
        if (clockView != null) {
            clockView.recycleBitmaps();
            clockView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here pairs with onResume, which reattaches the listeners only after it
        // refreshes the toggles.
        for (ToggleButton toggle : dayToggles) {
            toggle.setOnCheckedChangeListener(null);
        }
        ClockView.clearListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the days are loaded, the toggles checked and the text drawn while the
        // toggles have no listener, so the refresh does not feed back into onCheckedChanged.
        initSelectedDays();
        refreshToggles();
        updateDaysText();
        for (ToggleButton toggle : dayToggles)
            toggle.setOnCheckedChangeListener(this);

        // The clock listener is static, so it is set on each resume and cleared on each pause.
        ClockView.setListener(this);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
