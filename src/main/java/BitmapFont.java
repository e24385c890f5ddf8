import com.jalrorel.sdk.android.AlertTask;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.SystemFont;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class BitmapFont {
    private char[] chars;
    private byte[] offsetY;
    private byte[] offsetX;
    private byte[] advances;
    private Image[] glyphs;
    private boolean useSystemFont;
    private int height;
    private int spaceWidth;
    private int color;
    int spacing;

    private int indexOfChar(char c) {
        int i = 0;
        int i2 = this.chars.length - 1;
        if (this.chars[i2] == c) {
            i = i2;
        }
        while (i2 - i > 1) {
            int i3 = (i2 + i) >> 1;
            if (this.chars[i3] > c) {
                i2 = i3;
            } else if (this.chars[i3] < c) {
                i = i3;
            } else {
                i2 = i3;
                i = i3;
            }
        }
        return c != this.chars[i] ? -1 : i;
    }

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
                int i2 = 0;
                int count = dataInputStream.readUnsignedByte();
                int length = this.chars != null ? this.chars.length + count : count;
                if (this.chars != null) {
                    i2 = this.chars.length + 0;
                }
                growArrays(length);
                for (int i3 = 0; i3 < count; i3++) {
                    this.chars[i2] = dataInputStream.readChar();
                    this.offsetX[i2] = dataInputStream.readByte();
                    this.offsetY[i2] = dataInputStream.readByte();
                    this.advances[i2] = dataInputStream.readByte();
                    if (this.chars[i2] == ' ') {
                        this.spaceWidth = this.advances[i2];
                    } else {
                        this.glyphs[i2] = glyphReader.readGlyph("" + i3, false);
                    }
                    i2++;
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

    private static void swapBytes(byte[] values, int i, int i2) {
        byte b = values[i];
        values[i] = values[i2];
        values[i2] = b;
    }

    private static byte[] resizeBytes(byte[] values, int size) {
        byte[] resized = new byte[size];
        if (values != null) {
            System.arraycopy(values, 0, resized, 0, Math.min(values.length, resized.length));
        }
        return resized;
    }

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

    final int drawStringAligned(Graphics graphics, String text, int start, int length, int x, int y, int anchor) {
        int result;
        if (this.useSystemFont) {
            int i6 = (anchor & 9) == 0 ? anchor | 4 : anchor;
            if ((i6 & 98) == 0) {
                i6 |= 16;
            }
            if ((i6 & 2) != 0) {
                y -= getHeight() >> 1;
                i6 = (i6 & -3) | 16;
            }
            graphics.setColor(this.color);
            try {
                graphics.drawSubstring(text, start, length, x, y, i6);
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

    BitmapFont(String name, int color) {
        this.color = color;
        loadGlyphs(name, color >= 0 ? new Filter(color, 256, 0) : null);
    }

    BitmapFont(String name, Lookup lookup) {
        loadGlyphs(name, lookup);
    }

    final void sortGlyphs() {
        char[] sorted = new char[this.chars.length];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = this.chars[i];
        }
        // shell sort of a copy, then the glyph data is swapped into that order
        for (int gap = sorted.length >> 1; gap > 0; gap >>= 1) {
            for (int i2 = gap; i2 < sorted.length; i2++) {
                char c = sorted[i2];
                int i3 = i2 - gap;
                while (i3 >= 0 && sorted[i3] > c) {
                    sorted[i3 + gap] = sorted[i3];
                    i3 -= gap;
                }
                sorted[i3 + gap] = c;
            }
        }
        for (int i4 = 0; i4 < sorted.length; i4++) {
            char[] current = this.chars;
            char target = sorted[i4];
            int i5 = -1;
            int i6 = 0;
            while (true) {
                if (i6 >= current.length) {
                    break;
                } else if (current[i6] == target) {
                    i5 = i6;
                    break;
                } else {
                    i6++;
                }
            }
            char swapped = this.chars[i4];
            this.chars[i4] = this.chars[i5];
            this.chars[i5] = swapped;
            Image image = this.glyphs[i4];
            this.glyphs[i4] = this.glyphs[i5];
            this.glyphs[i5] = image;
            swapBytes(this.offsetX, i4, i5);
            swapBytes(this.offsetY, i4, i5);
            swapBytes(this.advances, i4, i5);
        }
    }

    final void addGlyph(char c, Image image, int i, int i2, int i3) {
        int indexOfChar = indexOfChar('^');
        if (indexOfChar < 0) {
            growArrays(this.chars.length + 1);
            indexOfChar = this.chars.length - 1;
        }
        this.chars[indexOfChar] = '^';
        this.offsetX[indexOfChar] = (byte) 1;
        this.offsetY[indexOfChar] = (byte) i2;
        this.advances[indexOfChar] = (byte) i3;
        this.glyphs[indexOfChar] = image;
    }

    final void shiftOffsets(int i) {
        for (int i2 = 0; i2 < this.offsetY.length; i2++) {
            this.offsetY[i2] += i;
        }
    }

    final void shiftOffsetsScaled(int i, int i2) {
        for (int i3 = 0; i3 < this.offsetY.length; i3++) {
            this.offsetY[i3] += DataUtil.scale(i, 1);
        }
    }

    final int getHeight() {
        return this.useSystemFont ? SystemFont.getDefault().getLineHeight() : this.height;
    }

    final void outlineGlyphs(int color) {
        for (int i2 = 0; i2 < this.chars.length; i2++) {
            if (this.glyphs[i2] != null) {
                int w = this.glyphs[i2].getWidth();
                int h = this.glyphs[i2].getHeight();
                int[] pixels = Sprite.toPixels(this.glyphs[i2], 4);
                int[] pixels2 = Sprite.toPixels(this.glyphs[i2], 4);
                int i3 = w + 8;
                int i4 = h + 8;
                new Filter(color, 256, 0).apply(pixels);
                Sprite.pad(pixels, i3, i4, 4);
                Sprite.shift(pixels, 1);
                Sprite.pad(pixels, i3, i4, 4);
                Sprite.copy(pixels, pixels2);
                this.glyphs[i2] = Image.createRGBImage(pixels, i3, i4, true);
                this.offsetX[i2] -= 4;
                this.offsetY[i2] -= 4;
                GameController.keepAlive();
            }
        }
    }
}
