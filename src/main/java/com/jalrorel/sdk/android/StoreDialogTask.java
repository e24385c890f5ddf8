package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Shows a store dialog on the UI thread: 0 an error text, 1 the item (icon, title, description,
 * price; cancel and buy listeners), 2 a wait dialog. Hands it out in out[0].
 */
final class StoreDialogTask implements Runnable {
	private final int id;
	private final Object[] params;
	private final Dialog[] out;

	StoreDialogTask(int id, Object[] params, Dialog[] out) {
		this.id = id;
		this.params = params;
		this.out = out;
	}

	public void run() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(AppCtrl.context);
			if (id == 0) {
				out[0] = b.setMessage((String) params[0]).setPositiveButton(android.R.string.ok, null).show();
			} else if (id == 1) {
				if (params[0] != null) {
					b.setIcon(new BitmapDrawable(AppCtrl.context.getResources(), (Bitmap) params[0]));
				}
				out[0] = b.setTitle((String) params[1]).setMessage(params[2] + "\n" + params[3]).setCancelable(false)
						.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) params[4])
						.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) params[5]).show();
			} else {
				out[0] = ProgressDialog.show(AppCtrl.context, null, null, true);
			}
		} finally {
			StoreObserver.dialogShowing = false;
		}
	}
}
