/*
 * Loads a sprite from a text descriptor and a PNG strip, and cuts the strip into one image per
 * frame for each animation. Sprites can be rescaled by nearest-pixel sampling. drawFrame places a
 * frame by its anchor and offset, draws it and reports through isTouched whether the pointer falls
 * inside, so one call serves both painting and hit testing. The static helpers work on raw ARGB
 * arrays: toPixels makes a bordered buffer, pad grows opaque areas, shift fades alpha and copy
 * blends one buffer onto another.
 */
import com.jalrorel.sdk.android.AlertTask;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A set of animations, each a row of equal frames with a drawing offset and point sets.
 * Sprite "/x" is the image "sprites/x.png" with the descriptor "sprites/x.txt": one line per
 * animation, "width height frames offsetX offsetY", each point set following a '|' as x y pairs.
 * The image holds the animations as rows, top to bottom, their frames left to right.
 */
final class Sprite {
    /**
     * Extra pixels added on every side of each rectangle that isTouched tests; 0 makes the test
     * exact.
     */
    static int touchPadding;

    /**
     * Frame images indexed by animation, then by frame. The arrays below hold each animation's
     * size, offset and point sets, each with one entry per descriptor line.
     */
    private Image[][] frames;
    private int[] widths;
    private int[] heights;
    private int[] offsetX;
    private int[] offsetY;
    private short[][][] points;
    /**
     * Cache of the last stretched frame; stretchedKey holds its animation, frame, width and
     * height, so repeated draws with the same four values reuse it.
     */
    private Image stretched;
    private final int[] stretchedKey = new int[4];

    /**
     * A num and den of 0 skip scaling, so the sprite keeps its loaded size.
     */
    static Sprite load(String name) {
        return load(name, 0, 0, false);
    }

    /** Loads the sprite scaled by num/den (a zero num or den leaves it unscaled), by the nearest pixel whatever smooth says. */
    static Sprite load(String name, int num, int den, boolean smooth) {
        Sprite sprite = new Sprite();
        Vector lines = new Vector();
        Image strip;
        try {
            // A failure opening or reading either resource is rethrown unchecked with the sprite
            // name; malformed numbers in the descriptor throw their own exceptions later, outside
            // this try.
            InputStream in = AlertTask.openResource("sprites" + name + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.addElement(line);
            }
            reader.close();
            strip = Image.createImage(AlertTask.openResource("sprites" + name + ".png"));
        } catch (Exception e) {
            throw new RuntimeException("sprite " + name, e);
        }
        int count = lines.size();
        sprite.frames = new Image[count][];
        sprite.widths = new int[count];
        sprite.heights = new int[count];
        sprite.offsetX = new int[count];
        sprite.offsetY = new int[count];
        sprite.points = new short[count][][];
        // The y in the strip where the current animation's row starts; rows are stacked in
        // descriptor order.
        int top = 0;
        for (int a = 0; a < count; a++) {
            String line = (String) lines.elementAt(a);
            int bar = line.indexOf('|');
            // The header is the text before the first '|'. It needs at least five tokens, so a
            // blank line throws when nextToken runs out.
            StringTokenizer head = new StringTokenizer(bar < 0 ? line : line.substring(0, bar));
            int w = Integer.parseInt(head.nextToken());
            int h = Integer.parseInt(head.nextToken());
            int n = Integer.parseInt(head.nextToken());
            sprite.offsetX[a] = Integer.parseInt(head.nextToken());
            sprite.offsetY[a] = Integer.parseInt(head.nextToken());
            sprite.widths[a] = w;
            sprite.heights[a] = h;
            sprite.frames[a] = new Image[n];
            // Frame f is read from x = f * w on the current row; for example, the third frame of a
            // 16-wide animation starts at x = 32.
            int[] rgb = new int[w * h];
            for (int f = 0; f < n; f++) {
                strip.getRGB(rgb, 0, w, f * w, top, w, h);
                sprite.frames[a][f] = Image.createRGBImage(rgb, w, h, true);
            }
            // An animation with no frames takes no row of the strip, so the next animation starts
            // at the same top.
            if (n > 0) {
                top += h;
            }
            Vector sets = new Vector();
            // Each '|' starts a point set that runs to the next '|' or to the end of the line. For
            // example, "|3 4 5 6|7 8" gives {3,4,5,6} and {7,8}, and a trailing '|' gives an empty
            // set.
            while (bar >= 0) {
                int next = line.indexOf('|', bar + 1);
                StringTokenizer values = new StringTokenizer(next < 0 ? line.substring(bar + 1) : line.substring(bar + 1, next));
                short[] set = new short[values.countTokens()];
                for (int i = 0; i < set.length; i++) {
                    set[i] = Short.parseShort(values.nextToken());
                }
                sets.addElement(set);
                bar = next;
            }
            sprite.points[a] = new short[sets.size()][];
            sets.copyInto(sprite.points[a]);
        }
        // Scaling runs only for a real ratio: 2/2, or any zero or negative value, keeps the loaded
        // size.
        if (num > 0 && den > 0 && num != den) {
            sprite.scale(num, den);
        }
        return sprite;
    }

