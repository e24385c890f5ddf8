import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the glyph images of a font part. The part starts with BitmapFont's metrics (u8 count,
 * count x 5 bytes, s8 height); the glyphs follow in order, each a UTF name, u8 width, u8 height
 * and width x height alpha bytes. Glyphs are white, then the Lookup, if any, recolours them.
 */
final class GlyphReader {
    private final DataInputStream in;
    private final Lookup lookup;
    private boolean started;

    GlyphReader(InputStream in, Lookup lookup) {
        this.in = new DataInputStream(in);
        this.lookup = lookup;
    }

    /** The glyph of that name; glyphs are read in order, so an earlier one is gone (keep changes nothing). */
    final Image readGlyph(String name, boolean keep) throws IOException {
        if (!this.started) {
            this.started = true;
            this.in.skipBytes(this.in.readUnsignedByte() * 5 + 1);
        }
        while (true) {
            String entry = this.in.readUTF();
            int w = this.in.readUnsignedByte();
            int h = this.in.readUnsignedByte();
            if (!entry.equals(name)) {
                this.in.skipBytes(w * h);
                continue;
            }
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (this.in.readUnsignedByte() << 24) | 0xFFFFFF;
            }
            if (this.lookup != null) {
                this.lookup.apply(pixels);
            }
            return Image.createRGBImage(pixels, w, h, true);
        }
    }
}
