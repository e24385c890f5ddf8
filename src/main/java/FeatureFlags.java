import com.jalrorel.sdk.android.Graphics;

/** One-time tutorial features, the shop's return to the menu and the three-slice bar. */
final class FeatureFlags {
    static boolean returnToMenu;

    /** True the first time a tutorial feature is asked for; it is then marked seen in the progress. */
    static boolean isEnabled(int feature) {
        boolean[] seen = GameProgress.instance.hintFlags;
        if (seen[feature]) {
            return false;
        }
        seen[feature] = true;
        return true;
    }

    /** A bar of the given width: animation first is its left end, first + 1 the middle, first + 2 the right end. */
    static void drawBar(Graphics g, int x, int y, Sprite sprite, int first, int width, int frame) {
        int left = sprite.frameWidth(first);
        int middle = Math.max(1, sprite.frameWidth(first + 1));
        int right = sprite.frameWidth(first + 2);
        int end = x + width - right;
        sprite.drawFrame(g, first, x, y, frame, 0);
        for (int i = x + left; i < end; i += middle) {
            sprite.drawFrame(g, first + 1, Math.min(i, end - middle), y, frame, 0);
        }
        sprite.drawFrame(g, first + 2, end, y, frame, 0);
    }
}
