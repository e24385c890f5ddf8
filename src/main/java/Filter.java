/** Recolours pixels: each takes the colour, and its alpha becomes alpha * scale / 256 + offset. */
final class Filter implements Lookup {
    private final int color;
    private final int scale;
    private final int offset;

    Filter(int color, int scale, int offset) {
        this.color = color & 0xFFFFFF;
        this.scale = scale;
        this.offset = offset;
    }

    public final void apply(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int alpha = ((pixels[i] >>> 24) * this.scale >> 8) + this.offset;
            alpha = alpha < 0 ? 0 : alpha > 255 ? 255 : alpha;
            pixels[i] = (alpha << 24) | this.color;
        }
    }
}
