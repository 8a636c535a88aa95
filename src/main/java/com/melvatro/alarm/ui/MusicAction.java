/*
 * Names the three row actions that MusicActionListener dispatches on.
 */
package com.melvatro.alarm.ui;

enum MusicAction {
    Unlike,
    Praise,
    Trash
}
