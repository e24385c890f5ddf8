/*
 * Tests how ScrollPanel delivers touches to child widgets and how scrolling moves both painting
 * and hit-testing. Box is a test widget that records every UiEvent it gets, paints a 10x10 square
 * at its position, and reports a width of 100 and a given height. MotionEvents are sent through
 * dispatchTouchEvent, then the last recorded UiEvent is checked for type (1 press, 2 release, 3
 * move), coordinates, target, drag delta and options. setScrollTarget has to come before scrollBy
 * for the scroll to apply to that widget.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollPanelTest {

	static class Box extends Widget {
		final int h, color;
		/**
		 * Every event the panel hands this box, in order of arrival.
		 */
		final List<UiEvent> events = new ArrayList<>();

		Box(int y, int h, int color) {
			// Only y is set; x stays at the props default.
			props.y = y;
			this.h = h;
			this.color = color;
		}

		public void handleEvent(UiEvent e) {
			events.add(e);
		}

		public void paint(Graphics g, int mode) {
			g.setColor(color);
			g.fillRect(props.x, props.y, 10, 10);
		}

		public int getWidth() {
			return 100;
		}

		public int getHeight() {
			return h;
		}
	}

	static void touch(ScrollPanel p, int action, int x, int y) {
		// Down time and event time 0, no meta state; only action and position matter.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static UiEvent last(Box b, int type, int x, int y) {
		// Fails when the box has no events, since index -1 is read.
		UiEvent e = b.events.get(b.events.size() - 1);
		assertEquals(type, e.type);
		assertEquals(x, e.x);
		assertEquals(y, e.y);
		assertSame(b, e.target);
		return e;
	}

	@Test
	public void pointerReachesWidgetsScrollsAndPaints() {
		Robolectric.buildActivity(AppCtrl.class).setup();
		ScrollPanel panel = new ScrollPanel();
		// The panel's visible area is 100 by 50, so the list at y 60 starts out below it.
		panel.layout(0, 0, 100, 50);
		Box list = new Box(60, 200, 0x0000FF), top = new Box(0, 40, 0xFF0000);
		panel.addChild(list);
		panel.addChild(top);

		// (10,65) falls in the list, which starts at y 60, so the press arrives at the list's own
		// y 65 - 60 = 5.
		touch(panel, MotionEvent.ACTION_DOWN, 10, 65);
		last(list, 1, 10, 5);
		touch(panel, MotionEvent.ACTION_UP, 10, 66);
		// The release goes to the widget that was pressed, and pressed refers to it.
		assertSame(list, last(list, 2, 10, 6).pressed);

		touch(panel, MotionEvent.ACTION_DOWN, 5, 5);
		last(top, 1, 5, 5);
		// The move goes to top, where the press began; dy is 15 - 5 = 10, and the list's event
		// count stays at 2.
		touch(panel, MotionEvent.ACTION_MOVE, 5, 15);
		assertEquals(10, last(top, 3, 5, 15).dy);
		assertEquals(2, list.events.size());

		panel.setScrollTarget(list);
		// Scrolling by 40 draws the list at 60 - 40 = 20 on screen.
		panel.scrollBy(0, 40);
		top.props.visible = false;
		Bitmap bmp = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		panel.paint(new Graphics(new Canvas(bmp)));
		assertEquals(0, bmp.getPixel(0, 0));
		// Only the list paints: its square covers rows 20 to 29, so (0,30) stays empty. Its RGB
		// colour arrives fully opaque.
		assertEquals(0xFF0000FF, bmp.getPixel(0, 20));
		assertEquals(0, bmp.getPixel(0, 30));
		touch(panel, MotionEvent.ACTION_DOWN, 5, 25);
		// (5,25) now maps to the list's y 25 - 20 = 5.
		last(list, 1, 5, 5);

		panel.scrollBy(0, 1000); // stops where the list's end meets the panel's
		touch(panel, MotionEvent.ACTION_DOWN, 5, 45);
		// Worked through: screen y 45 maps to 135, so the list sits at 45 - 135 = -90, a scroll of
		// 150, which is its height 200 less the panel's 50.
		last(list, 1, 5, 135);
		panel.scrollBy(0, -1000);
		touch(panel, MotionEvent.ACTION_DOWN, 5, 65);
		// Scrolling far back stops at no scroll, so 65 again maps to the list's y 5.
		last(list, 1, 5, 5);
	}

	@Test
	public void findsByNameAndFollowsDragOnAScrolledPanel() {
		Robolectric.buildActivity(AppCtrl.class).setup();
		ScrollPanel panel = new ScrollPanel();
		panel.layout(0, 0, 100, 50);
		Box list = new Box(60, 200, 0x0000FF);
		list.props.name = "list";
		panel.addChild(list);
		// The name is built at run time, so it is a different String object from "list" and must
		// be matched by content.
		assertSame(list, panel.findByName(new StringBuilder("li").append("st").toString()));

		touch(panel, MotionEvent.ACTION_DOWN, 5, 5); // misses the list
		// A drag that began on empty space reaches no widget.
		touch(panel, MotionEvent.ACTION_MOVE, 5, 15);
		assertEquals(0, list.events.size());

		panel.setScrollTarget(list);
		panel.scrollBy(0, 40);
		touch(panel, MotionEvent.ACTION_DOWN, 5, 25);
		touch(panel, MotionEvent.ACTION_MOVE, 5, 35);
		// The move event reports the panel position 35; dy is 35 - 25 = 10.
		assertEquals(10, last(list, 3, 5, 35).dy);
		touch(panel, MotionEvent.ACTION_UP, 5, 35);
		// The release reports the list's own y, 35 - 20 = 15, and carries the drag distance 10 as
		// an option.
		assertEquals(10, last(list, 2, 5, 15).options.get("MSG_OPT_POINTERRELEASEDAFTERDRAG"));
	}
}
