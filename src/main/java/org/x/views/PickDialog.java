/*
 * An ActionDialog that holds the BasicDBObject given at construction in a public field.
 */
package org.x.views;

import android.content.Context;

import com.mongodb.BasicDBObject;
import com.skyline.widget.dialog.ActionDialog;

public class PickDialog extends ActionDialog {

	public PickDialog(Context context, BasicDBObject dataObject) {
		super(context);
		this.dataObject = dataObject;
	}

	public BasicDBObject dataObject;
}
