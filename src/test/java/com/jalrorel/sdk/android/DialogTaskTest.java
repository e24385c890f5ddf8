/*
 * Drives DialogTask's button, check and text-input dialogs the way a user would, on Robolectric's
 * main looper. Each create call returns a Thread that stays alive until its dialog is answered, so
 * the test finds the dialog on screen, clicks or types into it, then joins the thread. The answer
 * arrives through the shared callback into got[0], which the test reads only after the join.
 * front, press and enter poll the latest shown dialog's view tree, because the dialogs come up
 * asynchronously.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTaskTest {
	/**
	 * A one-slot array because the lambda can only capture an effectively final variable; each
	 * dialog's callback overwrites slot 0.
	 */
	final Object[] got = new Object[1];
	final DialogCallback callback = r -> got[0] = r;

	@Test
	public void buttonCheckAndTextInputDialogsReturnWhatTheUserEntered() throws Exception {
		// The activity is built and set up before AppCtrl.context is read on the next line.
		Robolectric.buildActivity(AppCtrl.class).setup();
		DialogTask dialogs = new DialogTask(AppCtrl.context);

		// A button dialog answers with the index of the pressed label, so pressing "B" in A, B, C
		// gives 1.
		Thread t = (Thread) dialogs.createButtonDialog("Pick", "one of three", actions("A", "B", "C"), 0, callback);
		press("B");
		// The 3000 ms timeout makes a dialog that never closes fail at the assertion instead of
		// hanging the run.
		t.join(3000);
		assertEquals(1, got[0]);

		// "z" is ticked, then the Yes action confirms it, so the answer is 2, the index of "z" in
		// x, y, z.
		t = (Thread) dialogs.createCheckDialog("Check", null, actions("x", "y", "z"), false, action("Yes"),
				action("No"), callback);
		press("z");
		press("Yes");
		t.join(3000);
		assertEquals(2, got[0]);

		// Age accepts only digits; Name has no character limit (null), and its validator refuses
		// fewer than four characters.
		InputFieldSpec age = spec("Age", "0123456789"), name = spec("Name", null);
		name.validator = s -> s.length() < 4 ? "too short" : null;
		t = (Thread) dialogs.createTextInputDialog("Enter", null, new InputFieldSpec[] { age, name },
				action("Done"), action("Cancel"), callback);
		// "12a" has a letter Age does not allow, so Done brings up a refusal that names the field;
		// OK closes it and the input dialog stays open.
		enter("12a", "Anna");
		press("Done");
		press("Invalid input: Age"); // the refusal shows; OK closes it
		press("OK");
		// Now Age passes, but "Ann" has 3 characters, so the validator's text is shown in
		// parentheses after the field name.
		enter("12", "Ann");
		press("Done");
		press("Invalid input: Name (too short)");
		press("OK");
		enter("12", "Anna");
		press("Done");
		t.join(3000);
		// The text-input answer is the same spec array that was passed in, with each spec's text
		// set to what was typed.
		assertSame(age, ((InputFieldSpec[]) got[0])[0]);
		assertArrayEquals(new String[] { "12", "Anna" }, new String[] { age.text, name.text });
	}

	@Test
	public void aDialogFinishedUnderANewerOneLetsTheNewerOneClose() throws Exception {
		Robolectric.buildActivity(AppCtrl.class).setup();
		DialogTask dialogs = new DialogTask(AppCtrl.context);
		// The older dialog has no callback; the newer one, shown on top of it, reports to got[0].
		Thread under = (Thread) dialogs.createButtonDialog("Under", null, actions("U"), 0, null);
		Thread top = (Thread) dialogs.createButtonDialog("Top", null, actions("T"), 0, callback);
		((Stoppable) under).finish();
		// Only "T" is pressed after the older dialog is finished; both threads must still end, and
		// the answer is T's index 0.
		press("T");
		top.join(3000);
		under.join(3000);
		assertEquals(0, got[0]);
		// After the joins, both threads must have ended, not just timed out.
		assertEquals(false, top.isAlive() || under.isAlive());
	}

	static NewsAction action(String label) {
		// Only the label matters to these dialogs, so the other three arguments stay null.
		return new NewsAction(label, null, null, null);
	}

	/**
	 * One action per label, in order, so a label's position is the index the dialog reports.
	 */
	static NewsAction[] actions(String... labels) {
		NewsAction[] a = new NewsAction[labels.length];
		for (int i = 0; i < a.length; i++) a[i] = action(labels[i]);
		return a;
	}

	static InputFieldSpec spec(String label, String allowed) {
		InputFieldSpec s = new InputFieldSpec();
		s.label = label;
		// Every field is limited to 10 characters.
		s.maxSize = 10;
		s.allowedChars = allowed;
		return s;
	}

	/** Clicks the view with that text on the dialog in front. */
	static void press(String text) throws Exception {
		// Every TextView whose text matches exactly is clicked. The main looper is then idled so
		// the click handlers run before the caller goes on.
		for (View v : front(text))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the texts into the text fields of the dialog in front (the one with a Done button). */
	static void enter(String... texts) throws Exception {
		// The EditTexts are filled in view-tree order, so texts must list the fields in layout
		// order and have at least as many entries as there are fields.
		int i = 0;
		for (View v : front("Done"))
			if (v instanceof EditText) ((EditText) v).setText(texts[i++]);
	}

	/** Waits until the dialog in front shows that text; its views. */
	static List<View> front(String text) throws Exception {
		// Up to 300 rounds of 10 ms, about 3 seconds. Each round idles the main looper so a dialog
		// posted from a worker thread gets shown; only the most recent dialog is examined.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				List<View> all = views(d.getWindow().getDecorView());
				for (View v : all)
					if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return all;
			}
			Thread.sleep(10);
		}
		// Reached when no showing dialog has a view with that exact text within the time allowed.
		throw new AssertionError("no dialog shows " + text);
	}

	/**
	 * Collects the view and all of its descendants depth first, parent before children.
	 */
	static List<View> views(View v) {
		List<View> all = new ArrayList<>();
		all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
		return all;
	}
}
