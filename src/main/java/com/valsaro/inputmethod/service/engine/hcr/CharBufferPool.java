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
        int size = 1;
        for (int index = 0; index <= 10; index++) {
            this.buffers[index] = new char[size];
            size *= 2;
        }
        this.scratch = new char[BUFFER_SIZES[7]];
    }

    // Returns the pooled buffer whose size is the requested one rounded up to a power of two, capped at 1024.
    public final char[] getBuffer(int size) {
        int high = 10;
        if (size <= 1024) {
            if (size <= 0) {
                return this.buffers[0];
            }
            char[][] pool = this.buffers;
            int low = 0;
            // The search ends with low at the first size above the requested one. For example, 100 gives index 7, a
            // 128-char buffer. Callers asking for the same size get the same array back.
            while (low <= high) {
                int mid = (low + high) / 2;
                int midSize = BUFFER_SIZES[mid];
                if (midSize > size) {
                    high = mid - 1;
                } else if (midSize < size) {
                    low = mid + 1;
                } else if (midSize == size) {
                    return pool[mid];
                }
            }
            return pool[low];
        }
        return this.buffers[10];
    }
}
