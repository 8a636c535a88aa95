/*
 * Load-tests the music download web service, and only does so when AppUtil.debugMode is set.
 * onHandleIntent reads the run settings from intent extras, resets the counters, fills
 * requestKeys, then calls downloadRandomMusic repeatedly until the total time has passed. Each
 * result is counted as a failure, busy or success, with an optional pause between calls. At the
 * end it logs a report of elapsed time, time spent downloading, averages, throughput and counts.
 * The counter fields are shared between that loop and downloadRandomMusic, which adds to
 * downloadedBytes.
 */
package com.melvatro.alarm.test;

import android.app.IntentService;
import android.content.Intent;

import com.melvatro.alarm.domain.MusicTrack;
import com.melvatro.alarm.service.music.MusicWebServiceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import dalrivik.AppLog;
import dalrivik.AppUtil;
import dalrivik.UserIdPrefs;

public class LoopDownloadMusicTestService extends IntentService {

	/**
	 * Keys that downloadRandomMusic picks from at random; addRequestKeys fills it.
	 */
	private List<String> requestKeys = new ArrayList<>();

	private long totalDownloadTime = 0;
	private long successCount = 0;
	private long failCount = 0;
	private long busyCount = 0;

	private long downloadedBytes = 0;

	/**
	 * Highest music id returned by a successful download in the current run.
	 */
	private int maxMusicId = 0;

	public LoopDownloadMusicTestService() {
		super(LoopDownloadMusicTestService.class.getSimpleName());
	}

	// Returns -1 on failure, 0 when the server is busy, otherwise the downloaded music's id
	private int downloadRandomMusic() {
		// Precondition: requestKeys must hold at least one key, because Random.nextInt rejects a
		// bound of zero.
		Random random = new Random();
		String requestKey = requestKeys.get(random.nextInt(requestKeys.size()));
		MusicWebServiceClient musicServicer = new MusicWebServiceClient();
		int musicId = musicServicer.fetchNextMusicId(requestKey);
		if (musicId == -1) {
			return -1;
		} else if (musicId == 0) {
			return 0;
		} else {
			// Only a positive id reaches the pull, and a null track is reported as -1, the same as
			// a failed id fetch.
			MusicTrack music = musicServicer.pullMusic(musicId);
			if (music == null) {
				return -1;
			}

			// Adds the audio payload size, which feeds the throughput and average-file figures in
			// the report.
			downloadedBytes += music.getAudioData().length;

			AppLog.logDebug("alarmapp", "downloaded music is " + music.getName());

			return music.getId();
		}
	}

	private String formatTwoDecimals(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * A non-empty userId gives exactly one key and userCount is ignored; otherwise userCount
	 * random UUID keys are added, so usercount 3 gives three keys. Each key passes through
	 * UserIdPrefs.normalizeUserId.
	 */
	private void addRequestKeys(int userCount, String userId) {
		if (!userId.isEmpty()) {
			requestKeys.add(UserIdPrefs.normalizeUserId(userId));
		} else {
			for (int i = 0; i < userCount; i++) {
				requestKeys.add(UserIdPrefs.normalizeUserId(UUID.randomUUID().toString()));
			}
		}
	}

	/**
	 * Blocks the service thread for at least millis by checking the clock after each 200 ms sleep,
	 * so it can run up to about 200 ms past the target. An interrupt only cuts one sleep short,
	 * and the loop keeps waiting.
	 */
	private void waitMillis(long millis) {
		long begin = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		while (now < begin + millis) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			now = System.currentTimeMillis();
		}
	}

