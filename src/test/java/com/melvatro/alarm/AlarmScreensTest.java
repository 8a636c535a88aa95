/*
 * Drives the add, edit and list screens under Robolectric and checks both the widgets and the rows
 * stored through MusicAlarmDao. Each test builds an activity, acts on its views, then reads the
 * database and the shadows for started activities, toasts and dialogs. Work triggered by a change
 * is posted to the main looper, so tests idle it before asserting. Each save is expected to leave
 * exactly the rows the test created, so the database is assumed empty at the start. saveAlarm,
 * welcomed and context are inherited from AppTestBase.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.service.alarm.AlarmComputeService;
import com.melvatro.alarm.ui.AddAlarmActivity;
import com.melvatro.alarm.ui.EditAlarmActivity;
import com.melvatro.alarm.ui.ListAlarmActivity;
import com.melvatro.alarm.ui.view.ClockView;
import com.melvatro.alarm.ui.view.CustomToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import dalrivik.MusicAlarmDao;

/** Jobs 2 to 5: add, edit, switch and delete an alarm through the screens. */
public class AlarmScreensTest extends AppTestBase {

    /** A change plans the next ring through RefreshHandler's message 101, five seconds later. */
    private void assertRingPlanned() {
        // idleFor runs every message due within five seconds, including the delayed one;
        // getNextStartedService removes and returns the oldest recorded service start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmComputeService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * Presses a button on the most recently shown dialog, then drains the looper so the work the
     * click posted is done before the caller asserts.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListAlarmActivity openList() {
        welcomed();
        // Calls welcomed first, then creates, starts and resumes the list with setup().
        return Robolectric.buildActivity(ListAlarmActivity.class).setup().get();
    }

    private View firstRow(ListAlarmActivity list) {
        ListView rows = list.findViewById(R.id.listAlarms);
        // A null convertView makes the adapter inflate a fresh row bound to position 0.
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void addAlarmSavesTheRowShowsTheCountdownAndPlansTheRing() {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.txtAlarmName)).setText("Gym");
        // The five weekdays start selected, so this click adds Sunday and the stored list becomes
        // 1 through 6, Sunday to Friday.
        add.findViewById(R.id.btnSelectSunday).performClick();
        ((ClockView) add.findViewById(R.id.tpkAlarm)).setTime(6, 45);
        ((CustomToggleButton) add.findViewById(R.id.switchAmPm)).setChecked(false);
        // An unchecked switchAmPm means afternoon, so 6:45 on the clock shows, and is saved, as
        // 18:45.
        assertEquals("18:45", ((TextView) add.findViewById(R.id.txtAlreadySelectedHourMinute)).getText().toString());

        add.findViewById(R.id.btnSaveAlarm).performClick();

        List<Alarm> saved = MusicAlarmDao.getAllAlarms();
        assertEquals(1, saved.size());
        assertEquals("Gym", saved.get(0).getName());
        assertEquals(18, saved.get(0).getRingHour());
        assertEquals(45, saved.get(0).getRingMinute());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, saved.get(0).getLoopValues());
        // Only the fixed start of the toast is checked, since the countdown that follows depends
        // on the clock.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm saved. It rings in"));
        assertTrue(add.isFinishing());
        // Saving both finishes this screen and opens the list.
        assertEquals(ListAlarmActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertRingPlanned();
    }

    @Test
    public void saveStaysDisabledWithoutANameOrADay() {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        Button save = add.findViewById(R.id.btnSaveAlarm);
        EditText name = add.findViewById(R.id.txtAlarmName);
        // A name made only of spaces counts as empty, so Save stays off even though the field has
        // text.
        name.setText("   ");
        assertFalse(save.isEnabled());
        name.setText("Run");
        assertTrue(save.isEnabled());
        // These five are the days selected by default; unchecking them leaves no day, and Save
        // turns off again.
        for (int id : new int[]{R.id.btnSelectMonday, R.id.btnSelectTuesday, R.id.btnSelectWednesday,
                R.id.btnSelectThursday, R.id.btnSelectFriday}) {
            ((ToggleButton) add.findViewById(id)).setChecked(false);
        }
        assertFalse(save.isEnabled());
    }