    /** Scales the sprite so that frame 0 of animation 0 fits in width x height. */
    final void resize(int width, int height) {
        // Cross-multiplies to compare aspect ratios; if the frame is relatively wider than the
        // box, width limits the fit. For example, a 40x20 frame in a 20x20 box gives 800 > 400, so
        // scale(20, 40) makes it 20x10.
        if (this.widths[0] * height > this.heights[0] * width) {
            scale(width, this.widths[0]);
        } else {
            scale(height, this.heights[0]);
        }
    }

    /**
     * Rescales every animation in place by the same num/den, so the fit that resize computes from
     * animation 0 sets the factor for all of them.
     */
    private void scale(int num, int den) {
        for (int a = 0; a < this.frames.length; a++) {
            int w = this.widths[a];
            int h = this.heights[a];
            // At least one pixel survives; a 3-wide frame at 1/4 becomes 1 wide rather than 0.
            int sw = Math.max(1, w * num / den);
            int sh = Math.max(1, h * num / den);
            for (int f = 0; f < this.frames[a].length; f++) {
                int[] rgb = new int[w * h];
                // The read uses the old w and h, which is why widths and heights are updated only
                // after every frame has been resampled.
                this.frames[a][f].getRGB(rgb, 0, w, 0, 0, w, h);
                this.frames[a][f] = Image.createRGBImage(stretch(rgb, w, h, sw, sh), sw, sh, true);
            }
            this.widths[a] = sw;
            this.heights[a] = sh;
            // Offsets and points are multiplied before dividing, and Java division truncates
            // towards zero, so an offset of -5 at 1/2 becomes -2.
            this.offsetX[a] = this.offsetX[a] * num / den;
            this.offsetY[a] = this.offsetY[a] * num / den;
            for (int s = 0; s < this.points[a].length; s++) {
                short[] set = this.points[a][s];
                for (int i = 0; i < set.length; i++) {
                    set[i] = (short) (set[i] * num / den);
                }
            }
        }
    }

