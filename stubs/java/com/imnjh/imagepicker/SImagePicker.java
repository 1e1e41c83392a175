// Stands in for SImagePicker (gallery picker): starts the stand-in gallery, PhotoPickerActivity, for a result.
// pickMode 2 is the avatar mode: one picture, copied to cropFilePath when that is set.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;

import com.imnjh.imagepicker.activity.PhotoPickerActivity;

import java.util.ArrayList;

public class SImagePicker {
	private final Activity activity;
	private final Fragment fragment;
	private int maxCount = 1;
	private int mode;
	private String cropFilePath;
	private ArrayList<String> selected;

	private SImagePicker(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public static void init(PickerConfig config) {
	}

	public static SImagePicker from(Activity activity) {
		return new SImagePicker(activity, null);
	}

	public static SImagePicker from(Fragment fragment) {
		return new SImagePicker(fragment.getActivity(), fragment);
	}

	public SImagePicker maxCount(int maxCount) {
		this.maxCount = maxCount;
		return this;
	}

	/**
	 * rowCount, showCamera and pickText ignore their arguments here; the library uses them for the
	 * grid's columns, a camera tile and the pick button's label.
	 */
	public SImagePicker rowCount(int rowCount) {
		return this;
	}

	public SImagePicker pickMode(int mode) {
		this.mode = mode;
		return this;
	}

	public SImagePicker showCamera(boolean showCamera) {
		return this;
	}

	public SImagePicker pickText(int textRes) {
		return this;
	}

	public SImagePicker setSelected(ArrayList<String> selected) {
		this.selected = selected;
		return this;
	}

	public SImagePicker cropFilePath(String cropFilePath) {
		this.cropFilePath = cropFilePath;
		return this;
	}

	public void forResult(int requestCode) {
		Intent intent = new Intent(activity, PhotoPickerActivity.class)
				.putExtra(PhotoPickerActivity.MAX, mode == 2 ? 1 : maxCount)
				.putExtra(PhotoPickerActivity.TARGET, mode == 2 ? cropFilePath : null)
				.putStringArrayListExtra(PhotoPickerActivity.SELECTED, selected);
		if (fragment != null)
			fragment.startActivityForResult(intent, requestCode);
		else
			activity.startActivityForResult(intent, requestCode);
	}
}