    @Test
    public void cancelAsksBeforeLeaving() {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        add.findViewById(R.id.btnCancelAlarm).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button only closes the question, so no activity is started.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertEquals(null, shadowOf(add).getNextStartedActivity());

        add.findViewById(R.id.btnCancelAlarm).performClick();
        // Confirming returns to the list without storing anything; open() must succeed for the
        // empty check to mean anything.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ListAlarmActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MusicAlarmDao.open() && MusicAlarmDao.getAllAlarms().isEmpty());
    }

    @Test
    public void editChangesOnlyTheEditedColumns() {
        // The alarm is stored disabled with days 2 and 3 at 6:00, so the save can be seen to keep
        // those values while name and hour change.
        saveAlarm("Early", 6, 0, false, 2, 3);
        ListAlarmActivity list = openList();
        ListView rows = list.findViewById(R.id.listAlarms);
        // The click records an intent for EditAlarmActivity, and the editor is then built with
        // that intent so it loads this row.
        list.onItemClick(rows, firstRow(list), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        EditAlarmActivity editor = Robolectric.buildActivity(EditAlarmActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.txtAlarmName);
        assertEquals("Early", name.getText().toString());

        name.setText("Late");
        ((CustomToggleButton) editor.findViewById(R.id.switchAmPm)).setChecked(false);
        editor.findViewById(R.id.btnSaveAlarm).performClick();

        Alarm saved = MusicAlarmDao.getAllAlarms().get(0);
        assertEquals("Late", saved.getName());
        // Unchecking AM/PM moves 6:00 to 18:00.
        assertEquals(18, saved.getRingHour());
        assertArrayEquals(new int[]{2, 3}, saved.getLoopValues());
        assertFalse(saved.isEnabled());
        assertRingPlanned();
    }

    @Test
    public void switchingARowOffSavesItAndClearsTheCountdown() {
        saveAlarm("Work", 7, 30, true, 1, 2, 3, 4, 5, 6, 7);
        ListAlarmActivity list = openList();
        View row = firstRow(list);

        ((Switch) row.findViewById(R.id.switchOff)).setChecked(false);
        // The listener's save and the list refresh run through the looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MusicAlarmDao.getAllAlarms().get(0).isEnabled());
        ListView rows = list.findViewById(R.id.listAlarms);
        // A freshly inflated row shows the stored state rather than the state of the toggled view.
        View shown = rows.getAdapter().getView(0, null, rows);
        assertEquals("Off", ((TextView) shown.findViewById(R.id.txtAlarmRingTimeSmartDescription)).getText().toString());
        // With the only alarm off, the header reports that no ring is due.
        assertEquals("No alarm", ((TextView) list.findViewById(R.id.txtNextRingTimeHeader)).getText().toString());
        assertRingPlanned();
    }

    @Test
    public void longPressAndConfirmDeletesTheAlarm() {
        saveAlarm("Nap", 14, 0, true, 1);
        saveAlarm("Alarm", 15, 0, true, 1);
        ListAlarmActivity list = openList();
        ListView rows = list.findViewById(R.id.listAlarms);
        // Row order is left to the adapter, so the test finds which of the two positions holds
        // Nap.
        int nap = "Nap".equals(((TextView) firstRow(list).findViewById(R.id.txtName)).getText().toString()) ? 0 : 1;
        View napRow = rows.getAdapter().getView(nap, null, rows);

        // A long press only asks for confirmation; the positive button performs the delete.
        list.onItemLongClick(rows, napRow, nap, 0);
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, MusicAlarmDao.getAllAlarms().size());
        // Both the table and the adapter lose the row.
        assertEquals(1, rows.getAdapter().getCount());
        // the list reuses the deleted alarm's row for one whose name, the default one, is not shown
        assertEquals("", ((TextView) rows.getAdapter().getView(0, napRow, rows).findViewById(R.id.txtName)).getText().toString());
        assertRingPlanned();
    }
}
