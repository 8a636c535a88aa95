/*
 * Shows the alarm ringing screen over the lock screen and plays either a chosen music track or the
 * built-in ringtone. The order comes from the code: onResume keeps the screen on and posts message
 * 109. startRinging loads the hour window, duration and volume range, takes audio focus, sets the
 * minimum volume, and posts the messages that RingAlarmHandler handles. onPause cancels each of
 * those messages, frees the player, puts back the volume that was in effect before ringing, and
 * gives up audio focus. The handler and the package-visible fields are shared between this class
 * and the handler.
 */
package com.melvatro.alarm.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.Alarm;
import com.melvatro.alarm.domain.MusicConfigs;
import com.melvatro.alarm.domain.MusicPoolConfig;
import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;

public class RingAlarmActivity extends MusicPlayerBase implements OnAudioFocusChangeListener, OnClickListener
{
    private static final String TAG = "alarmapp";
    
    private TextView alarmNameText = null;
    private TextView dateText = null;
    TextView hourMinuteText = null;
    private TextView musicInfoText = null;
    private TextView copyrightText = null;
    private Button closeButton = null;
    
    /**
     * Set by loadSettings; it chooses between message 105 and message 106 in updateViews.
     */
    MediaType musicType = MediaType.Music;
    /**
     * Ringing length in milliseconds; loadSettings uses it to work out volumeStep.
     */
    int playDuration = 0;
    private int minVolume = 0;
    int maxVolume = 0;
    /**
     * Milliseconds between volume increases, or Integer.MAX_VALUE when there is no range to climb.
     */
    int volumeStep = 0;
    
    Alarm alarm = null;
    
    AlarmInfo musicInfo = null;
    
    /**
     * A value of -1 means loadSettings has not run, so onPause leaves the volume alone.
     */
    private int originalVolume = -1;
    
    long startTime = System.currentTimeMillis();
    
    private OnCompletionListener completionListener = new RingAlarmCompletionListener(this);
    
    Handler handler = new RingAlarmHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AppLog.logDebug(TAG, "onCreated ringalarm ui");

        // The no-title feature must be requested before setContentView, or the framework throws.
        disableTitleBar();
        
        setContentView(R.layout.activity_ring_alarm);
        
        this.alarmNameText = (TextView)findViewById(R.id.txtAlarmName);
        this.dateText = (TextView)findViewById(R.id.txtDateInfo);
        this.hourMinuteText = (TextView)findViewById(R.id.txtHourMinute);
        this.musicInfoText = (TextView)findViewById(R.id.txtMusicInfo);
        this.copyrightText = (TextView)findViewById(R.id.txtCopyright);
        this.closeButton = (Button)findViewById(R.id.btnCloseRing);
        
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        keepScreenOn();
        
