package com.valsaro.android.hbhybrid;

import android.app.Activity;
import android.content.Intent;

/**
 * A listener of the web page's activity that a hybrid action registers through
 * {@link LifeCycleListener}; it implements the callbacks it needs.
 */
public interface LifeCycle {

    interface OnActivityResultListener extends LifeCycle {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Returning false stops the remaining listeners.
     */
    interface OnDestroyListener extends LifeCycle {
        boolean onDestroy(Activity activity);
    }

    /**
     * Asked on back press; returning false keeps the page open.
     */
    interface OnCloseListener extends LifeCycle {
        boolean onClose(Activity activity);
    }

    interface OnPauseListener extends LifeCycle {
        void onPause(Activity activity);
    }

    interface OnResumeListener extends LifeCycle {
        void onResume(Activity activity);
    }

    interface OnRequestPermissionsResultListener extends LifeCycle {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
