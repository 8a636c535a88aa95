/*
 * Shows the stored alarms in a list, with a countdown to the next ring time at the top. onResume
 * reads all alarms from MusicAlarmDao. When at least one exists, it loads the next ring time into
 * nextRingTime, posts message 102 to the handler and installs an AlarmAdapter; onPause removes
 * pending 102 messages. updateNextRingTimeViews turns nextRingTime into countdown text, or blanks
 * the fields when no time is known. A tap opens the editor, a long press asks to delete through
 * DeleteAlarmListener, and the three header buttons navigate via Navigator.
 */
package com.melvatro.alarm.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.Alarm;

import java.util.List;

import dalrivik.AlarmTextFormatter;
import dalrivik.AppLog;
import dalrivik.CountdownText;
import dalrivik.DayRelative;
import dalrivik.MusicAlarmDao;
import dalrivik.Navigator;

public class ListAlarmActivity extends WelcomeActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private LinearLayout settingsButton = null;
	private LinearLayout addAlarmButton = null;
	private LinearLayout manageMusicButton = null;
	private ListView alarmListView = null;

	private TextView nextRingTimeHeader = null;
	private TextView nextRingTimeBiggerValue = null;
	private TextView nextRingTimeBiggerUnit = null;
	private TextView nextRingTimeSmallerValue = null;
	private TextView nextRingTimeSmallerUnit = null;

	/**
	 * Rebuilt on each resume that finds at least one alarm.
	 */
	AlarmAdapter alarmAdapter = null;

	/**
	 * Next ring time of the soonest alarm, or -1 when none is known. A negative value skips the
	 * countdown.
	 */
	long nextRingTime = -1L;

	/**
	 * Receives message code 102 posted by startRefresh; cancelRefresh removes pending messages
	 * with the same code.
	 */
	Handler handler = new AlarmTickHandler(ListAlarmActivity.this);

	/**
	 * Only TODAY gets the highlight color; every other category uses the disabled text color.
	 */
	int colorForDay(DayRelative day) {
		if (day == DayRelative.TODAY) {
			return getResources().getColor(R.color.today_color);
		} else {
			return getResources().getColor(R.color.common_disable_text);
		}
	}

	/**
	 * Matches the item's smart description against the localized today, tomorrow and
	 * day-after-tomorrow strings. A null item, a null description or any other text gives
	 * LONG_AFTER.
	 */
	DayRelative dayCategoryOf(AlarmItem alarm) {
		DayRelative dayCategory = DayRelative.LONG_AFTER;

		if (alarm != null && alarm.smartDescription != null) {
			String smartDesctiption = alarm.smartDescription;
			if (smartDesctiption.equals(getResources().getString(R.string.today))) {
				dayCategory = DayRelative.TODAY;
			} else if (smartDesctiption.equals(getResources().getString(R.string.tomorrow))) {
				dayCategory = DayRelative.TOMORROW;
			} else if (smartDesctiption.equals(getResources().getString(R.string.after_tomorrow))) {
				dayCategory = DayRelative.DAY_AFTER_TOMOROOW;
			} else {
				dayCategory = DayRelative.LONG_AFTER;
			}
		}

		return dayCategory;
	}

	/**
	 * Reloads nextRingTime before posting the message, so the value is current when message 102 is
	 * handled.
	 */
	final void startRefresh() {
		loadNextRingTime();
		handler.sendEmptyMessage(102);
	}

	/**
	 * Maps an hour to a background: 19 and above gives night, 6 to 18 gives day, and 0 to 5 gives
	 * night. A negative hour is logged and -1 is returned; for example, 20 gives night and 7 gives
	 * day.
	 */
	static int backgroundForHour(int currentHour) {
		int bkg = -1;
		if (currentHour >= 19) {
			bkg = R.drawable.night;
		} else if (currentHour >= 6) {
			bkg = R.drawable.day;
		} else if (currentHour >= 0) {
			bkg = R.drawable.night;
		} else {
			AppLog.logError("alarmapp", "hour parameter is invalid. " + currentHour);
		}
		return bkg;
	}

	private void cancelRefresh() {
		handler.removeMessages(102);
	}

	/**
	 * Resetting to -1 first means a closed database or a missing next alarm leaves the countdown
	 * empty.
	 */
	final void loadNextRingTime() {
		nextRingTime = -1L;
		if (MusicAlarmDao.open()) {
			// The second element of the pair is the next ring time, which the countdown reads.
			Pair<Alarm, Long> nextAlarm = MusicAlarmDao.getNextAlarm();
			if (nextAlarm != null) {
				nextRingTime = nextAlarm.second;
			}
		}
	}

	/**
	 * With no countdown, the header shows the no-alarm text and all four value and unit fields are
	 * cleared.
	 */
	final void updateNextRingTimeViews() {
		CountdownText countdownText = findNextAlarm();
		if (countdownText == null) {
			nextRingTimeHeader.setText(R.string.no_alarm);
			nextRingTimeBiggerValue.setText("");
			nextRingTimeBiggerUnit.setText("");
			nextRingTimeSmallerValue.setText("");
			nextRingTimeSmallerUnit.setText("");
		} else {
			nextRingTimeHeader.setText(R.string.next_alarm_ring_time);
			nextRingTimeBiggerValue.setText(countdownText.primaryValue);
			nextRingTimeBiggerUnit.setText(countdownText.primaryUnit);
			nextRingTimeSmallerValue.setText(countdownText.secondaryValue);
			nextRingTimeSmallerUnit.setText(countdownText.secondaryUnit);
		}
	}

	/**
	 * Returns null when nextRingTime is negative, without calling the formatter.
	 */
	private CountdownText findNextAlarm() {
		CountdownText countdownText = null;
		if (nextRingTime >= 0) {
			countdownText = AlarmTextFormatter.computeCountdown(nextRingTime, this);
		}
		return countdownText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSettings:
			Navigator.openSettings(this);
			break;
		case R.id.btnAddAlarm:
			Navigator.openAddAlarm(this);
			break;
		case R.id.btnManageMusic:
			Navigator.openMusicBox(this);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When handleFirstLaunch returns true, the activity finishes at once and no views are
		// looked up or wired.
		boolean starting = handleFirstLaunch();
		if (starting) {
			finish();
		} else {
			setContentView(R.layout.activity_list_alarm);

			settingsButton = (LinearLayout) findViewById(R.id.btnSettings);
			addAlarmButton = (LinearLayout) findViewById(R.id.btnAddAlarm);
			manageMusicButton = (LinearLayout) findViewById(R.id.btnManageMusic);

			alarmListView = (ListView) findViewById(R.id.listAlarms);

			nextRingTimeHeader = (TextView) findViewById(R.id.txtNextRingTimeHeader);
			nextRingTimeBiggerValue = (TextView) findViewById(R.id.txtNextRingTimeBodyBiggerValue);
			nextRingTimeBiggerUnit = (TextView) findViewById(R.id.txtNextRingTimeBodyBiggerUnit);
			nextRingTimeSmallerValue = (TextView) findViewById(R.id.txtNextRingTimeBodySmallerValue);
			nextRingTimeSmallerUnit = (TextView) findViewById(R.id.txtNextRingTimeBodySmallerUnit);

			settingsButton.setOnClickListener(this);
			addAlarmButton.setOnClickListener(this);
			manageMusicButton.setOnClickListener(this);
			alarmListView.setOnItemClickListener(this);
			alarmListView.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only AlarmItem rows open the editor; a null row or any other row type is logged and
		// ignored.
		Object selectObj = parent.getItemAtPosition(position);
		if (selectObj == null) {
			AppLog.logError("alarmapp", "onItemClick selection null");
		} else if (!(selectObj instanceof AlarmItem)) {
			AppLog.logError("alarmapp", "onItemClick selected type invalid, type=" + selectObj.getClass().getName());
		} else {
			AlarmItem aItem = (AlarmItem) selectObj;
			Navigator.openEditAlarm(this, aItem.alarm);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object selectObj = parent.getItemAtPosition(position);
		if (selectObj == null) {
			AppLog.logError("alarmapp", "onItemLongClick selection null");
			return false;
		} else if (!(selectObj instanceof AlarmItem)) {
			AppLog.logError("alarmapp", "onItemLongClick selected type invalid, type=" + selectObj.getClass().getName());
			return false;
		}

		Alarm alarm = ((AlarmItem) selectObj).alarm;

		// One listener handles both buttons and gets the alarm and the row position.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(alarm.getName());
		alertDialog.setMessage(getString(R.string.confirm_delete_alarm));
		DeleteAlarmListener l = new DeleteAlarmListener(this, alarm, position);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), l);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), l);

		// Returning true consumes the long press, so the item click handler does not also fire.
		alertDialog.show();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending refresh message while the screen is hidden; onResume posts it again
		// when alarms exist.
		cancelRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The refresh and the adapter are set only when the list is non-empty. A null or empty
		// result just logs and leaves any earlier adapter in place.
		if (MusicAlarmDao.open()) {
			List<Alarm> alarms = MusicAlarmDao.getAllAlarms();
			if (alarms == null) {
				AppLog.logError("alarmapp", "getAllAlarms from db failed");
			} else if (alarms.isEmpty()) {
				AppLog.logInfo("alarmapp", "no alarm exist currently");
			} else {
				startRefresh();
				alarmAdapter = new AlarmAdapter(this, alarms);
				alarmListView.setAdapter(alarmAdapter);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Runs when the window gains focus, when layout heights are known. The background
			// image is sized to the container's height only when that height is positive.
			View imageContainer = findViewById(R.id.containerBkg);
			int containerHeight = imageContainer.getHeight();
			if (containerHeight > 0) {
				View imageBkg = findViewById(R.id.imgBkg);
				setViewHeight(imageBkg, containerHeight);
			}
		}
	}
}
