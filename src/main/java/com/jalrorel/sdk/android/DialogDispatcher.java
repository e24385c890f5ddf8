/*
 * Declares the dialog service: the three create methods each open a dialog, hand its result to the
 * DialogCallback and return a Stoppable, while the rest position, paint and show the overlay.
 */
package com.jalrorel.sdk.android;

/** Opens the SDK's dialogs and draws their overlay over the canvas. */
public interface DialogDispatcher {

	Stoppable createButtonDialog(String title, String text, NewsAction[] buttons, int defaultIndex,
			DialogCallback callback);

	Stoppable createCheckDialog(String title, String text, NewsAction[] checkButtons, boolean defaultState,
			NewsAction buttonYes, NewsAction buttonNo, DialogCallback callback);

	/**
	 * The callback gets the InputFieldSpec array back with the fields filled in.
	 */
	Stoppable createTextInputDialog(String title, String headline, InputFieldSpec[] items, NewsAction buttonYes,
			NewsAction buttonNo, DialogCallback callback);

	void setOffset(int x, int y);

	void paint(Graphics g);

	void setVisible(boolean toShow);

	boolean isVisible();

	boolean isActive();

	boolean containsPoint(int x, int y);
}
