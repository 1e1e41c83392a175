// Stands in for the gallery and camera screens of SImagePicker: no device; it returns at once the files named by the
// system property imagepicker.files (comma-separated paths) after the already selected ones, up to the maximum count.
// With a target path (crop file or camera output) the first named file is copied there and the target is returned.
// Nothing picked: cancelled.
package com.imnjh.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
	public static final String MAX = "max", TARGET = "target", SELECTED = "selected";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String target = intent.getStringExtra(TARGET);
		int max = target != null ? 1 : intent.getIntExtra(MAX, 1);
		ArrayList<String> selection = new ArrayList<>();
		if (intent.getStringArrayListExtra(SELECTED) != null)
			selection.addAll(intent.getStringArrayListExtra(SELECTED));
		int selectedBefore = selection.size();
		for (String name : System.getProperty("imagepicker.files", "").split(",")) {
			if (name.isEmpty() || selection.size() >= max)
				continue;
			if (target != null) {
				try {
					Files.copy(new File(name).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					continue;
				}
				name = target;
			}
			selection.add(name);
		}
		if (selection.size() > selectedBefore)
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", selection));
		finish();
	}
}
