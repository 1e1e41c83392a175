// Stands in for the ZXing scanner library setup; the scanner (CaptureActivity) draws nothing, so there is nothing to size.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
	public static void initDisplayOpinion(Context context) {
	}
}
