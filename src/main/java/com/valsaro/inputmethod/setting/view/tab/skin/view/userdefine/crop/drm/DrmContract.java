/*
 * Exposes the content URI for DRM images; the column interface adds no column names beyond those
 * BaseColumns already declares.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.crop.drm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DrmContract {
    public DrmContract() {
    }

    public interface Images extends DrmContract.ImageColumns {
        Uri CONTENT_URI = Uri.parse("content://drm/images");
    }

    public interface ImageColumns extends BaseColumns {

    }
}
