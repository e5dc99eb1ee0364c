/*
 * Queries OpenGL ES 1.0 for the largest texture dimension the driver supports; a GL context must
 * be current on the calling thread.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop;

import android.opengl.GLES10;

public final class TextureUtil {

    /**
     * Retrieve maximum supported texture size.
     */
    public static int getMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }
}
