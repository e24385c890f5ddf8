import com.jalrorel.sdk.android.Graphics;

/**
 * Short effects drawn over the screen each frame: floating texts (type 9), sparks (1) and rising
 * sparks (2) spread over a rectangle, and the highlight of a confirmed menu row.
 */
final class EffectPlayer {
    private static final int MAX = 64;
    private static final int[] COLORS = {0, 0xFFE040, 0x60FF60};
    private static int count;
    private static final int[] type = new int[MAX];
    private static final int[] xs = new int[MAX];
    private static final int[] ys = new int[MAX];
    private static final int[] vx = new int[MAX];
    private static final int[] vy = new int[MAX];
    private static final int[] life = new int[MAX];
    private static final String[] texts = new String[MAX];
    private static final BitmapFont[] fonts = new BitmapFont[MAX];

    private static int add(int kind, int x, int y, int dx, int dy, int frames) {
        if (count == MAX) {
            return -1;
        }
        int i = count++;
        type[i] = kind;
        xs[i] = x;
        ys[i] = y;
        vx[i] = dx;
        vy[i] = dy;
        life[i] = frames;
        return i;
    }

    /** A text that rises from x, y for the given frames. */
    static void spawn(int kind, int x, int y, int dx, int dy, int frames, Sprite sprite, int frame, String text, BitmapFont font) {
        int i = add(kind, x, y, dx, dy - 1, frames);
        if (i >= 0) {
            texts[i] = text;
            fonts[i] = font != null ? font : GameController.fontMain;
        }
        GameController.setFrameBudget();
    }

    /** Sparks spread over the rectangle; kind 2 rises. */
    static void spawn(int kind, int sparks, int x, int y, int w, int h, int dx, int dy, int frames) {
        for (int s = 0; s < sparks * 4; s++) {
            add(kind, x + DataUtil.randomRange(0, Math.max(0, w - 1)), y + DataUtil.randomRange(0, Math.max(0, h - 1)),
                    dx + DataUtil.randomRange(-3, 3), dy + (kind == 2 ? -3 : DataUtil.randomRange(-3, 3)), frames);
        }
        GameController.setFrameBudget();
    }

    /** Moves and draws the effects, dropping the finished ones. */
    static void drawAll(Graphics g) {
        for (int i = 0; i < count; i++) {
            if (type[i] == 9) {
                fonts[i].drawString(g, texts[i], xs[i], ys[i], 20);
            } else {
                g.setColor(COLORS[type[i] % COLORS.length]);
                g.fillRect(xs[i] - 2, ys[i] - 2, 4, 4);
            }
            xs[i] += vx[i];
            ys[i] += vy[i];
            if (--life[i] <= 0) {
                count--;
                type[i] = type[count];
                xs[i] = xs[count];
                ys[i] = ys[count];
                vx[i] = vx[count];
                vy[i] = vy[count];
                life[i] = life[count];
                texts[i] = texts[count];
                fonts[i] = fonts[count];
                i--;
            }
        }
        if (count > 0) {
            GameController.setFrameBudget();
        }
    }

    /** A line under a confirmed row that grows to its full width over the first frames of the confirm. */
    static void drawPressEffect(Graphics g, int x, int y, int width, int time, int frames) {
        int w = width * Math.min(time, frames) / frames;
        g.setColor(0xFFFFFF);
        g.fillRect(x + ((width - w) >> 1), y - 3, w, 3);
    }
}
