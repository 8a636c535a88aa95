/*
 * A dialog preference that lets the user pick an integer from min to max in step increments. The
 * NumberPicker works on indices 0..n-1 into an array of string labels, so the chosen number is
 * recovered by parsing the label at the picked index. The value is loaded or seeded in
 * onSetInitialValue, snapped to the nearest label when the dialog opens, and persisted as an int
 * only when the user confirms.
 */
package com.melvatro.alarm.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melvatro.alarm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import dalrivik.AppLog;

public class NumberPickerPreference extends DialogPreference {

    /**
     * Read from the XML defaultValue attribute and used as the fallback when no int has been
     * persisted yet.
     */
    private int defaultValue = 1;
    private int minValue = 0;
    private int maxValue = 100;
    private int step = 1;
    private String unit = "";
    /**
     * The current value; it is updated only when the initial value is set or when the dialog is
     * confirmed.
     */
    private int value = 0;
    private TextView unitsView = null;

    private NumberPicker picker = null;
    private TextView dialogUnitsView = null;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // unit is null when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.numberPickerCustomProperties);
        this.minValue = a.getInt(R.styleable.numberPickerCustomProperties_minValue, 0);
        this.maxValue = a.getInt(R.styleable.numberPickerCustomProperties_maxValue, 100);
        this.step = a.getInt(R.styleable.numberPickerCustomProperties_stepValue, 1);
        this.unit= a.getString(R.styleable.numberPickerCustomProperties_unitText);
        a.recycle();

        // get default value
        a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.defaultValue });
        defaultValue = a.getInt(0, 1);
        a.recycle();
        AppLog.logDebug("alarmapp", "NumberPickerPreference default=" + defaultValue +
                ";min=" + minValue + ";max=" + maxValue + ";step=" + step + ";unit=" + unit);

        setLayoutResource(R.layout.preference_common_layout);
        setDialogLayoutResource(R.layout.dialog_number_picker);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }


    // index of the displayed value closest to the given one (the last one on ties)
    private int findNearestIndex(String[] displayValues, int value) {
        // Uses <= so a later label wins on equal distance. For example, with labels 0,5,10 and
        // value 7 the deltas are 7,2,3, giving index 1; with labels 0,10 and value 5 both deltas
        // are 5, giving index 1.
        int delta = Integer.MAX_VALUE;
        int index = 0;
        for(int i = 0; i < displayValues.length; i++) {
            int delta2 = Math.abs(Integer.parseInt(displayValues[i]) - value);
            if (delta2 <= delta) {
                delta = delta2;
                index = i;
            }
        }

        return index;
    }

    /**
     * Collects the step multiples inside the range plus both ends, sorted ascending as strings.
     * For example, min 3, max 17 and step 5 give 3, then 5, 10, 15; 20 stops the loop, and adding
     * 17 yields 3,5,10,15,17.
     */
    private String[] buildDisplayValues(int min, int max, int step) {
        // A set, so min or max that already lie on the step grid are not listed twice.
        HashSet<Integer> hs = new HashSet<Integer>();
        for (int i = min; i <= max; ) {
            hs.add(Integer.valueOf(i));

            // An off-grid start is rounded up to the next multiple, e.g. 3 becomes 3-3+5=5, so
            // every later label lies on the step grid.
            if (i % step == 0)
                i = i + step;
            else
                i = i - i % step + step;
        }

        hs.add(Integer.valueOf(min));
        hs.add(Integer.valueOf(max));

        ArrayList<Integer> array = new ArrayList<Integer>();
        array.addAll(hs);
        // Sorting is needed because HashSet iteration order is unspecified.
        Collections.sort(array);
        String[] displayValues = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            displayValues[i] = "" + array.get(i);
        }

        return displayValues;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = (NumberPicker) view.findViewById(R.id.numberPickerValue);
        dialogUnitsView = (TextView) view.findViewById(R.id.txtUnits);
        // The labels are set before the range, and the range is the index span of the array, so
        // every index has a label.
        String[] displayValues = buildDisplayValues(minValue, maxValue, step);
        picker.setDisplayedValues(displayValues);
        picker.setMinValue(0);
        picker.setMaxValue(displayValues.length - 1);
        // A stored value that is not a label is shown as the nearest one. For example, 7 with
        // labels 5 and 10 preselects 5.
        picker.setValue(findNearestIndex(displayValues, value));
        dialogUnitsView.setText(unit);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row's units label is refreshed on every bind.
        unitsView = (TextView)view.findViewById(R.id.txtUnits);
        unitsView.setText(unit);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel leaves both the field and the stored value unchanged.
        if (positiveResult) {
            int index = picker.getValue();
            // Rebuilt from the same fields, so the index maps to the label the dialog showed.
            String[] displayValues = buildDisplayValues(minValue, maxValue, step);
            value = Integer.parseInt(displayValues[index]);
            persistInt(value);
            notifyChanged(); //make it callback, otherwise the new value will not dislayed
        }

        AppLog.logDebug("alarmapp", "NumberPickerPreference onDialogClosed value=" + value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to the constructor's XML-read default when the attribute is not present in
        // the array.
        return a.getInteger(index, defaultValue);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        AppLog.logDebug("alarmapp", "NumberPickerPreference onSetInitialValue, restorePersistedValue=" + restoreValue + ";defaultValue=" + defaultValue);

        // Restoring reads the stored int, with the field default as fallback. Otherwise the
        // framework's default object is cast to Integer and written, which matches what
        // onGetDefaultValue returns.
        if (restoreValue) {
            value = getPersistedInt(this.defaultValue);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }
}
