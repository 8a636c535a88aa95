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
import java.util.Iterator;

import dalrivik.AlarmTextFormatter;
import dalrivik.Navigator;
import dalrivik.UserIdPrefs;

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
    protected int repeatType = 1;
    protected int selectedDays[];
    protected ArrayList dayToggles;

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
        // This shares the static array. selectedDays must be replaced, never written in place, or
        // the defaults would change.
        selectedDays = defaultDays;
        dayToggles = new ArrayList();
    }

    /**
     * The toggle must carry an Integer tag set by collectToggles; an untagged toggle throws.
     */
    private int getDayValue(ToggleButton togglebutton) {
        return ((Integer) togglebutton.getTag()).intValue();
    }

    /**
     * Returns null when no toggle carries that day value.
     */
    private ToggleButton findToggle(int i) {
        ToggleButton togglebutton;
        Iterator iterator = dayToggles.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ToggleButton togglebutton1 = (ToggleButton) iterator.next();
            if (((Integer) togglebutton1.getTag()).intValue() == i) {
                return togglebutton1;
            }
        } while (true);
        togglebutton = null;
        return togglebutton;
    }

    /**
     * On success, afterSave runs only when the helper is not shown, and editing always finishes.
     * On failure, a dialog opens whose OK button only closes it.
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
            AlertDialog alertdialog = (new android.app.AlertDialog.Builder(this)).create();
            alertdialog.setMessage(getString(R.string.alarm_save_failed));
            DismissClickListener dialoginterfaceonclicklistener = new DismissClickListener(this);
            alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), dialoginterfaceonclicklistener);
            alertdialog.show();
        }
    }

    /**
     * Yes goes back to the alarm list; No only closes the dialog.
     */
    private void confirmCancel() {
        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(this)).create();
        alertdialog.setMessage(getString(R.string.alarm_cancel_notify));
        CancelConfirmListener dialoginterfaceonclicklistener = new CancelConfirmListener(this);
        alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), dialoginterfaceonclicklistener);
        alertdialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel_no), dialoginterfaceonclicklistener);
        alertdialog.show();
    }

    // Tags each toggle with its Calendar day value
    private void collectToggles() {
        // Must run after onCreate has bound all seven toggles.
        if (dayToggles == null)
            dayToggles = new ArrayList();
        dayToggles.clear();
        // List order does not matter, because findToggle looks up toggles by tag.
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
     * Unchecks every toggle, then checks only the days in selectedDays. Unknown day values are
     * ignored.
     */
    private void refreshToggles() {
        for (Iterator iterator = dayToggles.iterator(); iterator.hasNext(); ((ToggleButton) iterator.next()).setChecked(false));
        int days[] = selectedDays;
        int i = days.length;
        for (int j = 0; j < i; j++) {
            int k = days[j];
            ToggleButton togglebutton = findToggle(k);
            if (togglebutton != null)
                togglebutton.setChecked(true);
        }

    }

    private void updateDaysText() {
        selectedDaysText.setText(buildDaysText());
    }

    private String buildDaysText() {
        return AlarmTextFormatter.formatLoop(repeatType, selectedDays, this);
    }

    /**
     * Saving needs a non-blank name and at least one selected day.
     */
    private boolean isInputValid() {
        String s = nameEdit.getText().toString();
        return s != null && !s.trim().isEmpty() && selectedDays.length != 0;
    }

    /**
     * Shown only when adding an alarm, the hide_helper preference is empty, and a helper exists.
     */
    private boolean shouldShowHelper() {
        if (!(this instanceof AddAlarmActivity))
            return false;
        return UserIdPrefs.getPreference("hide_helper", "").isEmpty() && HelperFactory.getHelper() != null;
    }

    abstract void initSelectedDays();

    @Override
    public void onTimeChanged(int i, int j) {
        // The arguments are ignored; the hour is read back together with the AM/PM state.
        Pair pair = getSelectedTime();
        selectedTimeText.setText(AlarmTextFormatter.formatTime(((Integer) pair.first).intValue(), ((Integer) pair.second).intValue()));
    }

    public void afterTextChanged(Editable editable) {
        saveButton.setEnabled(isInputValid());
    }

    abstract boolean validateAlarm();

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    protected void afterSave() {
    }

    /**
     * Plans the next ring through the compute service, then closes the editor.
     */
    private void finishEditing() {
        scheduleAlarmCompute();
        finish();
    }

    protected Pair getSelectedTime() {
        int i = clockView.getCurrentHour();
        int j = clockView.getCurrentMinute();
        // An unchecked AM/PM toggle adds 12: clock hour 7 becomes 19.
        if (!amPmToggle.isChecked())
            i += 12;
        return new Pair(Integer.valueOf(i), Integer.valueOf(j));
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        if (compoundbutton.getId() == R.id.switchAmPm) {
            // The AM/PM switch only refreshes the time text.
            onTimeChanged(clockView.getCurrentHour(), clockView.getCurrentMinute());
        } else {
            int i = getDayValue((ToggleButton) compoundbutton);
            if (i >= 0) {
                // Rebuilding without the day and re-adding it when checked keeps the days unique
                // and ascending. For example, {2,3,4,5,6} with Sunday on gives {1,2,3,4,5,6}, and
                // with Wednesday off gives {2,3,5,6}.
                ArrayList arraylist = new ArrayList();
                int days[] = selectedDays;
                int j = days.length;
                for (int k = 0; k < j; k++) {
                    Integer integer = Integer.valueOf(days[k]);
                    if (integer.intValue() != i)
                        arraylist.add(integer);
                }

                if (flag)
                    arraylist.add(Integer.valueOf(i));
                // A new array leaves defaultDays untouched.
                selectedDays = new int[arraylist.size()];
                for (int l = 0; l < arraylist.size(); l++)
                    selectedDays[l] = ((Integer) arraylist.get(l)).intValue();

                Arrays.sort(selectedDays);
            }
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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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
        // Day toggle listeners are not attached here; onResume attaches them after setting states.
        collectToggles();
    }

    @Override
    protected void onDestroy() {
        if (clockView != null) {
            // Frees the clock bitmaps before the activity goes away.
            clockView.recycleBitmaps();
            clockView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Iterator iterator = dayToggles.iterator();
        do {
            if (!iterator.hasNext())
                break;
            ToggleButton togglebutton = (ToggleButton) iterator.next();
            // Detached so refreshToggles in onResume can set states without rewriting
            // selectedDays.
            togglebutton.setOnCheckedChangeListener(null);
        } while (true);
        // The clock listener is static, so it is cleared while paused and set again in onResume.
        ClockView.clearListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass hook runs before the toggles are refreshed from selectedDays.
        initSelectedDays();
        // Toggle states are set before listeners are reattached, so these changes fire no
        // callbacks.
        refreshToggles();
        updateDaysText();
        ToggleButton togglebutton;
        for (Iterator iterator = dayToggles.iterator(); iterator.hasNext(); togglebutton.setOnCheckedChangeListener(this))
            togglebutton = (ToggleButton) iterator.next();

        ClockView.setListener(this);
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }
}
