package com.jalrorel.sdk.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** Choices on a form: type 1 (exclusive) radio buttons, any other type check boxes, in group. */
public class ChoiceGroup extends Item {

	public final ViewGroup group;
	private final int type;

	public ChoiceGroup(String label, int type) {
		super(label);
		this.type = type;
		group = type == 1 ? new RadioGroup(AppCtrl.context) : new LinearLayout(AppCtrl.context);
		((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
	}

	/** The image is not shown. */
	public int append(String text, Image image) {
		final CompoundButton button = type == 1 ? new RadioButton(AppCtrl.context) : new CheckBox(AppCtrl.context);
		button.setText(text);
		group.addView(button);
		return group.getChildCount() - 1;
	}

	/** The checked choice of an exclusive group; -1 when none is, or for other types. */
	public int getSelectedIndex() {
		for (int i = 0; type == 1 && i < group.getChildCount(); i++) {
			if (((CompoundButton) group.getChildAt(i)).isChecked()) return i;
		}
		return -1;
	}

	/** Fills flags with each choice's state; returns how many are checked. */
	public int getSelectedFlags(boolean[] flags) {
		int n = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			flags[i] = ((CompoundButton) group.getChildAt(i)).isChecked();
			if (flags[i]) n++;
		}
		return n;
	}

	@Override
	View getView() {
		return group;
	}
}
