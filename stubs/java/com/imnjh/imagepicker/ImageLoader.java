// Stands in for SImagePicker's thumbnail loader type; the stand-in gallery (PhotoPickerActivity) shows no thumbnails.
package com.imnjh.imagepicker;

public interface ImageLoader {
}
