/*
 * Shows a modal busy dialog built from the layout_view_transit layout and dismisses it. The dialog
 * sits in a static field, so all instances share it: show does nothing while it is open, and hide
 * makes the next show build a new one.
 */
package com.example.ejiefangandroid.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.example.ejiefangandroid.R;

public class AlertDialogUtil {

	private Context context;

	public AlertDialogUtil(Context context) {
		this.context = context;
	}

	private static AlertDialog alertDialog = null;

	public void show() {
		if (null == alertDialog) {

			View v = LayoutInflater.from(context).inflate(
					R.layout.layout_view_transit, null);
			// 构建一个Builder
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setView(v);
			alertDialog = alertBuilder.show();

		}
	}

	public void hide() {
		if (null != alertDialog) {

			alertDialog.dismiss();
			// Clearing the shared field is what lets a later show call open the dialog again.
			alertDialog=null;
		}

	}

}
