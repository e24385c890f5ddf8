/*
 * Lays out a string inside a fixed box. Lines are wrapped to the box width, preferring breaks at
 * spaces and newlines. The wrapped lines are computed once, on first paint, and cached. If they
 * exceed the box height they are cut, and the last kept line ends in "...". Each line is then
 * drawn according to vertical and horizontal alignment flags.
 */
package com.jalrorel.sdk.android;

import java.util.Vector;

public final class TextBlock implements Paintable {
  
  private String text;
  private Font font;
  private int left;
  private int top;
  private int right;
  private int bottom;
  private int maxWidth;
  private int maxHeight;
  private Vector lines = null;
  
  private int cachedHeight = -1;
  private int cachedWidth = -1;
  private int alignment;
  
  public TextBlock(String aText, Font aFont, int aX, int aY, int aMaxWidth,
          int aMaxHeight, int aAlignment) {
      text = aText;
      font = aFont;
      left = aX;
      top = aY;
      maxWidth = aMaxWidth;
      maxHeight = aMaxHeight;
      right = aX + maxWidth;
      bottom = aY + maxHeight;
      alignment = aAlignment;
  }
  
  /**
   * The height counts every wrapped line, ignoring maxHeight.
   */
  public static int measureHeight(String atext, Font afont, int amaxWidth) {
      Vector mylines = wrapLines(atext, afont, amaxWidth);
      return afont.getLineHeight() * mylines.size();
  }
  
  private static Vector wrapLines(String aText, Font font, int maxWidth) {
      Vector vlines = new Vector();
      String row = "";
      String wrapbr = aText;
      int broke = 0;
      
      while (true) {
          row = "";
          broke = 0;
          // Characters are added while the row is narrower than maxWidth, so the row can end one
          // character too wide.
          while ((font.stringWidth(row) < maxWidth) && (wrapbr.length() > broke)
                  && (wrapbr.charAt(broke) != '\n')) {
              row += wrapbr.charAt(broke);
              broke++;
          }
          if ((broke > 1) && (font.stringWidth(row) > maxWidth)) {
              row = row.substring(0, --broke); // the crossing char starts the next line
          } // check word wrapping
          // If text remains past the break and the row has more than four characters, the break
          // moves back to the last space or newline. For example, at 6 pixels per character and
          // maxWidth 60, "hello world" first gathers "hello worl", then breaks at the space to
          // give "hello".
          if ((wrapbr.length() > broke + 1) && (broke > 4)) {
              while ((wrapbr.charAt(broke) != ' ')
                      && (wrapbr.charAt(broke) != '\n')) {
                  
                  if (broke == 0) {
                      broke = row.length();
                      break;// opa! too big word
                  }
                  broke--;
              }
              // If no space is found, the whole row is kept and the word is split.
              if (broke == 0) broke = row.length();
          }
          vlines.addElement(row.substring(0, broke));
          if (wrapbr.length() == broke) break;
          // A newline at the break is skipped. A space is kept as the first character of the next
          // line.
          if (wrapbr.charAt(broke) == '\n') {
              broke++;
          }
          wrapbr = wrapbr.substring(broke);
      }
      return vlines;
  }
  
  /**
   * The height is the unclipped height, cached on first call. It is not updated when the clipping
   * in paint drops lines.
   */
  public final int getHeight() {
      if (cachedHeight == -1) {
          cachedHeight = measureHeight(text, font, maxWidth);
      }
      return cachedHeight;
  }
  
  /**
   * Moves the box while keeping its width and height.
   */
  public final void setPosition(int x, int y) {
      left = x;
      right = left + maxWidth;
      top = y;
      bottom = top + maxHeight;
  }

  @Override
  public final void paint(Graphics g) {
      if( lines == null)
        lines = wrapLines(text, font, maxWidth);
        int h = font.getLineHeight()*lines.size();
        // clip extra lines
        if (h>maxHeight && lines.size()>1) {// more than 1 line drawn and total
                                 // len exceeds bottom
            h = maxHeight;
            // For example, a line height of 12 and a maxHeight of 30 keep 2 of 5 lines. The cached
            // list is truncated for good, so later paints do not clip again.
            int maxlines=Math.max(1, h/font.getLineHeight());
            lines.setSize(maxlines);
            String last_line = (String) lines.elementAt(maxlines-1);
            if (last_line.length()>3)
                last_line = last_line.substring(0, last_line.length()-3).concat("...");
            lines.removeElementAt(maxlines -1);
            lines.addElement(last_line);
        }

      // alignment flags: 8 top, 16 bottom, 64 vertical centre; 2 left, 4 right, 32 horizontal centre
      int vstart=top;
      // The top flag overrides bottom and centre. After clipping, h equals maxHeight, so bottom
      // and centre alignment place the text against the full box.
      if ((alignment & 8) != 8) {
          if ((alignment & 16) == 16) {
              vstart = bottom-h;
          } else if ((alignment & 64) == 64) {
              vstart += (maxHeight - h)/2;
          }
      }
      
      for (int i = 0; i < lines.size(); i++) {
          String curLine = (String) lines.elementAt(i);
          
          int x=left;
          int w = font.stringWidth(curLine);
          
          if ((alignment & 2) == 2) {
              x = left;// horizontal stays the same
          } else if ((alignment & 4) == 4) {
              x = right-w;
          } else if ((alignment & 32) == 32) {
              x += (right-x-w)/2;
          }
          font.drawString(g, curLine, x, vstart + font.getLineHeight()*i, 0);
      }
  }

}
