/*
 * Builds a one-colour glow around an image's opaque shape as ARGB pixels: each pixel takes the
 * strongest nearby source alpha, faded with distance.
 */
import com.jalrorel.sdk.android.Image;

/** A glow of one colour around an image's shape, as pixels for drawRGB, border wider than the image on each side. */
final class FrameImage {
    int[] pixels;
    int width;
    int height;
    int border;

    FrameImage(Image image, int color) {
        // At least 2 pixels, else an eighth of the width: a 40-wide image gets 5.
        this.border = Math.max(2, image.getWidth() >> 3);
        int r = this.border;
        this.width = image.getWidth() + r + r;
        this.height = image.getHeight() + r + r;
        int[] shape = Sprite.toPixels(image, r);
        this.pixels = new int[shape.length];
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                int best = 0;
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        int sx = x + dx;
                        int sy = y + dy;
                        if (sx >= 0 && sy >= 0 && sx < this.width && sy < this.height) {
                            // Reads shape as width by height; distance is the larger axis offset,
                            // so with border 2 an opaque pixel gives 255, 170, 85 at distances 0,
                            // 1, 2.
                            int a = (shape[sy * this.width + sx] >>> 24) * (r + 1 - Math.max(Math.abs(dx), Math.abs(dy))) / (r + 1);
                            best = Math.max(best, a);
                        }
                    }
                }
                this.pixels[y * this.width + x] = (best << 24) | (color & 0xFFFFFF);
            }
        }
    }
}
