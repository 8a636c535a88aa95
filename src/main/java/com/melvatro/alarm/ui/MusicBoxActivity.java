/*
 * Lists the stored music tracks with a count and a summed left-time statistic, and plays a track
 * when its row is tapped. playingHolder records the track and play icon now playing. togglePlay
 * sets it when playFile succeeds, stopPlaying releases the player and clears it, and onPause and
 * onResume both reset it. The list is reloaded from MusicAlarmDao on every resume and emptied on
 * every pause. The completion listener handed to the player base is one MusicCompletionListener
 * built with this activity.
 */
package com.melvatro.alarm.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatro.alarm.R;
import com.melvatro.alarm.domain.MusicTrack;

import java.util.List;

import dalrivik.AppUtil;
import dalrivik.MusicAlarmDao;
import dalrivik.Navigator;

public class MusicBoxActivity extends MusicPlayerBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView statisticsText = null;
	private TextView helpText = null;
	private LinearLayout addMusicButton = null;
	private LinearLayout recordingButton = null;
	private ListView musicListView = null;

	MusicAdapter musicAdapter = null;

	private final int initialState = 1;

	/**
	 * Track count and summed left time shown by updateStatistics; onResume resets them and
	 * loadMusicList fills them.
	 */
	int musicCount = 0;
	int totalLeftTime = 0;

	/**
	 * Track and play icon now playing, or null when nothing plays.
	 */
	NowPlaying playingHolder = null;

	Handler handler = new MusicBoxHandler(MusicBoxActivity.this);

	/**
	 * Returns the new left time without storing it. Decreasing stops at 0, so a track at 0 stays
	 * at 0, and increasing from 4 gives 5.
	 */
	int adjustLeftTime(MusicTrack music, boolean increase) {
		int newValue = 0;
		if (increase) {
			newValue = music.getLeftTime() + 1;
		} else {
			newValue = music.getLeftTime() - 1;
			if (newValue < 0) {
				newValue = 0;
			}
		}
		return newValue;
	}

	private int sumValues(List<MusicTrack> musicList) {
		int sum = 0;
		for (MusicTrack music : musicList) {
			sum += music.getLeftTime();
		}
		return sum;
	}

	void showPlayingAnimation(ImageView playBtn) {
		playBtn.setVisibility(View.VISIBLE);
		((AnimationDrawable) playBtn.getBackground()).start();
	}

	/**
	 * Sets playingHolder only when playFile succeeds; on failure the animation is hidden and the
	 * holder is cleared.
	 */
	private void togglePlay(MusicTrack music, ImageView playBtn) {
		if (playFile(resolvePath(music))) {
			showPlayingAnimation(playBtn);
			playingHolder = new NowPlaying(this, music, playBtn);
		} else {
			hidePlayingAnimation(playBtn);
			playingHolder = null;
		}
	}

	final void hidePlayingAnimation(ImageView musicPlayBtn) {
		musicPlayBtn.setVisibility(View.GONE);
		((AnimationDrawable) musicPlayBtn.getBackground()).stop();
	}

	/**
	 * Precondition: playingHolder must be non-null, because its icon is read after the player is
	 * released.
	 */
	final void stopPlaying() {
		releasePlayer();

		ImageView musicPlayBtn = playingHolder.icon;
		hidePlayingAnimation(musicPlayBtn);

		playingHolder = null;
	}

	private void loadMusicList() {
		if (MusicAlarmDao.open()) {
			List<MusicTrack> musicList = MusicAlarmDao.getAllMusic();
			// A null result leaves both counts at their reset value of 0 and installs no adapter.
			if (musicList == null) {
				return;
			}

			musicCount = musicList.size();
			totalLeftTime = sumValues(musicList);

			updateStatistics();

			helpText.setText(R.string.music_help);

			musicAdapter = new MusicAdapter(MusicBoxActivity.this, musicList);
			musicListView.setAdapter(musicAdapter);
		}
	}

	final void updateStatistics() {
		statisticsText.setText(getResources().getString(R.string.music_statistics, musicCount, totalLeftTime));
	}

	/**
	 * Created once per activity and returned on each createCompletionListener call.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MusicCompletionListener(MusicBoxActivity.this);

	@Override
	MediaPlayer.OnCompletionListener createCompletionListener() {
		return completionListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRecording:
			Navigator.openRecord(this);
			break;
		case R.id.btnAddMusic:
			Navigator.openMusicSelector(this);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_box);

		statisticsText = (TextView) findViewById(R.id.txtMusicStatistics);
		helpText = (TextView) findViewById(R.id.txtMusicHelpInformation);
		musicListView = (ListView) findViewById(R.id.listMusics);
		recordingButton = (LinearLayout) findViewById(R.id.btnRecording);
		addMusicButton = (LinearLayout) findViewById(R.id.btnAddMusic);

		addMusicButton.setOnClickListener(this);
		recordingButton.setOnClickListener(this);
		musicListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicTrack music = (MusicTrack) parent.getItemAtPosition(position);
		ImageView playBtn = (ImageView) view.findViewById(R.id.btnMusicPlay);
		// With nothing playing, the tap starts the tapped track.
		if (playingHolder == null) {
			togglePlay(music, playBtn);
		} else {
			// Tracks are matched by getId. Tapping the matching track only stops playback, and
			// tapping another track switches to it.
			if (playingHolder.music.getId() == music.getId()) {
				stopPlaying();
			} else {
				stopPlaying();
				togglePlay(music, playBtn);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releasePlayer();
		if (musicAdapter != null) {
			// The adapter's list is emptied and the adapter dropped on pause; onResume reloads it
			// from the database.
			musicAdapter.musicList.clear();
			musicAdapter.notifyDataSetChanged();
			musicAdapter = null;
		}
		playingHolder = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		playingHolder = null;
		musicCount = 0;
		totalLeftTime = 0;

		loadMusicList();

		// On every resume, a current volume below 1 is raised to 1.
		if (AppUtil.getCurrentVolume() < 1) {
			AppUtil.setMusicVolume(1, false);
		}
	}

}
