// Stands in for the subsampling image view's image source: a URI, a plain path meaning a file.
package com.imnjh.imagepicker.widget.subsamplingview;

import android.net.Uri;

import java.io.File;

public class ImageSource {
	private final Uri uri;

	private ImageSource(Uri uri) {
		this.uri = uri;
	}

	public static ImageSource uri(String uri) {
		return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri)));
	}

	public Uri getUri() {
		return uri;
	}
}
