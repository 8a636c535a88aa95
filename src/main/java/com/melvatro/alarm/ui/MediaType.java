/*
 * The kind of sound a ringing alarm plays: music tracks or a ringtone.
 */
package com.melvatro.alarm.ui;

enum MediaType {
    Music,
    RingTone;
}
