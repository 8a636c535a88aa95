/*
 * Builds SettingActivity to check preference summaries, the enabling of the data limit, the linked
 * min and max volume seek bars, the stepped number picker dialog, and the MusicPoolConfig read
 * back from what was stored. It also builds HelpActivity under a chosen maker to check its manual
 * steps, its shortcut buttons once their intents resolve, the stored choice to hide it, and its
 * immediate finish on an unknown maker.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicPoolConfig;
import com.melvatro.alarm.ui.SettingActivity;
import com.melvatro.alarm.ui.helper.HelpActivity;
import com.melvatro.alarm.ui.preference.NumberPickerPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dalrivik.UserIdPrefs;

/** Jobs 11 and 12: the settings screen and the maker helper. */
@Config(qualifiers = "w480dp-h1200dp")
public class SettingsAndHelperTest extends AppTestBase {

    /**
     * Walks the view tree depth first and collects seek bars in layout order; only rows the list
     * has built as views are searched.
     */
    private static void findSeekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findSeekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String summary(SettingActivity settings, String key) {
        // String.valueOf turns a missing summary into the text null, so the assertion fails with a
        // readable value.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    @Test
    public void settingsShowTheirValuesKeepVolumesInOrderAndAreReadBack() {
        Calendar now = Calendar.getInstance();
        // This month's key with 2 * 1024 * 1024 bytes makes the used data summary read 2MB.
        UserIdPrefs.savePreference("current_month", now.get(Calendar.YEAR) + "_" + now.get(Calendar.MONTH));
        UserIdPrefs.savePreference("current_used_data", "" + 2 * 1024 * 1024);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("No", summary(settings, "only_download_music_on_wifi"));
        assertEquals("30", summary(settings, "download_music_limit_pre_month"));
        assertEquals("No", summary(settings, "only_play_in_morning"));
        assertEquals("10", summary(settings, "play_music_times_one_morning"));
        assertEquals("2MB used", summary(settings, "used_data_flow_this_month"));
        Preference limit = settings.findPreference("download_music_limit_pre_month");
        // The limit is enabled while wifi-only is off; turning wifi-only on disables it.
        assertTrue(limit.isEnabled());

        ((ListPreference) settings.findPreference("only_download_music_on_wifi")).setValue("1");
        assertFalse(limit.isEnabled());
        assertEquals("Yes", summary(settings, "only_download_music_on_wifi"));
        ((ListPreference) settings.findPreference("only_play_in_morning")).setValue("1");

        // The first seek bar found is min volume and the second max volume; morning-only was just
        // turned on and reads back as hours 5 to 10.
        List<SeekBar> volumes = new ArrayList<>();
        findSeekBars(settings.getListView(), volumes);
        SeekBar min = volumes.get(0), max = volumes.get(1);
        // Raising min to 9 above max 6 pushes max up to 9, and lowering max to 2 below min 9 pulls
        // min down to 2, so min stays at or below max in both moves.
        max.setProgress(6);
        min.setProgress(9);
        assertEquals(9, max.getProgress());
        max.setProgress(2);
        assertEquals(2, min.getProgress());

        // Read back from storage: wifi-only on, hours 5 to 10 from the morning setting, both
        // volumes 2, the default 30 MB limit and 10 minutes per alarm.
        MusicPoolConfig config = MusicConfigs.getMusicConfig(true);
        assertTrue(config.isOnlyWifi());
        assertEquals(5, config.getPlayMinHour());
        assertEquals(10, config.getPlayMaxHour());
        assertEquals(2, config.getMinVolume());
        assertEquals(2, config.getMaxVolume());
        assertEquals(30, config.getMaxDataMBPerMonth());
        assertEquals(10, config.getMinutesPerAlarm());
    }

    @Test
    public void numberPickerOffersSteppedValuesAndStoresThePickedOne() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NumberPickerPreference limit = (NumberPickerPreference) settings.findPreference("download_music_limit_pre_month");
        // Clicking the preference opens its picker dialog, which Robolectric keeps as the latest
        // dialog.
        limit.performClick(settings.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.numberPickerValue);

        String[] values = picker.getDisplayedValues();
        // Fifty values from 10 to 500 in steps of 10, so index i shows 10 + 10 * i and the stored
        // 30 sits at index 2.
        assertEquals(50, values.length);
        assertEquals("10", values[0]);
        assertEquals("500", values[49]);
        assertEquals("30", values[picker.getValue()]);
        assertEquals("MB", ((TextView) dialog.findViewById(R.id.txtUnits)).getText().toString());

        // Index 11 is 10 + 10 * 11 = 120 MB, stored as an int when the dialog is confirmed.
        picker.setValue(11);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, limit.getValue());
        assertEquals(120, MusicConfigs.getMusicConfig(true).getMaxDataMBPerMonth());
    }

    @Test
    public void huaweiHelperShowsItsShortcutsOrTheManualStepsAndCanBeHidden() {
        // No app resolves the maker's system screens yet, so the manual steps show and the first
        // action button stays hidden.
        ShadowBuild.setManufacturer("HUAWEI");
        HelpActivity manual = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(context.getString(R.string.helper_summary), ((TextView) manual.findViewById(R.id.txtHelperSummary)).getText().toString());
        assertEquals(View.VISIBLE, manual.findViewById(R.id.txtHelperManualAction).getVisibility());
        assertEquals(View.GONE, manual.findViewById(R.id.btnHelperAction1).getVisibility());

        // Registering an activity for each of the two intent actions makes them resolvable, so the
        // helper offers one shortcut button per action and hides the unused third.
        for (String action : new String[]{"huawei.intent.action.HSM_BOOTAPP_MANAGER", "huawei.intent.action.HSM_PROTECTED_APPS"}) {
            ResolveInfo settingsScreen = new ResolveInfo();
            settingsScreen.activityInfo = new android.content.pm.ActivityInfo();
            settingsScreen.activityInfo.packageName = "com.huawei.systemmanager";
            settingsScreen.activityInfo.name = action;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), settingsScreen);
        }
        HelpActivity shortcuts = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.GONE, shortcuts.findViewById(R.id.txtHelperManualAction).getVisibility());
        assertEquals("Allow auto start", ((TextView) shortcuts.findViewById(R.id.btnHelperAction1)).getText().toString());
        assertEquals("Protect from closing", ((TextView) shortcuts.findViewById(R.id.btnHelperAction2)).getText().toString());
        assertEquals(View.GONE, shortcuts.findViewById(R.id.btnHelperAction3).getVisibility());

        ((CheckBox) shortcuts.findViewById(R.id.ckxHelperShowAgain)).setChecked(true);
        // With the check box ticked, OK stores hide_helper as true and closes the helper.
        shortcuts.findViewById(R.id.btnOk).performClick();
        assertTrue(shortcuts.isFinishing());
        assertEquals("true", UserIdPrefs.getPreference("hide_helper", ""));
    }

    @Test
    public void helperClosesOnAnUnknownMaker() {
        ShadowBuild.setManufacturer("Acme");
        // A maker the helper has no steps for makes it finish during setup.
        assertTrue(Robolectric.buildActivity(HelpActivity.class).setup().get().isFinishing());
    }
}
