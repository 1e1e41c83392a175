// Stands in for the audio module's voice player: plays through MediaPlayer; what cannot be played counts as played to the end.
package com.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayManager {
	private static final AudioPlayManager instance = new AudioPlayManager();
	private MediaPlayer player;
	private Uri playingUri;
	private IAudioPlayListener listener;

	public static AudioPlayManager getInstance() {
		return instance;
	}

	public void startPlay(Context context, final Uri uri, final IAudioPlayListener listener) {
		if (player != null) {
			player.release();
			player = null;
			this.listener.onStop(playingUri);
		}
		playingUri = uri;
		this.listener = listener;
		listener.onStart(uri);
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, uri);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer m) {
					finish(mp);
				}
			});
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			finish(mp);
		}
	}

	private void finish(MediaPlayer mp) {
		mp.release();
		if (player == mp)
			player = null;
		listener.onComplete(playingUri);
	}
}