	@Override
	public void onDestroy() {
		AppLog.logDebug("alarmapp", getClass().getSimpleName() + " destoryed");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AppUtil.debugMode) {
			AppLog.logDebug("alarmapp", "****************************************************************************");

			int userCount = 1;
			String userId = "";
			long total = 60000;
			long wait = 0;

			if (intent.hasExtra("usercount")) {
				userCount = intent.getIntExtra("usercount", 1);
			}

			if (intent.hasExtra("total")) {
				// Extras are given in seconds and stored as milliseconds, so total=120 gives
				// 120000; without the extra the run lasts 60000 ms.
				total = intent.getIntExtra("total", 60) * 1000;
			}

			if (intent.hasExtra("wait")) {
				wait = intent.getIntExtra("wait", 0) * 1000;
			}

			if (intent.hasExtra("userid")) {
				userId = intent.getStringExtra("userid");
			}

			AppLog.logDebug("alarmapp", "user count:" + userCount + ";user id:" + userId + ";total:" + total / 1000 + "seconds;wait:" + wait
					/ 1000 + "seconds");

			totalDownloadTime = 0;
			successCount = 0;
			failCount = 0;
			busyCount = 0;
			downloadedBytes = 0;
			maxMusicId = 0;

			addRequestKeys(userCount, userId);

			long begin = System.currentTimeMillis();
			AppLog.logDebug("alarmapp", "begin to download music");

			long now = System.currentTimeMillis();
			while (now < begin + total) {
				long beginDownload = System.currentTimeMillis();

				int downloadResult = downloadRandomMusic();

				// Time for this one attempt, counted whether it failed, was busy or succeeded.
				long use = System.currentTimeMillis() - beginDownload;

				if (downloadResult == -1) {
					failCount++;
					AppLog.logDebug("alarmapp", "fail");
				} else if (downloadResult == 0) {
					busyCount++;
					AppLog.logDebug("alarmapp", "busy");
				} else {
					if (downloadResult > maxMusicId) {
						maxMusicId = downloadResult;
					}

					successCount++;
					AppLog.logDebug("alarmapp", "success.(" + use / 1000 + "seconds)");
				}

				totalDownloadTime += use;

				if (wait > 0) {
					waitMillis(wait);
				}

				now = System.currentTimeMillis();
				// This is also true while successCount is still 0, so progress is logged after
				// every attempt until the first success.
				if (successCount % 10 == 0) {
					AppLog.logDebug("alarmapp", "already spend " + (now - begin) / 1000 + "seconds, left " + (begin + total - now) / 1000
							+ "seconds");
				}
			}

			long end = System.currentTimeMillis();
			StringBuffer resultBuf = new StringBuffer();
			// "in run" is the share of wall time spent downloading, so 45000 ms out of 60000 gives
			// 75%. kb/seconds is bytes*1000/(1024*ms), so 10485760 bytes over 20000 ms gives 512.
			resultBuf.append("total:").append((end - begin) / 1000 + "seconds").append("\n").append("in run:")
					.append((totalDownloadTime / 1000 + "seconds(" + 100 * totalDownloadTime / (end - begin) + "%)")).append("\n").append("average:")
					.append(formatTwoDecimals(1f * totalDownloadTime / (1000 * successCount)) + "seconds").append("\n").append("internet IO:")
					.append(formatTwoDecimals(1f * downloadedBytes / (1024 * 1024 * 1024)) + "GB, ")
					.append(formatTwoDecimals(1f * downloadedBytes * 1000 / (1024 * totalDownloadTime)) + "kb/seconds").append("\n").append("average file:")
					.append(formatTwoDecimals(1f * downloadedBytes / (successCount * 1024 * 1024)) + "mb").append("\n").append("success:")
					.append(successCount).append("\n").append("failed:").append(failCount).append("\n").append("busy:").append(busyCount).append("\n")
					.append("max id:").append(maxMusicId).append("\n");
			AppLog.logDebug("alarmapp", "finish download");
			AppLog.logDebug("alarmapp", "****************************************************************************");
			AppLog.logDebug("alarmapp", "user count:" + userCount + ";user id:" + userId + ";total:" + total / 1000 + "seconds;wait:" + wait
					/ 1000 + "seconds");
			AppLog.logDebug("alarmapp", resultBuf.toString());
			AppLog.logDebug("alarmapp", "****************************************************************************");
		}
	}

}
