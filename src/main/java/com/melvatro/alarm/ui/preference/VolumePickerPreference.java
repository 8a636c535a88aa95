/*
 * A preference row with an inline SeekBar for a volume from 0 to a configurable maximum, which
 * defaults to AppUtil's maximum volume. Every progress change, including one made by setVolume, is
 * persisted, and when it is above zero it is also applied as the music volume. onSetInitialValue
 * sets the starting volume, and onBindView then pushes it into the seek bar.
 */
package com.melvatro.alarm.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.melvatro.alarm.R;

import dalrivik.AppLog;
import dalrivik.AppUtil;

public class VolumePickerPreference  extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Evaluated once per instance, before the constructor body runs, and used to seed the three
     * fields below until the XML attributes override them.
     */
    private int systemVolume = AppUtil.getMaxVolume();
    private int maxVolume = systemVolume;
    private int defaultVolume = systemVolume;
    private int volume = systemVolume;
    private SeekBar seekBar = null;

    public VolumePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_volume_picker);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.defaultValue,
                R.attr.mymaxValue,
        });

        // Indices 0 and 1 follow the order of the attribute array above; missing attributes fall
        // back to the system maximum.
        defaultVolume = a.getInt(0, systemVolume);
        maxVolume = a.getInt(1, systemVolume);
        volume = defaultVolume;
        a.recycle();

        AppLog.logDebug("alarmapp", "VolumePickerPreference max=" + maxVolume + ";default=" + defaultVolume);
    }

    /**
     * Does nothing until the row has been bound, because it needs the seek bar.
     */
    public void setVolume(int value) {
        if(seekBar != null) {
            volume = value;
            persistInt(volume);
            seekBar.setProgress(volume);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        AppLog.logDebug("alarmapp", "VolumePickerPreference onBindView value=" + volume + ";maxValue=" + maxVolume);
        seekBar = (SeekBar) view.findViewById(R.id.seekBarVolume);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(volume);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Unlike the constructor, this falls back to 1; onSetInitialValue ignores the object
        // anyway and uses defaultVolume.
        return a.getInteger(index, 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppLog.logDebug("alarmapp", "VolumePickerPreference onProgressChanged progress=" + progress);
        volume = progress;
        persistInt(volume);
        notifyChanged(); //make it callback, otherwise the new value will not dislayed
        // Zero is stored but not applied, so dragging to zero leaves the music volume at its
        // previous level.
        if(volume > 0)
            AppUtil.setMusicVolume(progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        AppLog.logDebug("alarmapp", "VolumePickerPreference onSetInitialValue restorePersistedValue=" + restoreValue + ";defaultValue=" + defaultValue);

        // The default object passed in is ignored; both branches use the constructor's
        // defaultVolume.
        if (restoreValue) {
            volume = getPersistedInt(defaultVolume);
        } else {
            volume = defaultVolume;
            persistInt(volume);
        }
    }
}
