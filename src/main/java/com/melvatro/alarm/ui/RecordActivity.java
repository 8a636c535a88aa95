/*
 * Runs a screen that records one microphone clip into the recording folder, lets the user play it
 * back, and saves it as a local music track. One integer state drives everything: each action sets
 * it through setState, which redraws the buttons and status, and onClick reads it to decide what a
 * button press means. The recorder and player are freed in onPause, and onResume puts the screen
 * back to idle. The current clip is held in outputFile, which is set only when a recording starts
 * and is then used by playback, deletion and saving.
 */
package com.melvatro.alarm.ui;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvatro.alarm.MainApplication;
import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicTrack;

import java.io.File;

import dalrivik.AlarmFileStore;
import dalrivik.AlarmTextFormatter;
import dalrivik.AppLog;
import dalrivik.MusicAlarmDao;

public class RecordActivity extends MusicPlayerBase implements OnClickListener 
{
	private static final String TAG = "alarmapp";
	
	/**
	 * Base name for clips; createOutputFile appends an optional counter and the .amr extension.
	 */
	private final String defaultFileName = MainApplication.getAppContext().getString(R.string.default_recording_file);
	
	// 0 idle, 1 recording, 2 recorded, 3 playing, 4 playback stopped, 5 error
	private int state = 0;
	
	private Button recordButton = null;
	private Button playButton = null;
	private Button saveButton = null;
	
	private TextView statusText = null;
	private ImageView playImage = null;
	
	private TextView fileNameText = null;
	
	int elapsedSeconds = 0;
	
	private File outputFile = null;
	
	private MediaRecorder recorder=null;
	
