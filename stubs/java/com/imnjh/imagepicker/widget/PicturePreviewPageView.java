// Stands in for SImagePicker's zoomable preview page, on the real PhotoView (which already has setMaxScale); it decodes
// the picture itself, as the subsampling view does.
package com.imnjh.imagepicker.widget;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.imnjh.imagepicker.widget.subsamplingview.ImageSource;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewPageView extends PhotoView {
	public PicturePreviewPageView(Context context) {
		super(context);
	}

	public void setOriginImage(ImageSource source) {
		try (InputStream in = getContext().getContentResolver().openInputStream(source.getUri())) {
			setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			setImageDrawable(null);
		}
	}
}
