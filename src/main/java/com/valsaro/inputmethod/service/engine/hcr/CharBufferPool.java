package com.valsaro.inputmethod.service.engine.hcr;

public final class CharBufferPool {
    /**
     * Index k holds 2^k, so the search can treat this table as sorted and buffers[k].length always
     * equals BUFFER_SIZES[k].
     */
    private static final int[] BUFFER_SIZES = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024};
    public char[][] buffers = new char[11][];
    public char[] scratch;

    public CharBufferPool() {
        int i = 1;
        for (int i2 = 0; i2 <= 10; i2++) {
            this.buffers[i2] = new char[i];
            i *= 2;
        }
        this.scratch = new char[BUFFER_SIZES[7]];
    }

    // Returns the pooled buffer whose size is the requested one rounded up to a power of two, capped at 1024.
    public final char[] getBuffer(int i) {
        int i2 = 10;
        if (i <= 1024) {
            if (i <= 0) {
                return this.buffers[0];
            }
            char[][] cArr = this.buffers;
            int i3 = 0;
            // The search ends with i3 at the first size above i. For example, 100 gives index 7, a
            // 128-char buffer. Callers asking for the same size get the same array back.
            while (i3 <= i2) {
                int i4 = (i3 + i2) / 2;
                int i5 = BUFFER_SIZES[i4];
                if (i5 > i) {
                    i2 = i4 - 1;
                } else if (i5 < i) {
                    i3 = i4 + 1;
                } else if (i5 == i) {
                    return cArr[i4];
                }
            }
            return cArr[i3];
        }
        return this.buffers[10];
    }
}
