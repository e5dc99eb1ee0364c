package com.google.a.g.c;

final class MaskUtil {
  /**
   * Looks for runs of five or more cells with the same value and penalizes them.
   * Runs are counted along the rows when isHorizontal is set, along the columns otherwise.
   */
  static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
    int score = 0;
    int outer = (isHorizontal ? matrix.height : matrix.width);
    int inner = (isHorizontal ? matrix.width : matrix.height);
    byte[][] m = matrix.bytes;
    for (int y = 0; y < outer; ++y) {
      int consecutive = 0;
      // Starting at -1 means a first cell of 0 or 1 always opens a new run.
      byte lastValue = -1;
      for (int x = 0; x < inner; ++x) {
        byte value = isHorizontal ? m[y][x] : m[x][y];
        if (value == lastValue) {
          ++consecutive;
        } else {
          if (consecutive >= 5) {
            score += consecutive - 5 + 3;
          }
          lastValue = value;
          consecutive = 1;
        }
      }
      // A run that reaches the end of the line has no differing cell after it, so it is scored
      // here.
      if (consecutive >= 5) {
        score += consecutive - 5 + 3;
      }
    }
    return score;
  }

  /**
   * Returns true if no cell in [start, end) of the row is 1; the bounds are clamped to the row.
   */
  static boolean isWhiteHorizontal(byte[] array, int start, int end) {
    // A negative start is raised to 0. When start >= end, no cell is checked and the result is
    // true.
    start = Math.max(start, 0);
    end = Math.min(end, array.length);
    for (int i = start; i < end; ++i) {
      if (array[i] == 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if no cell in rows [start, end) of the column is 1; the bounds are clamped to the matrix.
   */
  static boolean isWhiteVertical(byte[][] array, int colNum, int start, int end) {
    // Only the row range is clamped. colNum must be a valid index in every row checked.
    start = Math.max(start, 0);
    end = Math.min(end, array.length);
    for (int i = start; i < end; ++i) {
      if (array[i][colNum] == 1) {
        return false;
      }
    }
    return true;
  }
}
