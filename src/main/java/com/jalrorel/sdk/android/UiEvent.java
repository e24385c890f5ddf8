package com.jalrorel.sdk.android;

import java.util.Hashtable;

/**
 * A pointer event handed to a widget: type 1 press, 2 release, 3 drag; x, y within the widget
 * (a scroll has none), dx, dy the move since the last one; target is the element it hits (the
 * widget, until its handleEvent says otherwise), pressed the element pressed before a release.
 */
public class UiEvent {

	public final Object source;
	public Object target;
	public final UiElement pressed;
	public boolean handled;
	public final int type;
	public final int x;
	public final int y;
	public final int dx;
	public final int dy;
	public final int flags;
	public Hashtable options;

	public UiEvent(Object source, Widget target, UiElement pressed, boolean handled, int type, int x, int y,
			int dx, int dy, int flags) {
		this.source = source;
		this.target = target;
		this.pressed = pressed;
		this.handled = handled;
		this.type = type;
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.flags = flags;
	}

	public UiEvent(Object source, Widget target, UiElement pressed, boolean handled, int type, int x, int y,
			int flags) {
		this(source, target, pressed, handled, type, x, y, 0, 0, flags);
	}
}
