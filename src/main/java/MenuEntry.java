import com.jalrorel.sdk.android.Graphics;

import java.util.Vector;

/**
 * A row of an ItemMenu: text in a font, wrapped to the menu width, or a sprite animation. The row
 * is filled with color unless its alpha is 0, and keeps gap pixels above and below its content.
 */
final class MenuEntry {
    String text;
    boolean hidden;
    boolean locked;
    boolean keepWithNext;
    int height;
    BitmapFont font;
    int color = 0xFF2E5E8A;
    int gap = 6;
    private Sprite icon;
    private int anim;
    private String[] lines = new String[0];

    MenuEntry(Sprite icon, int anim, BitmapFont font, String text, int flags) {
        this.icon = icon;
        this.anim = anim;
        this.font = font;
        this.text = text;
    }

    MenuEntry(BitmapFont font, String text, int flags) {
        this(null, 0, font, text, flags);
    }

    MenuEntry(Sprite icon, int anim) {
        this(icon, anim, null, null, 0);
    }

    /** Wraps the text at spaces to the width and sets the height. */
    final void measure(int width) {
        int content = 0;
        if (this.text != null) {
            Vector wrapped = new Vector();
            String rest = this.text;
            while (rest.length() > 0) {
                int end = rest.length();
                while (end > 0 && this.font.stringWidth(rest.substring(0, end)) > width - 2 * this.gap) {
                    int space = rest.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                end = Math.max(end, 1);
                wrapped.addElement(rest.substring(0, end));
                rest = rest.substring(end).trim();
            }
            this.lines = new String[wrapped.size()];
            wrapped.copyInto(this.lines);
            content = Math.max(1, this.lines.length) * this.font.getHeight();
        }
        if (this.icon != null) {
            content = Math.max(content, this.icon.frameHeight(this.anim));
        }
        this.height = content + 2 * this.gap;
    }

    final void paint(Graphics g, int x, int y, int width) {
        if ((this.color >>> 24) != 0) {
            g.setColor(this.color & 0xFFFFFF);
            g.fillRect(x, y, width, this.height);
        }
        if (this.icon != null) {
            this.icon.drawFrame(g, this.anim, x + (width >> 1) - this.icon.frameX(this.anim), y + (this.height >> 1) - this.icon.frameY(this.anim), 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < this.lines.length; i++) {
            this.font.drawString(g, this.lines[i], x + (width >> 1), y + this.gap + i * this.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
    }
}
