/*
 * Tracks which clock hand, if any, a touch is dragging.
 */
package com.melvatro.alarm.ui.view;

enum SelectionState{
	INIT,
	HOUR_SELECTED,
	MINUTE_SELECTED
}
