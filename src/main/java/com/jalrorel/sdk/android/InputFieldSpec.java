package com.jalrorel.sdk.android;

/**
 * A field of a text-input dialog: label, text (the entered text after OK), size, whether it is
 * editable or a password, the characters it allows (all when null) and a validator.
 */
public class InputFieldSpec {

	public String label;
	public String text;
	public int maxSize;
	public boolean editable = true;
	public boolean password;
	public String allowedChars;
	public Validator validator;

	public interface Validator {
		/** null when the text is fine, "" to refuse it silently, else the message. */
		String validate(String text);
	}
}
