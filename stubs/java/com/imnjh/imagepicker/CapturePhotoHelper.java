// Stands in for SImagePicker's camera capture: the stand-in camera (PhotoPickerActivity) writes the picture to getPhoto()
// and answers request code 1111.
package com.imnjh.imagepicker;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Environment;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;

import java.io.File;

public class CapturePhotoHelper {
	private final Fragment fragment;
	private File photo;

	public CapturePhotoHelper(Fragment fragment) {
		this.fragment = fragment;
	}

	public void capture() {
		photo = new File(fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
		fragment.startActivityForResult(new Intent(fragment.getActivity(), PhotoPickerActivity.class)
				.putExtra(PhotoPickerActivity.TARGET, photo.getPath()), 1111);
	}

	public File getPhoto() {
		return photo;
	}
}
