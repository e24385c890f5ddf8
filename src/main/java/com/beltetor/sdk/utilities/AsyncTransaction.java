package com.beltetor.sdk.utilities;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The AsyncTransaction class is an extension of the Transaction class that allows transactions to
 * be executed asynchronously
 */
public abstract class AsyncTransaction extends Transaction {
	/**
	 * Runs the transactions one at a time, off AsyncTask's serial executor, so a failed one waiting
	 * to retry holds up no other AsyncTask of the app.
	 */
	private static final Executor TRANSACTION_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Calling the execute method will provide the responsibility of executing this transaction to the AsyncTransactionManager which will run the
	 * the transaction, and call the onError and/or onResponseComplete methods for further processing.
	 */
	public void execute(){
		// A new manager is made on every call, because an Android AsyncTask instance can be
		// executed only once.
		AsyncTransactionManager mgr = new AsyncTransactionManager();
		mgr.executeOnExecutor(TRANSACTION_EXECUTOR, this);
	}

	/**
	 * Runs on a background thread; an exception thrown out of it triggers onError and a retry.
	 */
	abstract public StringBuffer run();
}
