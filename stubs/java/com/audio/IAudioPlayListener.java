// Stands in for the audio module's playback callbacks (see AudioPlayManager).
package com.audio;

import android.net.Uri;

public interface IAudioPlayListener {
	void onStart(Uri uri);

	void onStop(Uri uri);

	void onComplete(Uri uri);
}
