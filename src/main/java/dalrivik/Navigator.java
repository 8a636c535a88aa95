/*
 * Starts the app's screens and services through explicit Intents built from the caller's Context.
 * Only the ring screen and the notification PendingIntent add FLAG_ACTIVITY_NEW_TASK, which lets
 * them start from a Context that is not an Activity. The edit screen receives the alarm as a
 * marshalled Parcel byte array from AppUtil.putAlarmExtra. The ring screen receives the Alarm
 * object itself under the same extra key.
 */
package dalrivik;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.service.alarm.AlarmComputeService;
import com.melvatro.alarm.service.music.MusicPullService;
import com.melvatro.alarm.service.music.MusicPurgeService;
import com.melvatro.alarm.ui.AddAlarmActivity;
import com.melvatro.alarm.ui.EditAlarmActivity;
import com.melvatro.alarm.ui.ListAlarmActivity;
import com.melvatro.alarm.ui.MusicBoxActivity;
import com.melvatro.alarm.ui.MusicSelectorActivity;
import com.melvatro.alarm.ui.RecordActivity;
import com.melvatro.alarm.ui.RingAlarmActivity;
import com.melvatro.alarm.ui.SettingActivity;
import com.melvatro.alarm.ui.helper.HelpActivity;

/**
 * 应用程序导航管理器
 *
 * 功能特性:
 * - 统一管理各 Activity 的启动
 * - 管理 Service 的启动
 * - 处理通知 PendingIntent 的创建
 */
public class Navigator {
    public static void openAddAlarm(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AddAlarmActivity.class);
        context.startActivity(intent);
    }

    public static void openEditAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent();
        intent.setClass(context, EditAlarmActivity.class);
        // The alarm is written as bytes under the key that AppUtil.alarmFromIntent reads back.
        AppUtil.putAlarmExtra(intent, alarm);
        context.startActivity(intent);
    }

    public static void openListAlarm(Context context) {
        Intent listIntent = new Intent();
        listIntent.setClass(context, ListAlarmActivity.class);
        // REORDER_TO_FRONT brings an existing list screen to the front instead of stacking a new
        // one.
        listIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(listIntent);
    }

    public static void openRingAlarm(Context context, Alarm alarm) {
        Intent intent = new Intent();
        intent.setClass(context, RingAlarmActivity.class);
        // NEW_TASK lets this start from a non-Activity Context, such as a receiver or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Alarm object is passed directly rather than through AppUtil.putAlarmExtra.
        intent.putExtra("com.melvatro.alarm.extra_data_alarm_key", alarm);
        context.startActivity(intent);
    }

    public static void openHelp(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        context.startActivity(intent);
    }

    public static void openMusicBox(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MusicBoxActivity.class);
        context.startActivity(intent);
    }

    public static void openMusicSelector(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MusicSelectorActivity.class);
        context.startActivity(intent);
    }

    public static void openRecord(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecordActivity.class);
        context.startActivity(intent);
    }

    public static PendingIntent createListAlarmPendingIntent(Context context) {
        // 创建 Intent,用于跳转到闹钟列表页面
        Intent intent = new Intent();
        intent.setClass(context, ListAlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 104 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // replaces it, so the old one can no longer be sent.
        return PendingIntent.getActivity(context, 104, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void startAlarmComputeService(Context context) {
        Intent updateAlarm = new Intent();
        updateAlarm.setClass(context, AlarmComputeService.class);
        // Starts the service with an empty Intent that carries no extras.
        context.startService(updateAlarm);
    }

    public static void startMusicPullService(Context context) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MusicPullService.class);
        context.startService(serviceIntent);
    }

    public static void startMusicPurgeService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MusicPurgeService.class);
        context.startService(intent);
    }

    public static void sendMusicPullBroadcast(Context context) {
        // An implicit broadcast identified only by its action string, with no extras.
        final Intent intent = new Intent("com.melvatro.alarm.service.music.pull");
        context.sendBroadcast(intent);
    }
}
