// Stands in for kennyc BottomSheet's listener.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
	int DISMISS_EVENT_MANUAL = 0;
	int DISMISS_EVENT_ITEM_SELECTED = 1;

	@interface DismissEvent {
	}

	void onSheetShown(BottomSheet bottomSheet);

	void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);

	void onSheetDismissed(BottomSheet bottomSheet, @DismissEvent int dismissEvent);
}
