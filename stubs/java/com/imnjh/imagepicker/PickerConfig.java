// Stands in for SImagePicker's look-and-feel settings; the stand-in gallery (PhotoPickerActivity) has no screen to apply them to.
package com.imnjh.imagepicker;

import android.content.Context;

public class PickerConfig {
	public static class Builder {
		public Builder setAppContext(Context context) {
			return this;
		}

		public Builder setImageLoader(ImageLoader imageLoader) {
			return this;
		}

		public Builder setToolbaseColor(int color) {
			return this;
		}

		public PickerConfig build() {
			return new PickerConfig();
		}
	}
}
