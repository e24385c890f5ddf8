/*
 * Declares open and close plus queries for text, title, set and done state.
 */
package com.jalrorel.sdk.android;

interface Controller {

	void open();
	
	String getText();
	
	String getTitle();
	
	boolean isSet(int header_id);
	
	boolean isDone();
	
	boolean setItem(int id, ErrorMessages req);
	
	void close();
}
