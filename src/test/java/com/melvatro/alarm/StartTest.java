/*
 * Robolectric tests of what ListAlarmActivity does at start. On a first start it finishes at once,
 * the pull broadcast is sent and AddAlarmActivity is started. After welcomed() it stays open: it
 * shows the no-alarm header while nothing is saved, and once saveAlarm has stored one alarm, a
 * newly built activity lists it with its ring time and a countdown.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatro.alarm.ui.AddAlarmActivity;
import com.melvatro.alarm.ui.ListAlarmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTestBase {

    @Test
    public void firstStartSendsThePullBroadcastAndOpensTheEditor() {
        ListAlarmActivity list = Robolectric.buildActivity(ListAlarmActivity.class).setup().get();

        // By the time setup() returns, the list screen is already finishing, so the user never
        // stays on it.
        assertTrue(list.isFinishing());
        assertTrue(pullBroadcastSent());
        assertEquals(AddAlarmActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartSaysNoAlarmThenListsTheSavedAlarmWithTheCountdown() {
        welcomed();
        ListAlarmActivity empty = Robolectric.buildActivity(ListAlarmActivity.class).setup().get();
        assertEquals(empty.getString(R.string.no_alarm),
                ((TextView) empty.findViewById(R.id.txtNextRingTimeHeader)).getText().toString());
        saveAlarm("Work", 7, 30, true, 1, 2, 3, 4, 5, 6, 7);

        ListAlarmActivity list = Robolectric.buildActivity(ListAlarmActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup before the asserts below read the
        // views.
        ShadowLooper.idleMainLooper();

        assertFalse(list.isFinishing());
        ListView rows = list.findViewById(R.id.listAlarms);
        assertEquals(1, rows.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row view whose texts can be read.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Work", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // Hour 7 and minute 30 passed to saveAlarm show zero-padded as 07:30.
        assertEquals("07:30", ((TextView) row.findViewById(R.id.txtAlarmRingTimeHourMinute)).getText().toString());
        assertEquals(list.getString(R.string.next_alarm_ring_time),
                ((TextView) list.findViewById(R.id.txtNextRingTimeHeader)).getText().toString());
        // Only non-emptiness is checked, because the countdown text depends on the current time.
        assertFalse(((TextView) list.findViewById(R.id.txtNextRingTimeBodyBiggerValue)).getText().toString().isEmpty());
    }
}
