/*
 * On click, cancels the shared progress dialog, clears its reference, then notifies AppCtrl of the
 * cancellation.
 */
package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class CancelClickListener
	implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		AppCtrl.progressDialog.cancel();
		AppCtrl.progressDialog = null;
		AppCtrl.onProgressDialogCancelled();
	}
}
