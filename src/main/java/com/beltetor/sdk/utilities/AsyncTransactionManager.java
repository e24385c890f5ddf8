package com.beltetor.sdk.utilities;

import android.os.AsyncTask;
import android.util.Log;

/**
 * The AsyncTransactionManager executes a transaction on a background thread.
 * Value from doInBackground is passed along to the onPostExecute method. For an
 * AsyncTransaction, the transaction is passed in to the doInBackground
 * method, and the transaction is called to do its computation. After that
 * computation is done, the transactions onResponseComplete method is called.
 */
public class AsyncTransactionManager extends AsyncTask<Transaction, Void, Boolean> {
	private Transaction mTransaction;
	/**
	 * Attempts left, counting the first one. A failure drops it to 2, so a transaction runs at
	 * most three times in all.
	 */
	private int mRetryTransaction = 3;
	/**
	 * Pause before each retry, in milliseconds; 60000 is logged as "60second".
	 */
	private int mTimeToWait = 60000;

	/**
	 * transactions[0] is the async transaction to be executed in the
	 * background thread
	 */
	@Override
	protected Boolean doInBackground(Transaction... transactions) {
		if (transactions != null && transactions.length > 0) {
			mTransaction = transactions[0];
			try {
				StringBuffer buffer;
				// The timing covers run() only. processResponse sits inside the same try, so an
				// exception from it also counts as a failed attempt and re-runs run().
				mTransaction.startTime = mTransaction.getDateInMilliseconds();
				buffer = mTransaction.run();
				mTransaction.endTime = mTransaction.getDateInMilliseconds();
				mTransaction.roundTripTime = mTransaction.endTime
						- mTransaction.startTime;
				mTransaction.processResponse(buffer);
			} catch (Exception e) {
				// onError is called once per failed attempt, so a caller can see up to three
				// errors before onResponseComplete.
				mTransaction.onError(new Error(e));
				mRetryTransaction--;
				//failure causes the request to be sent 2 more times 1 min apart.
				while(mRetryTransaction > 0){
					try {
					Log.e("SDK",String.valueOf(e.getLocalizedMessage()));
					Log.e("SDK","Exception caught sleep for "+ mTimeToWait/1000 +"second and retry");
					// This sleeps on the background thread. Three failures keep the task busy for
					// about two minutes plus the run times; AsyncTransaction.execute runs it on its
					// own executor, so the app's other AsyncTasks do not wait behind it.
					Thread.sleep(mTimeToWait);
					Log.e("SDK","Another try...");
					StringBuffer buffer;
					mTransaction.startTime = mTransaction.getDateInMilliseconds();
					buffer = mTransaction.run();
					mTransaction.endTime = mTransaction.getDateInMilliseconds();
					mTransaction.roundTripTime = mTransaction.endTime
							- mTransaction.startTime;
					mTransaction.processResponse(buffer);
					// Setting the counter to zero ends the loop after a successful retry.
					mRetryTransaction = 0;
					} catch (Exception f) {
						mTransaction.onError(new Error(f));
						mRetryTransaction--;
					}
				}
			}
		}
		// Always true, whatever the outcome; onPostExecute does not read it.
		return true;
	}

	/**
	 * onPostExecute dispatches the transaction to it's onResponseComplete
	 * method
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the main thread once all attempts have finished, whether they succeeded or
		// failed.
		mTransaction.onResponseComplete();
	}
}