        // Ringing does not start here; message 109 is posted half a second later for the handler.
        this.handler.sendEmptyMessageDelayed(109, 500);
    }
    
    @Override
    protected synchronized void onPause()
    {
        super.onPause();
        
        AppLog.logDebug(TAG, "onPause ringalarm ui");

        // Every message this class posts to the handler is removed, so nothing fires after the
        // screen leaves.
        this.handler.removeMessages(109);
        this.handler.removeMessages(107);
        this.handler.removeMessages(103);
        this.handler.removeMessages(105);
        this.handler.removeMessages(104);
        this.handler.removeMessages(106);
        
        releasePlayer();
        
        if (originalVolume >= 0)
        {
            AppUtil.setMusicVolume(originalVolume, false);
        }
        
        setAudioFocus(false);
    }
    
    private void disableTitleBar()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    private void keepScreenOn()
    {
        Window window = getWindow();

        // The screen stays on, the window shows above the lock screen, and a non-secure keyguard
        // is dismissed.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    
    private void updateViews(Alarm playingAlarm)
    {
        if (musicType == MediaType.Music)
        {
            handler.sendEmptyMessage(105);
        }
        else
        {
            handler.sendEmptyMessage(106);
        }
        
        if (playingAlarm != null)
        {
            alarmNameText.setText(playingAlarm.getName());
        }
        
        // The date is shown as year-month-day followed by the full weekday name in the default
        // locale.
        dateText.setText(formatDate());

        // scheduleAlarmCompute posts message 101 on refreshHandler with a five-second delay.
        scheduleAlarmCompute();
    }
    
    private String formatDate()
    {
        SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault());
        return Formatter.format(new Date(System.currentTimeMillis()));
    }

    final String formatTime()
    {
        // Uses a 24-hour clock with zero-padded hours and minutes.
        SimpleDateFormat Formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return Formatter.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * path is the file to play. If that file does not play, or anything throws, the ringtone plays
     * instead.
     */
    synchronized void showMusicInfo(Alarm playingAlarm, AlarmInfo alarmInfo)
    {
        try
        {
            File localDataFile = new File(alarmInfo.path);

            if (playFile(localDataFile.getAbsolutePath()))
            {
                musicInfoText.setText(alarmInfo.composer + " " + alarmInfo.title);
                
                if ( (alarmInfo.copyright != null) && !alarmInfo.copyright.isEmpty())
                {
                    copyrightText.setVisibility(View.VISIBLE);
                    copyrightText.setText(getString(R.string.copyright) + alarmInfo.copyright);
                }
                else
                {
                    copyrightText.setVisibility(View.GONE);
                }
            }
            else
            {
                playRingtone();
            }
        }
        catch (Exception e)
        {
            AppLog.logException(TAG, alarmInfo.path, e);
            playRingtone();
        }
    }
    
    private void setAudioFocus(boolean focus)
    {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if (focus)
        {
            // Any result other than AUDIOFOCUS_REQUEST_FAILED is logged as success.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            String msg = "request music focus failed";

            if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            {
                msg = "request focus success";
            }

            AppLog.logInfo(TAG, msg);
        }
        else
        {
            int result = audioManager.abandonAudioFocus(this);

            String msg = "give music focus to other app failed";

            if (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            {
                msg = "give focus to other success";
            }

            AppLog.logInfo(TAG, msg); 
        }
    }
    
    /**
     * Raises the volume by one step for each call and never goes past the given limit. For
     * example, current 5 with limit 7 gives 6, and current 7 stays at 7.
     */
    final void raiseVolume(int maxVolume)
    {
        int currentVolume = AppUtil.getCurrentVolume();
        
        if (currentVolume < maxVolume)
        {
            AppUtil.setMusicVolume(++currentVolume,false);
        }
    }
    
    final void startRinging()
    {
        AppLog.logDebug(TAG, "onResume ringalarm ui");

        // loadSettings records the original volume, so it must run before the volume below is set
        // to the minimum.
        loadSettings();

        setAudioFocus(true);

        AppUtil.setMusicVolume(minVolume, false);

        handler.sendEmptyMessage(103);
        
        // The Integer.MAX_VALUE set when there is no range to climb exceeds an hour, so message 107
        // is never posted in that case.
        if (volumeStep < DateUtils.HOUR_IN_MILLIS)
        {
            handler.sendEmptyMessageDelayed(107, volumeStep);
        }

        // A missing alarm is only logged; updateViews then leaves the alarm name unset.
        alarm = getIntent().getParcelableExtra("com.melvatro.alarm.extra_data_alarm_key");
        if (alarm == null)
        {
            AppLog.logError(TAG, "RingAlarmActivity unparcel alarm failed.");
        }

        updateViews(alarm);
    }
    
    final synchronized void playPrelude()
    {
        playRawResource(R.raw.prelude);

        musicInfoText.setText(R.string.prelude);
        copyrightText.setVisibility(View.GONE);
        AppLog.logDebug(TAG, "play music prelude");
    }
    
    final synchronized void playRingtone()
    {
        playRawResource(R.raw.ringtone);

        musicInfoText.setText(R.string.normal_ringtone);
        copyrightText.setVisibility(View.GONE);
        AppLog.logDebug(TAG, "play ringtone");
    }
    
    final AlarmInfo pickMusic()
    {
        // A null result means the pool gave nothing; callers get null and must fall back to the
        // ringtone.
        MusicTrack musicToPlay = MusicAlarmDao.selectMusicToPlay(true);

        if (musicToPlay == null)
        {
            AppLog.logError(TAG, "get one null music from pool. use default ringtone");
            return null;
        }

        AlarmInfo info = new AlarmInfo(this);

        // The file path comes from resolvePath, not directly from the stored track.
        info.path = resolvePath(musicToPlay);
        info.composer = musicToPlay.getComposer();
        info.title = musicToPlay.getName();
        info.copyright = musicToPlay.getCopyright();
        
        return info;
    }
    
    private void loadSettings()
    {
        MusicPoolConfig settings = MusicConfigs.getMusicConfig(true);

        int start = settings.getPlayMinHour();
        int end = settings.getPlayMaxHour();

        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Music plays only when start <= hour < end. For example, with start 6 and end 9, the hour
        // 8 plays music and the hour 9 plays the ringtone.
        if (currentHour < start)
        {
            musicType = MediaType.RingTone;
        }
        else
        {
            if (currentHour >= end)
            {
                musicType = MediaType.RingTone;
            }
            else
            {
                musicType = MediaType.Music;
            }
        }
        
        if (musicType == MediaType.Music)
        {
            // Example: 5 minutes per alarm gives 300000 ms; the ringtone always rings for 60000
            // ms.
            playDuration = settings.getMinutesPerAlarm() * 60 * 1000;
        }
        else
        {
            playDuration = 60000;
        }
        
        minVolume = settings.getMinVolume();
        maxVolume = settings.getMaxVolume();

        originalVolume = AppUtil.getCurrentVolume();
        
        startTime = System.currentTimeMillis();

        if (minVolume < maxVolume)
        {
            // The steps count both ends of the range and are capped at 15. Example: min 3 and max
            // 10 give 8 steps, so 300000 / 8 = 37500 ms apart. Min 0 and max 20 give 21 steps,
            // capped to 15, so 20000 ms apart.
            int totalSteps = maxVolume - minVolume + 1;
            
            if (totalSteps > 15)
            {
                totalSteps = 15;
            }

            volumeStep = playDuration / totalSteps;
        }
        else
        {
            volumeStep = Integer.MAX_VALUE;
        }
        
        AppLog.logDebug(TAG,"needPlayMusic=" + musicType + ";minvolume=" + minVolume + ";maxvolume=" + maxVolume
                            + ";currentvolume=" + originalVolume + ";playtimes=" + playDuration / 1000 + "seconds"
                            + ";increase_volume_step=" + volumeStep / 1000 + "seconds");
    }
    
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Focus changes are only logged; playback and volume stay as they are.
        switch (focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            AppLog.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_GAIN");
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            AppLog.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            AppLog.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            AppLog.logDebug(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnCloseRing:
        {
            // Closing runs onPause, which stops playback and puts the volume back.
            finish();
            break;
        }

        default:
            break;
        }
    }

    @Override
    MediaPlayer.OnCompletionListener createCompletionListener()
    {
        return completionListener;
    }
}
