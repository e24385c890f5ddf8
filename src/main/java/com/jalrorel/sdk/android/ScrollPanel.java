/*
 * A canvas panel that keeps child widgets in a Stack, paints them in insertion order and routes
 * pointer events to them. Presses and releases go to the first visible child that contains the
 * point, in content coordinates (screen plus scroll offset). Drags always go to the child on top
 * of the stack. A press must come before drags and releases: its event and target are recorded and
 * then read by the later handlers. With a scroll target set, scrollBy first lets the target scroll
 * itself, then shifts the panel's own vertical offset.
 */
package com.jalrorel.sdk.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class ScrollPanel extends CanvasView implements Marker {

  /**
   * Children stay in insertion order; the last one added is the top of the stack and receives
   * every drag.
   */
  private Stack children = new Stack();

  /**
   * These add up the absolute drag deltas between a press and the next release, so the release can
   * report the distance dragged.
   */
  private int totalDx = 0;
  private int totalDy = 0;
  private int lastX, lastY;
  private UiElement lastPressed = null;
  private int anchorX;
  private int anchorY;
  private UiElement defaultItem = null;
  private UiEvent currentEvent = null;
  private int background = 0xFFFFFF;

  private Widget scrollTarget = null;
  private int scrollX = 0;
  private int scrollY = 0;

  /**
   * Returns the first child with that name, in insertion order. The name must be non-null.
   */
  public final Widget findByName(final String name) {
    final Enumeration iter = children.elements();
    while (iter.hasMoreElements()) {
      Widget next = (Widget) iter.nextElement();
      if(name.equals(next.props.name)) return next;
    }
    return null;
  }

  // event types: 1 pointer pressed, 2 pointer released, 3 pointer dragged
  @Override
  public final void onPointerDragged(final int aX, final int aY) {
    if(!children.empty() && currentEvent != null) {
      final Widget itemOnTop = (Widget) children.peek();
      int dx = aX;
      int dy = aY;
      // On the first drag after a press, the delta is measured from the press point in screen
      // coordinates. For example, with scrollY 100 and a press at y 20, anchorY is 120, so a drag
      // to y 35 gives dy = 35 - (120 - 100) = 15.
      if(currentEvent.type == 1) {
        dx -= anchorX - scrollX;
        dy -= anchorY - scrollY;
      } else if(currentEvent.type == 3) {
        dx -= lastX;
        dy -= lastY;
      } else return; 
      lastX = aX;
      lastY = aY;
      final UiEvent event = new UiEvent(this, itemOnTop, null, false, 3, aX,
          aY, dx, dy, 0);
      currentEvent = event;
      totalDx += Math.abs(dx);
      totalDy += Math.abs(dy);
      itemOnTop.handleEvent(event);
    }
  }

  @Override
  public final void paint(final Graphics gi) {
    paintChildren(gi, 0);
  }

  public final void paintChildren(final Graphics g, final int paintIt) {
    // Children are painted in content coordinates, so the canvas is shifted by the scroll offset
    // and restored afterwards.
    if(scrollTarget != null) g.translate(-scrollX, -scrollY);
    final Enumeration iter = children.elements();
    while (iter.hasMoreElements()) {
      final Widget next = (Widget) iter.nextElement();
      if(next.props.visible) {
        next.paint(g, paintIt);
      }
    }
    if(scrollTarget != null) g.translate(scrollX, scrollY);
  }

  /**
   * Changing the target resets the scroll offset to the top-left.
   */
  public final void setScrollTarget(Widget target) {
    scrollTarget = target;
    scrollX = 0;
    scrollY = 0;
  }

  @Override
  public final void onPointerPressed(final int aX0, final int aY0) {
    // Screen coordinates become content coordinates by adding the scroll offset.
    final int aX = scrollX + aX0;
    final int aY = scrollY + aY0;
    anchorX = aX;
    anchorY = aY;
    final Enumeration iter = children.elements();
    while (iter.hasMoreElements()) {
      final Widget next = (Widget) iter.nextElement();
      if((next.props.visible)
          && Geometry.contains(aX, aY, next.props.x, next.props.y,
              next.getWidth(), next.getHeight())) {
        final UiEvent event = new UiEvent(this, next, null, false,
            1, aX - next.props.x, aY - next.props.y, 0);
        currentEvent = event;
        next.handleEvent(event);
        // Only a target that is a UiElement is recorded, and releases are handled only after such
        // a press.
        if(event.target instanceof UiElement)
          lastPressed = (UiElement) event.target;
        break;
      }
    }
  }

  public final void addChild(final Widget mw) {
    children.push(mw);
  }

  @Override
  public final void onPointerReleased(final int aX0, final int aY0) {
    final int aX = scrollX + aX0;
    final int aY = scrollY + aY0;

    if(currentEvent != null
        && (lastPressed != null)) {
      final Enumeration iter = children.elements();
      while (iter.hasMoreElements()) {
        final Widget next = (Widget) iter.nextElement();
        if((next.props.visible)
            && Geometry.contains(aX, aY, next.props.x, next.props.y, next
                .getWidth(), next.getHeight())) {
          final UiEvent event = new UiEvent(this, next, lastPressed,
              false, 2, aX - next.props.x,
              aY - next.props.y, 0);
          // A release that ends a drag carries the straight-line distance dragged, for example
          // totals of 30 and 40 give 50.
          if(currentEvent.type != 3) {
            next.handleEvent(event);
          } else {
            event.options = new Hashtable();
            event.options.put("MSG_OPT_POINTERRELEASEDAFTERDRAG", new Integer((int) Math.sqrt(totalDx * totalDx + totalDy * totalDy)));
            next.handleEvent(event);
          }
          currentEvent = event;
          // The totals are cleared only when the release hits a child.
          totalDx = totalDy = 0;
          break;
        }
      }
    }
  }

  /**
   * The event built here is not dispatched; it is only stored as currentEvent, so a following drag
   * measures from lastX and lastY.
   */
  public final void scrollBy(int dx, int dy) {
    if(scrollTarget != null) {
      final UiEvent event = new UiEvent(this, scrollTarget, null, false,
          3, 0, 0, dx, dy, 0);
      currentEvent = event;
      if(!scrollTarget.scroll(dy)) {
        if(dy != 0) {
          // When the target does not scroll itself, the offset is clamped so the view stays inside
          // the target. For example, with a target height of 500 and a panel height of 300,
          // scrollY 180 plus 50 becomes 200.
          scrollY += dy;
          if(scrollY < 0) scrollY = 0;
          else if((scrollY + getHeight()) > scrollTarget.getHeight())
            scrollY = scrollTarget.getHeight() - getHeight();
        }
      }
    }
  }

  public final void refresh() {
    if(scrollTarget != null) {
      scrollTarget.refresh();
    }
  }

}
