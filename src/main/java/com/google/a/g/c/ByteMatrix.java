package com.google.a.g.c;

/**
 * Simple matrix with one byte per cell.
 * Cells are stored row by row: the cell in column i and row j is cells[j][i].
 */
public final class ByteMatrix {
  /**
   * Indexed as bytes[row][column], so bytes.length is the height and each row's length is the width.
   */
  final byte[][] bytes;
  public final int width;
  public final int height;

  /**
   * Creates a matrix with width columns and height rows,
   * all zeroed initially.
   */
  public ByteMatrix(int width, int height) {
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  /**
   * Returns the value at column i and row j.
   */
  public final byte get(int i, int j) {
    return bytes[j][i];
  }

  /**
   * Sets the cell in column i and row j to the given value.
   */
  public final void set(int i, int j, int value) {
    // The int is narrowed to a byte, so values outside -128..127 wrap; 255 is stored as -1.
    bytes[j][i] = (byte) value;
  }

  /**
   * Sets the cell in column i and row j to zero or one.
   */
  public final void set(int i, int j, boolean value) {
    bytes[j][i] = (byte) (value ? 1 : 0);
  }

  @Override public final String toString() {
    // Two characters per cell; each row also appends a newline.
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int j = 0; j < height; ++j) {
      byte[] cellsOfRow = bytes[j];
      for (int i = 0; i < width; ++i) {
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
