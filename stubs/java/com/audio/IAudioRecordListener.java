// Stands in for the audio module's recording callbacks (see AudioRecordManager).
package com.audio;

import android.net.Uri;

public interface IAudioRecordListener {
	void initTipView();

	void setTimeoutTipView(int counter);

	void setRecordingTipView();

	void setAudioShortTipView();

	void setCancelTipView();

	void destroyTipView();

	void onStartRecord();

	void onFinish(Uri audioPath, int duration);

	void onAudioDBChanged(int db);
}
