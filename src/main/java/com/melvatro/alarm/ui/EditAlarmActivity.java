/*
 * Screen for changing an existing alarm carried in the launching intent. onResume fills the clock,
 * toggle and name from that alarm, and validateAlarm writes the edited values back through
 * MusicAlarmDao.updateAlarm.
 */
package com.melvatro.alarm.ui;

import android.util.Pair;

import com.melvatro.alarm.domain.Alarm;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;

public class EditAlarmActivity extends AlarmEditorBase {

	private Alarm alarm = null;

	@Override
	void initSelectedDays() {
		alarm = AppUtil.alarmFromIntent(getIntent());
		if (alarm == null) {
			AppLog.logError("alarmapp", "EditAlarmActivity got null old intent data.");
		} else {
			// When the alarm is null, selectedDays keeps whatever value the base class holds.
			selectedDays = alarm.getLoopValues();
		}
	}

	@Override
	protected boolean validateAlarm() {
		if (!MusicAlarmDao.open()) {
			return false;
		}

		String name = nameEdit.getText().toString().trim();

		Pair<Integer, Integer> time = getSelectedTime();
		int ringHour = time.first;
		int ringMinute = time.second;

		alarm.setName(name);
		alarm.setLoopValues(selectedDays);
		alarm.setRingHour(ringHour);
		alarm.setRingMinute(ringMinute);
		alarm.setAlreadyRingedTime(0);

		// Only these named fields are passed to the update.
		String[] updateFields = { "name", "ringhour", "ringminute", "loopvalue", "alreadyringrtctime" };
		return MusicAlarmDao.updateAlarm(alarm.getAlarmId(), alarm, updateFields);
	}

	@Override
	protected void onResume() {
		super.onResume();

		alarm = AppUtil.alarmFromIntent(getIntent());

		if (alarm == null) {
			AppLog.logError("alarmapp", "EditAlarmActivity got null old intent data.");
		} else {
			int hour = alarm.getRingHour();
			int minute = alarm.getRingMinute();

			// Converts the 24-hour value for the 12-hour clock: 9 stays 9 with the toggle checked,
			// 15 becomes 3 with it unchecked, and 12 becomes 0 with it unchecked.
			if (hour < 12) {
				amPmToggle.setChecked(true);
			} else {
				hour = hour - 12;
				amPmToggle.setChecked(false);
			}

			clockView.setTime(hour, minute);

			nameEdit.setText(alarm.getName());

			saveButton.setEnabled(true);
		}
	}

}
