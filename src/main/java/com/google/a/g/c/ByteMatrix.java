package com.google.a.g.c;

/**
 * Simple matrix with one byte per cell.
 * Cells are stored row by row: the cell in column i and row j is cells[j][i].
 */
public final class ByteMatrix {
  /**
   * Indexed as a[row][column], so a.length is the height and each row's length is the width.
   */
  final byte[][] a;
  public final int b;
  public final int c;

  /**
   * Creates a matrix with width columns and height rows,
   * all zeroed initially.
   */
  public ByteMatrix(int width, int height) {
    a = new byte[height][width];
    this.b = width;
    this.c = height;
  }

  /**
   * Returns the value at column i and row j.
   */
  public final byte a(int i, int j) {
    return a[j][i];
  }

  /**
   * Sets the cell in column i and row j to the given value.
   */
  public final void a(int i, int j, int b) {
    // The int is narrowed to a byte, so values outside -128..127 wrap; 255 is stored as -1.
    a[j][i] = (byte) b;
  }

  /**
   * Sets the cell in column i and row j to zero or one.
   */
  public final void a(int i, int j, boolean b) {
    a[j][i] = (byte) (b ? 1 : 0);
  }

  @Override public final String toString() {
    // Two characters per cell; each row also appends a newline.
    StringBuilder result = new StringBuilder(2 * b * c + 2);
    for (int j = 0; j < c; ++j) {
      byte[] cellsOfRow = a[j];
      for (int i = 0; i < b; ++i) {
        switch (cellsOfRow[i]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            // Any value other than 0 and 1 prints as two spaces.
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
