/*
 * Screen for creating a new alarm on top of AlarmEditorBase. validateAlarm builds an enabled alarm
 * from the editor's inputs and inserts it, and afterSave shows a toast with the countdown to its
 * first ring.
 */
package com.melvatro.alarm.ui;

import android.util.Pair;
import android.widget.Toast;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.service.alarm.AlarmTimeCalculator;

import dalrivik.AlarmTextFormatter;
import dalrivik.MusicAlarmDao;

public class AddAlarmActivity extends AlarmEditorBase {

	private Alarm alarm = null;

	@Override
	void initSelectedDays() {
		selectedDays = defaultDays;
	}

	@Override
	protected boolean validateAlarm() {
		String name = nameEdit.getText().toString().trim();

		Pair<Integer, Integer> time = getSelectedTime();
		int ringHour = time.first;
		int ringMinute = time.second;

		// Each save builds a new Alarm with automatic music change and no fixed music path.
		// afterSave reads this field, so it must run after this method.
		alarm = new Alarm();
		alarm.setName(name);
		alarm.setLoopType(repeatType);
		alarm.setLoopValues(selectedDays);
		alarm.setRingHour(ringHour);
		alarm.setRingMinute(ringMinute);
		alarm.setMusicAutoChange(true);
		alarm.setFixedMusicPath("");
		alarm.setEnabled(true);
		alarm.setAlreadyRingedTime(0);

		if (!MusicAlarmDao.open()) {
			return false;
		}

		return MusicAlarmDao.insertAlarm(alarm);
	}

	@Override
	protected void afterSave() {
		String countdownText = AlarmTextFormatter.formatCountdown(AlarmTimeCalculator.nextTriggerTime(alarm), this);
		if (countdownText != null) {
			Toast.makeText(this, getString(R.string.alarm_save_success, countdownText), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume resets the clock to 7:30 with the toggle checked.
		amPmToggle.setChecked(true);
		clockView.setTime(7, 30);
	}

}
