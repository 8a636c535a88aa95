/*
 * Callback taking an hour and minute, as ClockView reports changes.
 */
package com.melvatro.alarm.ui.view;

public interface TimeListener {
	void onTimeChanged(int hour, int minute);
}
