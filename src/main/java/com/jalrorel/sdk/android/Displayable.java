package com.jalrorel.sdk.android;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * A screen: a title, its content and a row of buttons, one per Command, whose presses go to the
 * CommandListener. Display shows it as an Android dialog, made the first time it is shown.
 */
public abstract class Displayable {

	private final String title;
	private final Vector commands = new Vector();
	private CommandListener listener;
	private Dialog dialog;

	Displayable(String title) {
		this.title = title;
	}

	public void addCommand(Command command) {
		commands.addElement(command);
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	/** Adds the screen's content to the dialog's column. */
	abstract void addContent(LinearLayout body);

	final void show() {
		if (dialog == null) {
			final LinearLayout body = new LinearLayout(AppCtrl.context);
			body.setOrientation(LinearLayout.VERTICAL);
			addContent(body);
			final LinearLayout buttons = new LinearLayout(AppCtrl.context);
			for (int i = 0; i < commands.size(); i++) {
				final Command command = (Command) commands.elementAt(i);
				final Button button = new Button(AppCtrl.context);
				button.setText(command.label);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) listener.handleEvent(command);
					}
				});
				buttons.addView(button);
			}
			body.addView(buttons);
			dialog = new Dialog(AppCtrl.context);
			dialog.setTitle(title);
			dialog.setCancelable(false);
			dialog.setContentView(body);
		}
		dialog.show();
	}

	final void hide() {
		if (dialog != null) dialog.dismiss();
	}
}
