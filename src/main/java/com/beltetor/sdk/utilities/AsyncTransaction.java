package com.beltetor.sdk.utilities;

/**
 * The AsyncTransaction class is an extension of the Transaction class that allows transactions to
 * be executed asynchronously
 */
public abstract class AsyncTransaction extends Transaction {
	/**
	 * Calling the execute method will provide the responsibility of executing this transaction to the AsyncTransactionManager which will run the
	 * the transaction, and call the onError and/or onResponseComplete methods for further processing.
	 */
	public void execute(){
		// A new manager is made on every call, because an Android AsyncTask instance can be
		// executed only once.
		AsyncTransactionManager mgr = new AsyncTransactionManager();
		mgr.execute(this);
	}

	/**
	 * Runs on a background thread; an exception thrown out of it triggers onError and a retry.
	 */
	abstract public StringBuffer run();
}