    /**
     * Nearest-pixel resampling: output (x, y) takes source (x*w/sw, y*h/sh). Going from w 4 to sw
     * 2 picks source columns 0 and 2; going from w 2 to sw 4 picks 0, 0, 1, 1.
     */
    private static int[] stretch(int[] rgb, int w, int h, int sw, int sh) {
        int[] out = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                out[y * sw + x] = rgb[(y * h / sh) * w + x * w / sw];
            }
        }
        return out;
    }

    final int frameWidth(int anim) {
        return this.widths[anim];
    }

    final int frameHeight(int anim) {
        return this.heights[anim];
    }

    final int frameX(int anim) {
        return this.offsetX[anim];
    }

    final int frameY(int anim) {
        return this.offsetY[anim];
    }

    final int frameCount(int anim) {
        return this.frames[anim].length;
    }

    final Image frameImage(int anim, int frame) {
        return this.frames[anim][frame];
    }

    /**
     * Returns the stored array itself, so writing to it changes the sprite's points.
     */
    final short[] framePoints(int anim, int set) {
        return this.points[anim][set];
    }

    /** Draws a frame (g may be null) and tells whether the pointer lies inside it. */
    final boolean drawFrame(Graphics g, int anim, int x, int y, int frame, int anchor) {
        // HCENTER takes priority over RIGHT, and VCENTER over BOTTOM; with neither, x and y are
        // the left and top edges. The offset is added after the anchor shift: a 20-wide frame at x
        // 100 with HCENTER and offsetX -3 lands at 87.
        int w = this.widths[anim];
        int h = this.heights[anim];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        x += this.offsetX[anim];
        y += this.offsetY[anim];
        if (g != null) {
            g.drawImage(this.frames[anim][frame], x, y, Graphics.TOP | Graphics.LEFT);
        }
        // The hit test uses the rectangle the frame would be drawn in, so a null g gives a hit
        // test without drawing.
        return isTouched(x, y, w, h);
    }

    /** Draws a frame stretched over the rectangle x, y, width, height. */
    final void drawFrame(Graphics g, int anim, int x, int y, int width, int height, int frame) {
        // A fresh key is compared element by element with the cached one, and any change in the
        // four values rebuilds the image, so alternating between frames rebuilds it on every call.
        int[] key = {anim, frame, width, height};
        if (this.stretched == null || !java.util.Arrays.equals(this.stretchedKey, key)) {
            int w = this.widths[anim];
            int h = this.heights[anim];
            int[] rgb = new int[w * h];
            this.frames[anim][frame].getRGB(rgb, 0, w, 0, 0, w, h);
            this.stretched = Image.createRGBImage(stretch(rgb, w, h, width, height), width, height, true);
            System.arraycopy(key, 0, this.stretchedKey, 0, 4);
        }
        g.drawImage(this.stretched, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Whether the pointer lies in the rectangle, enlarged by touchPadding on each side. */
    static boolean isTouched(int x, int y, int width, int height) {
        // Reads the shared pointer position. The test is half-open: x 10, width 20 and padding 4
        // accept px from 6 to 33.
        int px = InputHandler.pointerX;
        int py = InputHandler.pointerY;
        return px >= x - touchPadding && px < x + width + touchPadding && py >= y - touchPadding && py < y + height + touchPadding;
    }

    /** The image's pixels in a buffer with a transparent border of the given width around them. */
    static int[] toPixels(Image image, int border) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Each row gains border pixels on both sides. A 3x2 image with border 1 gives scan 5, a
        // 20-entry buffer, and a first image pixel at index 6; the entries left untouched stay 0,
        // which is fully transparent.
        int scan = w + border + border;
        int[] pixels = new int[scan * (h + border + border)];
        image.getRGB(pixels, border * scan + border, scan, 0, 0, w, h);
        return pixels;
    }

    /** Grows the opaque area by one pixel towards its neighbours (4 or 8 of them). */
    static void pad(int[] pixels, int width, int height, int neighbours) {
        // Reads come from an unchanged copy, so a pixel grown in this pass does not spread again
        // in the same pass. width must be the buffer's row length, such as the scan from toPixels.
        int[] source = new int[pixels.length];
        System.arraycopy(pixels, 0, source, 0, pixels.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int best = source[y * width + x];
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        // Skips the pixel itself, skips diagonals when neighbours is 4, and skips
                        // positions off the buffer, so edge pixels just have fewer neighbours.
                        if ((dx == 0 && dy == 0) || (neighbours == 4 && dx != 0 && dy != 0) || nx < 0 || ny < 0 || nx >= width || ny >= height) {
                            continue;
                        }
                        int p = source[ny * width + nx];
                        // The neighbour with the highest alpha wins with its colour; on a tie the
                        // pixel found earlier stays, starting with the pixel itself.
                        if ((p >>> 24) > (best >>> 24)) {
                            best = p;
                        }
                    }
                }
                pixels[y * width + x] = best;
            }
        }
    }

    /** Divides each pixel's alpha by 2 to the given power. */
    static void shift(int[] pixels, int bits) {
        for (int i = 0; i < pixels.length; i++) {
            // Only alpha changes: 255 becomes 127 with bits 1 and 0 with bits 8.
            pixels[i] = (((pixels[i] >>> 24) >> bits) << 24) | (pixels[i] & 0xFFFFFF);
        }
    }

    /** Lays the pixels of top over those of bottom, blended by top's alpha. */
    static void copy(int[] bottom, int[] top) {
        for (int i = 0; i < bottom.length; i++) {
            int a = top[i] >>> 24;
            // An opaque top pixel replaces the bottom one and a transparent one leaves it; only
            // partial alpha blends.
            if (a == 255) {
                bottom[i] = top[i];
            } else if (a != 0) {
                int b = bottom[i];
                int rgb = 0;
                for (int s = 0; s < 24; s += 8) {
                    // Blends each colour channel by weight; with a = 128, a top channel of 255 and
                    // a bottom channel of 0 give 32640 / 255 = 128.
                    rgb |= ((((top[i] >> s) & 0xFF) * a + ((b >> s) & 0xFF) * (255 - a)) / 255) << s;
                }
                // The result keeps the larger of the two alphas rather than combining them.
                bottom[i] = (Math.max(a, b >>> 24) << 24) | rgb;
            }
        }
    }
}
