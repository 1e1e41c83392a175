// Stand-in for ChatKit's ImageLoader, with the app's loadImageSkipCache (used for avatars, which change under the
// same address): the app loads the pictures the message list shows.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
	void loadImage(ImageView imageView, String url);

	void loadImage(ImageView imageView, String url, int placeholder);

	void loadImageSkipCache(ImageView imageView, String url);
}
