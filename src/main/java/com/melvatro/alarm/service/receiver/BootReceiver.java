/*
 * Reacts to any broadcast delivered to it by logging, then, in order, starting the alarm compute
 * service, starting the music purge service and sending the music pull broadcast through
 * Navigator.
 */
package com.melvatro.alarm.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalrivik.AppLog;
import dalrivik.Navigator;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logInfo(
				"alarmapp",
				"receive boot complete, then to start AlarmComputeService, PurgeMusicService and MusicTaskReceiver");

		Navigator.startAlarmComputeService(context);
		Navigator.startMusicPurgeService(context);
		Navigator.sendMusicPullBroadcast(context);
	}

}
