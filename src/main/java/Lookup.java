/** A colour transform applied to ARGB pixels. */
interface Lookup {
    void apply(int[] pixels);
}