	/**
	 * Message 110 is posted here when recording starts and is removed when it stops;
	 * RecordTickHandler receives this activity to act on it.
	 */
	Handler handler = new RecordTickHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_record);
		
		recordButton = (Button)findViewById(R.id.btnRecord);
		playButton = (Button)findViewById(R.id.btnPlay);
		saveButton = (Button)findViewById(R.id.btnSave);
		
		statusText = (TextView)findViewById(R.id.txtStatus);
		playImage = (ImageView)findViewById(R.id.imgMusicPlay);
		fileNameText = (TextView)findViewById(R.id.txtFileName);
		
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		setFinishOnTouchOutside(false);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Stopping first finalizes a running recording before the recorder is released. Nulling
		// the recorder makes startRecording build a new one on the next visit.
		if (recorder != null)
		{
			if (state == 1)
			{
				stopRecording();
			}
			
			recorder.release();
			recorder = null;
		}
		
		releasePlayer();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Setting state 0 also disables play and save, so a clip from an earlier visit cannot be
		// played or saved after returning.
		setState(0);
		elapsedSeconds = 0;
		updateStatusText();
		
		// This only previews the name the next recording will get; outputFile is left unchanged
		// until recording starts.
		File targetFile = createOutputFile();
		fileNameText.setText(targetFile.getName());
	}
	
	/**
	 * 设置界面保持屏幕常亮，或者不保持屏幕常亮
	 * @param keepOn
	 */
	private void setKeepScreenOn(boolean keepOn)
	{
		Window window = getWindow();

		if (keepOn)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		}
		else
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/**
	 * 设置界面状态。状态变了，按钮也相应变化。
	 * @param newState 新的状态
	 */
	private void setState(int newState)
	{
		state = newState;
		
		updateControls();
	}
	
	private void startFrameAnimation(ImageView imv) 
	{
		// The view's background must be an AnimationDrawable, or the cast throws.
		AnimationDrawable animation = (AnimationDrawable)imv.getBackground();
		animation.start();
	}
	
	private void stopFrameAnimation(ImageView imv) 
	{
		AnimationDrawable animation = (AnimationDrawable)imv.getBackground();
		animation.stop();
	}
	
	private void startRecording()
	{
		try 
		{
			// The previous clip is deleted before a new name is chosen, so re-recording frees and
			// usually reuses the same name. For example, if the name ends in .amr and is the only
			// clip, the same name is picked again.
			deleteOutputFile();
			
			// One recorder is reused across takes; reset returns it to its initial state so the
			// source, format and file can be set again.
			if (recorder == null)
			{
				recorder = new MediaRecorder();
			}
			else
			{
				recorder.reset();
			}
			
			outputFile = createOutputFile();
			
			// MediaRecorder needs this order: source, then output format, then encoder and file,
			// then prepare, then start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputFile.getAbsolutePath());  // 设置输出位置
			recorder.prepare();
			
			recorder.start();
			
			elapsedSeconds = 0;
			handler.sendEmptyMessage(110);

			setState(1);
			
			setKeepScreenOn(true);
			
			fileNameText.setText(outputFile.getName());
			
		} 
		catch (Exception e)
		{
			// Any failure in creating, preparing or starting leaves the screen in state 5, where
			// every button is disabled until onResume resets it.
			AppLog.logException(TAG, "", e);
			setState(5);
		}
	}
	
	private void stopRecording()
	{
		try 
		{
			handler.removeMessages(110);
			setKeepScreenOn(false);

			// The state is set before the recorder stops, so if stop throws, the catch overwrites
			// it with 5.
			setState(2);

			if (recorder != null)
			{
				recorder.stop();
				recorder.reset();
			}
		}
		catch (Exception e) 
		{
			setState(5);
		}
	}
	
	private void startPlayback()
	{
		// This is reached only from states 2 and 4, which are set after a recording has created
		// outputFile.
		if (outputFile.exists())
		{
			if ( this.playFile(outputFile.getAbsolutePath()) )
			{
				setState(3);
				startFrameAnimation(playImage);
			}
			else
			{
				AppLog.logError(TAG, "play failed");
				setState(5);
			}
		}
		else
		{
			AppLog.logError(TAG, outputFile + " not exist");
			setState(5);
		}
	}
	
	final void stopPlayback()
	{
		// Freeing the player is how playback stops; the next startPlayback plays the file from the
		// start.
		this.releasePlayer();
		
		setState( 4 );
		stopFrameAnimation(playImage);
	}
	
	private void deleteOutputFile()
	{
		if ( outputFile != null && outputFile.exists() )
		{
			outputFile.delete();
		}
	}
	
	private void saveRecording()
	{
		// Playback is stopped first so the player does not keep the file open while the track is
		// stored.
		if (state == 3)
		{
			stopPlayback();
		}
		
		// If the database does not open, nothing happens and the screen stays in its current
		// state.
		if ( MusicAlarmDao.open() )
		{
			MusicTrack music = new MusicTrack();
			
			music.setAlbum(" ");
			music.setComposer(" ");
			music.setCopyright("");
			music.setLeftTime(5);
			music.setLocal(true);
			music.setType(0);
			
			// recorded tracks never get a value below 65535
			int newId = MusicAlarmDao.maxMusicId() + 1;
			// Example: if the highest stored id is 10, newId is 11 and 65535 is used; if it is
			// 70000, newId is 70001 is kept.
			if (newId >= 65535)
			{
				music.setId(newId);
			}
			else
			{
				music.setId(65535);
			}
			
			String fname = outputFile.getName();
			// The extension is cut at the last dot only, so a clip stored under a name ending in
			// 1.amr is saved under the same name without .amr.
			int index = fname.lastIndexOf('.');
			if (index != -1)
			{
				fname = fname.substring(0, index);
			}
			
			// These are literal text replacements, not patterns; then double spaces are collapsed
			// once and the ends trimmed.
			fname = fname.replace("[mqms]", "");
			fname = fname.replace("[mqms2]", "");
			fname = fname.replace("  ", " ");
			fname = fname.trim();
			
			music.setName(fname);
			// The file name carries the absolute path of the recording and the name carries its
			// cleaned file name.
			music.setFileName(outputFile.getAbsolutePath());
			
			if (MusicAlarmDao.insertMusic(music))
			{
				// The screen closes only after the insert succeeds; otherwise it stays open in the
				// error state.
				finish();
			}
			else
			{
				AppLog.logError(TAG, "insert " + outputFile + " to db failed");
				setState(5);
			}
		}
	}
	
	/**
	 * 根据不同状态更新界面的按钮，状态文字
	 */
	private void updateControls() 
	{
		// Texts are reset first so that only states 1 and 3 show the recording or playing labels.
		recordButton.setText(R.string.record);
		playButton.setText(R.string.play);
		
		switch (state) 
		{
		case 5:
			
			recordButton.setEnabled(false);
			playButton.setEnabled(false);
			saveButton.setEnabled(false);
			
			statusText.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
			
			statusText.setText(R.string.error_recording);
			statusText.setTextColor(Color.RED);
			
			break;

		case 0:
			recordButton.setEnabled(true);
			playButton.setEnabled(false);
			saveButton.setEnabled(false);

			statusText.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
			
			statusText.setTextColor(getResources().getColor(R.color.status_normal));
			// Returning to idle also clears the timer and shows the zeroed time.
			elapsedSeconds = 0;
			updateStatusText();
			
			break;

		case 1:
			recordButton.setEnabled(true);
			recordButton.setText(R.string.recording);
			playButton.setEnabled(false);
			saveButton.setEnabled(false);

			statusText.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
			
			break;

		case 2:
			recordButton.setEnabled(true);
			playButton.setEnabled(true);
			saveButton.setEnabled(true);

			statusText.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
			
			break;

		case 3:
			recordButton.setEnabled(false);
			playButton.setEnabled(true);
			playButton.setText(R.string.playing);
			saveButton.setEnabled(true);

			statusText.setVisibility(View.GONE);
			playImage.setVisibility(View.VISIBLE);
			
			break;

		case 4:
			recordButton.setEnabled(true);
			playButton.setEnabled(true);
			saveButton.setEnabled(true);

			statusText.setVisibility(View.GONE);
			playImage.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}
	
	private File createOutputFile()
	{
		File outdir = AlarmFileStore.recordAlarmDir;
		
		if (!outdir.exists())
		{
			outdir.mkdirs();
		}
		
		File outputFile = new File(outdir, defaultFileName + ".amr");
		
		int index = 0;
		
		// The counter grows until a free name is found. For example, if the plain name and the
		// name with 1 both exist, the name with 2 is returned.
		while (outputFile.exists())
		{
			++index;
			outputFile = new File(outdir, defaultFileName + index + ".amr");
		}
		
		return outputFile;
	}
	
	final void updateStatusText()
	{
		// The value shown is elapsedSeconds as formatted by AlarmTextFormatter.formatHourMinute.
		String output = AlarmTextFormatter.formatHourMinute(elapsedSeconds);
		
		statusText.setText(output);
	}
	
	@Override
	MediaPlayer.OnCompletionListener createCompletionListener()
	{
		return completionListener;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnRecord:
		{
			switch (state)
			{
			// The record button starts a new take from idle, recorded or stopped states, and stops
			// a running take in state 1. In other states it is disabled, so presses are ignored.
			case 0:
			case 2:
			case 4:
				startRecording();
				
				break;

			case 1:
				stopRecording();
				
				break;
			default:
				break;
			}
			
			break;
		}

		case R.id.btnPlay:
		{
			switch (state)
			{
			case 2:
			case 4:
				startPlayback();
				break;

			case 3:
				stopPlayback();
				break;
			default:
				break;
			}
			
			break;
		}

		case R.id.btnSave:
		{
			saveRecording();
			
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus)
		{
			// Heights are known only after layout, so this waits for focus and skips a zero
			// height. The image then matches the status text it swaps with.
			int height = findViewById(R.id.txtStatus).getHeight();
			
			if (height > 0)
			{
				setViewHeight(findViewById(R.id.imgMusicPlay), height);
			}
		}
	}
	
	/**
	 * Completion is handled by RecordCompletionListener, which receives this activity.
	 */
	private OnCompletionListener completionListener = new RecordCompletionListener(this);
}
