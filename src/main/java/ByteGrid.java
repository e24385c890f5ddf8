/** A grid of bytes by column and row; row indexes wrap around, negative ones too. */
final class ByteGrid {
    private final byte[][] columns;
    private final int rows;

    ByteGrid(int cols, int rows) {
        this.columns = new byte[cols][rows];
        this.rows = rows;
    }

    private int wrap(int row) {
        row %= this.rows;
        return row < 0 ? row + this.rows : row;
    }

    final byte get(int col, int row) {
        return this.columns[col][wrap(row)];
    }

    final void set(int col, int row, byte value) {
        this.columns[col][wrap(row)] = value;
    }

    final void fillColumn(int col, byte value) {
        java.util.Arrays.fill(this.columns[col], value);
    }
}
