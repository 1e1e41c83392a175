// Stands in for AMap's map controls settings; the stand-in map has no controls.
package com.amap.api.maps;

public class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
