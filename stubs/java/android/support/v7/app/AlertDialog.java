// Stand-in for the support library's AlertDialog: it builds and shows a framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * In this stub it wraps a framework dialog instead of extending one, so unlike the support
 * library's AlertDialog it is neither a Dialog nor a DialogInterface.
 */
public class AlertDialog {
	private final android.app.AlertDialog dialog;

	AlertDialog(android.app.AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void cancel() {
		dialog.cancel();
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public void setView(View view, int left, int top, int right, int bottom) {
		dialog.setView(view, left, top, right, bottom);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		dialog.setOnShowListener(listener);
	}

	public static class Builder {
		private final android.app.AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
			builder.setMultiChoiceItems(items, checkedItems, listener);
			return this;
		}

		public AlertDialog create() {
			return new AlertDialog(builder.create());
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
