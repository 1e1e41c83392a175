// Stands in for the ZXing QR scanner screen: no camera; it returns at once the text named by the system property
// zxing.result (result_type 1, result_string), or cancels when that is not set.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = System.getProperty("zxing.result");
		if (text != null)
			setResult(RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", text));
		finish();
	}
}
