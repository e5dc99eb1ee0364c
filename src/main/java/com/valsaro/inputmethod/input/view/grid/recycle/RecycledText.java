/*
 * A mutable text record (text, offsets and advance) reused through a static free list linked by
 * nextFree. obtain pops the head or allocates when the list is empty, and recycle clears the
 * fields and pushes the instance back while the pool holds fewer than 50. An instance must not be
 * used after recycle.
 */
package com.valsaro.inputmethod.input.view.grid.recycle;

/**
 * 可复用的文本对象，通过对象池回收
 */
public final class RecycledText {
    
    private static final int MAX_POOL_SIZE = 50;

    private static RecycledText pool;
    
    private static int poolSize;
    
    private RecycledText nextFree;
    
    public static RecycledText obtain() {
        final RecycledText pool = RecycledText.pool;
        
        RecycledText element;
        if (pool != null) {
            element = pool;
            RecycledText.pool = element.nextFree;
            RecycledText.poolSize --;
        } else {
            element = new RecycledText();
        }
        
        return element;
    }
    
    private void clear() {
        this.text = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.advance = 0;
    }
    
    public final void recycle () {
        clear();
        // When the pool is full, the instance is simply left for garbage collection.
        if (RecycledText.poolSize < RecycledText.MAX_POOL_SIZE) {
            nextFree = RecycledText.pool;
            RecycledText.pool = this;
            RecycledText.poolSize ++;
        }
    }
    
    public CharSequence text;
    
    public float offsetX;
    public float offsetY;
    
    public float advance;
}
