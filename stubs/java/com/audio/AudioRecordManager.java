// Stands in for the audio module's voice recorder: no microphone. A recording lasts from startRecord to stopRecord
// (at most the maximum duration, under one second is too short); its sound is a copy, in the save folder, of the file
// named by the system property audio.record.file (not set or unreadable: onFinish gets no file).
package com.audio;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AudioRecordManager {
	private static AudioRecordManager instance;
	private IAudioRecordListener listener;
	private String savePath;
	private int maxDuration;
	private long startTime;
	private boolean cancel;

	public static AudioRecordManager getInstance(Context context) {
		if (instance == null)
			instance = new AudioRecordManager();
		return instance;
	}

	public void setMaxVoiceDuration(int seconds) {
		maxDuration = seconds;
	}

	public void setAudioSavePath(String path) {
		savePath = path;
	}

	public void setAudioRecordListener(IAudioRecordListener listener) {
		this.listener = listener;
	}

	public void startRecord() {
		startTime = SystemClock.elapsedRealtime();
		cancel = false;
		listener.initTipView();
		listener.setRecordingTipView();
		listener.onStartRecord();
	}

	public void willCancelRecord() {
		if (startTime > 0) {
			cancel = true;
			listener.setCancelTipView();
		}
	}

	public void continueRecord() {
		if (startTime > 0) {
			cancel = false;
			listener.setRecordingTipView();
		}
	}

	public void stopRecord() {
		if (startTime == 0)
			return;
		int duration = (int) Math.min((SystemClock.elapsedRealtime() - startTime) / 1000, maxDuration);
		destroyRecord();
		if (cancel)
			return;
		if (duration < 1) {
			listener.setAudioShortTipView();
			return;
		}
		Uri uri = null;
		String name = System.getProperty("audio.record.file");
		if (name != null) {
			File file = new File(savePath, System.currentTimeMillis() + ".amr");
			try {
				Files.copy(new File(name).toPath(), file.toPath());
				uri = Uri.fromFile(file);
			} catch (IOException e) {
				uri = null;
			}
		}
		listener.onFinish(uri, duration);
	}

	public void destroyRecord() {
		if (startTime > 0) {
			startTime = 0;
			listener.destroyTipView();
		}
	}
}
