/*
 * Shows the preference screen for alarms and music download, keeping summaries, enabled states and
 * help text in step with stored values. Refreshing happens in onResume and again for each changed
 * key through the change listener, which is registered on resume and removed on pause. The volume
 * in effect on entry is saved and put back on pause, so volume previews made on this screen do not
 * last. Changes to the minimum and maximum volume keep min <= max by raising or lowering the other
 * value.
 */
package com.melvatro.alarm.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicPoolConfig;
import com.melvatro.alarm.ui.helper.HelperFactory;
import com.melvatro.alarm.ui.helper.HelperInfo;
import com.melvatro.alarm.ui.preference.CustomListPreference;
import com.melvatro.alarm.ui.preference.NumberPickerPreference;
import com.melvatro.alarm.ui.preference.VolumePickerPreference;

import java.util.Calendar;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.UserIdPrefs;

public class SettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
    private static final String TAG = "alarmapp";
    
    private int savedVolume = 0;
    
    /**
     * Returns the default when the key is absent instead of relying on the stored type.
     */
    private int getIntPreference(String key, int defValue)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
        if (sp.contains(key))
        {
            return sp.getInt(key, defValue);
        }
        else
        {
            return defValue;
        }
    }
    
    private void updateWifiLimitState()
    {
        ListPreference only_download_music_on_wifi = (ListPreference)findPreference("only_download_music_on_wifi");
        Preference limitPerMonth_pref = findPreference("download_music_limit_pre_month");

        if (only_download_music_on_wifi != null && limitPerMonth_pref != null)
        {
            // A wifi-only value of "1" disables the monthly limit preference; any other value
            // enables it.
            if ("1".equals(only_download_music_on_wifi.getValue()))
            {
                limitPerMonth_pref.setEnabled(false);
                AppLog.logDebug(TAG, "disable limit per month" + " preference." + "value" + "=" + only_download_music_on_wifi.getValue());
            }
            else
            {
                limitPerMonth_pref.setEnabled(true);
                AppLog.logDebug(TAG, "enable limit per month" + " preference." + "value" + "=" + only_download_music_on_wifi.getValue());
            }
        }
    }
    
    private void updateSummary(Preference preference)
    {
        if (preference == null)
        {
            return;
        }
        
        // Only list and number preferences get summaries; other types, and keys with no
        // preference, are left unchanged.
        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference)preference;
            listPreference.setSummary(listPreference.getEntry());
        }
        else if (preference instanceof NumberPickerPreference)
        {
            NumberPickerPreference numberPickerPreference = (NumberPickerPreference)preference;
            numberPickerPreference.setSummary(numberPickerPreference.getValue() + "");
        }
    }
    
    private void updateDataUsageSummary()
    {
        Preference pref = findPreference("used_data_flow_this_month");

        if (pref != null)
        {
            pref.setSummary(getDataUsageText());
        }
    }
    
    private void setVolumePreference(String key, int value)
    {
        VolumePickerPreference pref = (VolumePickerPreference)findPreference(key);

        if (pref != null)
        {
            pref.setVolume(value);
        }
    }
    
    private String getDataUsageText()
    {
        Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH counts from zero, so January gives the year followed by _0; this must
        // match how current_month is stored.
        String month = calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH);

        // A stored month that differs means the usage belongs to an earlier month, so zero is
        // shown.
        if (!month.equals(UserIdPrefs.getPreference("current_month", null)))
        {
            return "0kb";
        }

        String data = "0";

        // A stored value that is not a number, or an empty formatted result, also yields "0kb".
        try
        {
            data = UserIdPrefs.getPreference("current_used_data", data);

            data = AppUtil.formatSize( Long.parseLong(data) );

            if (data.isEmpty())
            {
                data = "0kb";
            }
            else
            {
                data = getString(R.string.used_data, data);
            }
        }
        catch (Exception e)
        {
            AppLog.logException(TAG, "", e);
            data = "0kb";
        }

        return data;
    }

    private void updateMorningSummary()
    {
        CustomListPreference pref = (CustomListPreference)findPreference("only_play_in_morning");
        if (pref != null)
        {
            String morning = pref.getValue();
            
            // Any value other than "1" shows the no-ringtone text.
            if (morning.equals("1"))
            {
                pref.setInformation(getResources().getString(R.string.play_ringtone_other_hour_except_morning));
            }
            else
            {
                pref.setInformation(getResources().getString(R.string.no_play_ringtone));
            }
        }
    }
    
    private void updateHelpTitle()
    {
        Preference pref = findPreference("help");
        if (pref != null)
        {
            pref.setTitle( getConnectionInfo() );
        }
    }
    
    private String getConnectionInfo()
    {
        String info = "";
        
        HelperInfo infoHelper = HelperFactory.getHelper();
        
        if (infoHelper != null)
        {
            // Helper text, when a helper exists, comes first, followed by three line breaks and
            // the connection text.
            info = infoHelper.buildText() + "\n\n\n";
        }
        
        info += getResources().getString(R.string.connection_info);
        
        return info;
    }
    
    private void applyListPadding()
    {
        float density = getResources().getDisplayMetrics().density;
        
        // Converts 5 dp to pixels and truncates. A density of 2.0 gives 10 px, and a density of
        // 1.5 gives 7 px.
        int padding = (int)(5.0f * density);

        getListView().setPadding(padding, 0, padding, 0);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (AppUtil.isMonkeyTest())
        {
            // finish only schedules the close; the rest of onCreate still runs.
            this.finish();
        }

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);

        // With readAgain false, the XML defaults are written only on the first run and do not
        // overwrite stored choices.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        applyListPadding();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Captured before any volume preview, so onPause can restore it.
        savedVolume = AppUtil.getCurrentVolume();

        updateSummary( findPreference("play_music_times_one_morning") );
        updateSummary( findPreference("only_download_music_on_wifi") );
        updateSummary( findPreference("download_music_limit_pre_month") );
        updateSummary( findPreference("only_play_in_morning") );

        updateWifiLimitState();

        updateDataUsageSummary();

        updateMorningSummary();

        updateHelpTitle();

        // Registered here and removed in onPause, so the callback fires only while the screen is
        // visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override 
    protected void onPause() 
    {
        // The volume is restored before the listener is removed and before the superclass pause
        // runs.
        AppUtil.setMusicVolume(savedVolume, false);

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        updateSummary( findPreference(key) );

        if (key.equals("only_download_music_on_wifi"))
        {
            updateWifiLimitState();
        }
        else if (key.equals("only_play_in_morning"))
        {
            updateMorningSummary();
        }
        else if (key.equals("min_volume"))
        {
            int minValue = getIntPreference("min_volume", 4);
            int maxValue = getIntPreference("max_volume", MusicPoolConfig.DEFAULT_MAX_VOLUME);

            // Example: min 8 with max 5 raises max to 8. When absent, min defaults to 4 and max
            // defaults to the config default.
            if (minValue > maxValue)
            {
                setVolumePreference("max_volume", minValue);
            }
        }
        else if (key.equals("max_volume"))
        {
            int minValue = getIntPreference("min_volume", 4);
            int maxValue = getIntPreference("max_volume", MusicPoolConfig.DEFAULT_MAX_VOLUME);

            if (maxValue < minValue)
            {
                setVolumePreference("min_volume", maxValue);
            }
        }
    }

}
