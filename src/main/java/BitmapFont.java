/*
 * Draws and measures text either with per-character images or, when useSystemFont is set, with the
 * default system font. Glyph metrics and images are read from numbered resources into five
 * parallel arrays that share one index. The arrays are then sorted by character so that lookups
 * can use a binary search. Drawing and measuring walk the same per-character steps, so a string
 * drawn on the bitmap path is exactly as wide as stringWidthRange reports. Later calls can add a
 * '^' glyph, move every vertical offset or rebuild each glyph image on a larger canvas.
 */
import com.jalrorel.sdk.android.AlertTask;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.SystemFont;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class BitmapFont {
    /**
     * Sorted ascending once loading finishes; entry i of offsetX, offsetY, advances and glyphs
     * belongs to chars[i].
     */
    private char[] chars;
    private byte[] offsetY;
    private byte[] offsetX;
    private byte[] advances;
    private Image[] glyphs;
    /**
     * When true, drawing, measuring and getHeight all go to SystemFont and the arrays are not
     * read.
     */
    private boolean useSystemFont;
    private int height;
    /**
     * Advance for ' ', which has no image; the drawing and measuring loops handle spaces without
     * looking them up.
     */
    private int spaceWidth;
    private int color;
    int spacing;

    /**
     * Binary search over the sorted chars that returns -1 when c is absent; chars must hold at
     * least one entry. The loop stops once high and low are adjacent and tests only chars[low], so
     * the last entry could never match; the check before the loop covers it. For chars ABCD and
     * 'D', low becomes 3 at once and 3 is returned. For 'C', mid 1 moves low to 1, mid 2 matches,
     * and 2 is returned.
     */
    private int indexOfChar(char c) {
        int low = 0;
        int high = this.chars.length - 1;
        if (this.chars[high] == c) {
            low = high;
        }
        while (high - low > 1) {
            int mid = (high + low) >> 1;
            if (this.chars[mid] > c) {
                high = mid;
            } else if (this.chars[mid] < c) {
                low = mid;
            } else {
                high = mid;
                low = mid;
            }
        }
        return c != this.chars[low] ? -1 : low;
    }

    /**
     * Each numbered part holds an unsigned count byte, then for each character a two-byte char and
     * signed bytes for x offset, y offset and advance, then one height byte. Entries are appended
     * after those of earlier parts, so height ends up as the last part's value. On a read error it
     * returns at once and leaves the arrays unsorted.
     */
    private void loadGlyphs(String name, Lookup lookup) {
        this.useSystemFont = false;
        boolean done = false;
        int i = 0;
        // font parts are numbered from 0 until a part is missing
        while (!done) {
            InputStream stream = AlertTask.openResource(name + i + "");
            if (stream == null) {
                done = true;
                continue;
            }
            DataInputStream dataInputStream = new DataInputStream(stream);
            InputStream glyphStream = AlertTask.openResource(name + i + "");
            GlyphReader glyphReader = new GlyphReader(glyphStream, lookup);
            try {
                int index = 0;
                int count = dataInputStream.readUnsignedByte();
                int length = this.chars != null ? this.chars.length + count : count;
                if (this.chars != null) {
                    index = this.chars.length + 0;
                }
                // Grows all parallel arrays together, so entries from earlier parts stay in place
                // and the new ones start at index.
                growArrays(length);
                for (int j = 0; j < count; j++) {
                    this.chars[index] = dataInputStream.readChar();
                    this.offsetX[index] = dataInputStream.readByte();
                    this.offsetY[index] = dataInputStream.readByte();
                    this.advances[index] = dataInputStream.readByte();
                    if (this.chars[index] == ' ') {
                        this.spaceWidth = this.advances[index];
                    } else {
                        // Images inside a part are keyed by the character's position j within that
                        // part, not by the overall index.
                        this.glyphs[index] = glyphReader.readGlyph("" + j, false);
                    }
                    index++;
                }
                this.height = dataInputStream.readByte();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                dataInputStream.close();
                glyphStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            i++;
        }
        sortGlyphs();
    }

    private static void swapBytes(byte[] values, int i, int j) {
        byte b = values[i];
        values[i] = values[j];
        values[j] = b;
    }

    /**
     * A null input gives all zeros, and a smaller size keeps only the leading values.
     */
    private static byte[] resizeBytes(byte[] values, int size) {
        byte[] resized = new byte[size];
        if (values != null) {
            System.arraycopy(values, 0, resized, 0, Math.min(values.length, resized.length));
        }
        return resized;
    }

    /**
     * Keeps the five parallel arrays at one common length; new slots stay zero or null until they
     * are filled.
     */
    private void growArrays(int size) {
        char[] oldChars = this.chars;
        char[] newChars = new char[size];
        if (oldChars != null) {
            System.arraycopy(oldChars, 0, newChars, 0, Math.min(oldChars.length, newChars.length));
        }
        this.chars = newChars;
        this.offsetX = resizeBytes(this.offsetX, size);
        this.offsetY = resizeBytes(this.offsetY, size);
        this.advances = resizeBytes(this.advances, size);
        Image[] oldGlyphs = this.glyphs;
        Image[] newGlyphs = new Image[size];
        if (oldGlyphs != null) {
            System.arraycopy(oldGlyphs, 0, newGlyphs, 0, Math.min(oldGlyphs.length, newGlyphs.length));
        }
        this.glyphs = newGlyphs;
    }

    final int drawString(Graphics graphics, String text, int x, int y, int anchor) {
        return drawStringAligned(graphics, text, 0, text.length(), x, y, anchor);
    }

    /**
     * Draws length characters from start and returns the advance covered, or 0 on the system-font
     * path. Anchor bits 1 and 8 move x left by half or all of the width, and bits 2 and 32 move y
     * up by half or all of the height. Glyphs are then drawn top-left. With a null graphics it
     * only measures, and characters missing from the font are skipped without moving the cursor.
     */
    final int drawStringAligned(Graphics graphics, String text, int start, int length, int x, int y, int anchor) {
        int result;
        if (this.useSystemFont) {
            // If no horizontal bit is set, 4 is added; if none of 2, 32 or 64 is set, 16 is added.
            // Vertical centring is done by hand: anchor 3 moves y up half the line height and
            // becomes 17.
            int systemAnchor = (anchor & 9) == 0 ? anchor | 4 : anchor;
            if ((systemAnchor & 98) == 0) {
                systemAnchor |= 16;
            }
            if ((systemAnchor & 2) != 0) {
                y -= getHeight() >> 1;
                systemAnchor = (systemAnchor & -3) | 16;
            }
            graphics.setColor(this.color);
            try {
                graphics.drawSubstring(text, start, length, x, y, systemAnchor);
            } catch (java.lang.Exception e) {
            }
            result = 0;
        } else {
            if ((anchor & 1) != 0) {
                x -= stringWidthRange(text, start, length) >> 1;
            }
            if ((anchor & 8) != 0) {
                x -= stringWidthRange(text, start, length);
            }
            if ((anchor & 2) != 0) {
                y -= getHeight() >> 1;
            }
            if ((anchor & 32) != 0) {
                y -= getHeight();
            }
            int end = start + length;
            int cursor = x;
            for (; start < end; start++) {
                char ch = text.charAt(start);
                if (ch == ' ') {
                    cursor += this.spaceWidth + this.spacing;
                } else {
                    int index = indexOfChar(ch);
                    if (index != -1) {
                        if (graphics != null) {
                            graphics.drawImage(this.glyphs[index], this.offsetX[index] + cursor, this.offsetY[index] + y, 20);
                        }
                        cursor += this.advances[index] + this.spacing;
                    }
                }
            }
            result = cursor - x;
        }
        return result;
    }

    final int stringWidth(String text) {
        return stringWidthRange(text, 0, text.length());
    }

    /**
     * Adds spacing plus the advance for each character and nothing for unknown characters. With
     * spacing 1 and advances 5 and 6, a two-letter string measures 13.
     */
    final int stringWidthRange(String text, int start, int length) {
        if (this.useSystemFont) {
            return SystemFont.getDefault().substringWidth(text, start, length);
        }
        int end = start + length;
        int width = 0;
        while (start < end) {
            char ch = text.charAt(start);
            if (ch == ' ') {
                width += this.spacing + this.spaceWidth;
            } else {
                int index = indexOfChar(ch);
                if (index != -1) {
                    width += this.spacing + this.advances[index];
                }
            }
            start++;
        }
        return width;
    }

    BitmapFont(String name) {
        this(name, -1);
    }

    /**
     * A colour of 0 or more builds a Filter that is handed to GlyphReader as the lookup for every
     * glyph; a negative colour loads images without one.
     */
    BitmapFont(String name, int color) {
        this.color = color;
        loadGlyphs(name, color >= 0 ? new Filter(color, 256, 0) : null);
    }

    BitmapFont(String name, Lookup lookup) {
        loadGlyphs(name, lookup);
    }

    /**
     * Shell-sorts a copy of chars with gaps halving from length/2. It then walks the sorted copy
     * and, for each position i, swaps the first matching entry into i across all five arrays. For
     * CAB, A swaps from 1 to 0 giving ACB, B swaps from 2 to 1 giving ABC, and C swaps with
     * itself.
     */
    final void sortGlyphs() {
        char[] sorted = new char[this.chars.length];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = this.chars[i];
        }
        // shell sort of a copy, then the glyph data is swapped into that order
        for (int gap = sorted.length >> 1; gap > 0; gap >>= 1) {
            for (int i = gap; i < sorted.length; i++) {
                char c = sorted[i];
                int j = i - gap;
                while (j >= 0 && sorted[j] > c) {
                    sorted[j + gap] = sorted[j];
                    j -= gap;
                }
                sorted[j + gap] = c;
            }
        }
        for (int i = 0; i < sorted.length; i++) {
            char[] current = this.chars;
            char target = sorted[i];
            int found = -1;
            int j = 0;
            while (true) {
                if (j >= current.length) {
                    break;
                } else if (current[j] == target) {
                    found = j;
                    break;
                } else {
                    j++;
                }
            }
            char swapped = this.chars[i];
            this.chars[i] = this.chars[found];
            this.chars[found] = swapped;
            Image image = this.glyphs[i];
            this.glyphs[i] = this.glyphs[found];
            this.glyphs[found] = image;
            swapBytes(this.offsetX, i, found);
            swapBytes(this.offsetY, i, found);
            swapBytes(this.advances, i, found);
        }
    }

    /**
     * Reuses the '^' slot when one exists, or else appends one at the end, where the last-entry
     * check in indexOfChar still finds it. The stored x offset is always 1.
     */
    final void addGlyph(char c, Image image, int dx, int dy, int advance) {
        int indexOfChar = indexOfChar('^');
        if (indexOfChar < 0) {
            growArrays(this.chars.length + 1);
            indexOfChar = this.chars.length - 1;
        }
        this.chars[indexOfChar] = '^';
        this.offsetX[indexOfChar] = (byte) 1;
        this.offsetY[indexOfChar] = (byte) dy;
        this.advances[indexOfChar] = (byte) advance;
        this.glyphs[indexOfChar] = image;
    }

    /**
     * Offsets are bytes, so each sum wraps: 120 plus 10 stores -126.
     */
    final void shiftOffsets(int dy) {
        for (int i = 0; i < this.offsetY.length; i++) {
            this.offsetY[i] += dy;
        }
    }

    final void shiftOffsetsScaled(int dy, int den) {
        for (int i = 0; i < this.offsetY.length; i++) {
            this.offsetY[i] += DataUtil.scale(dy, 1);
        }
    }

    final int getHeight() {
        return this.useSystemFont ? SystemFont.getDefault().getLineHeight() : this.height;
    }

    /**
     * Replaces each glyph that has an image with one built from two pixel copies. The first copy
     * goes through a Filter of color and is then padded and shifted before the second is copied
     * onto it. The result is 8 pixels larger each way, so both offsets drop by 4, half of that
     * growth.
     */
    final void outlineGlyphs(int color) {
        for (int i = 0; i < this.chars.length; i++) {
            if (this.glyphs[i] != null) {
                int w = this.glyphs[i].getWidth();
                int h = this.glyphs[i].getHeight();
                int[] pixels = Sprite.toPixels(this.glyphs[i], 4);
                int[] glyphPixels = Sprite.toPixels(this.glyphs[i], 4);
                int paddedW = w + 8;
                int paddedH = h + 8;
                new Filter(color, 256, 0).apply(pixels);
                Sprite.pad(pixels, paddedW, paddedH, 4);
                Sprite.shift(pixels, 1);
                Sprite.pad(pixels, paddedW, paddedH, 4);
                Sprite.copy(pixels, glyphPixels);
                this.glyphs[i] = Image.createRGBImage(pixels, paddedW, paddedH, true);
                this.offsetX[i] -= 4;
                this.offsetY[i] -= 4;
                GameController.keepAlive();
            }
        }
    }
}
