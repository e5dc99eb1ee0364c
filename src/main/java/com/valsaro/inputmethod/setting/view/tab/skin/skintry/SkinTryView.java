/*
 * Preview screen for trying a skin. Its edit text takes focus, the soft keyboard is opened shortly
 * after show, and the activity ends with RESULT_OK when the user backs out, taps the root or
 * pauses. initialize must run before show, because show reads the try_skin_type extra from the
 * stored intent, first as a string extra and then from the extras bundle. Delayed work goes
 * through a main-looper handler that holds this view weakly, and destroy sets released so that
 * late messages do nothing.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.skintry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valsaro.inputmethod.setting.view.base.BaseSettingView;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;

/**
 * 主题试用的View
 */
public final class SkinTryView extends BaseSettingView implements View.OnClickListener {

    /**
     * Root view.
     */
    private View rootView;

    /**
     * The message handler.
     */
    private Handler handler;

    private SkinTryEditText editText;
    /**
     * hold data from intent
     */
    private Intent intent;

    /**
     * release flag.
     */
    private boolean released;

    /**
     * started flag.
     */
    private boolean started = false;

    /**
     * The skin type passed in to try.
     */
    private String skinType;

    /**
     * Constructor.
     *
     * @param activity the activity.
     */
    public SkinTryView(Activity activity) {
        super(activity);
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.setting_skin_theme_try, null);
    }

    @Override
    public void initialize(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void destroy() {
        released = true;
        if (handler != null) {
            // Only close messages are removed here; a pending open-keyboard message is still
            // dropped on arrival because handleMessage checks released.
            handler.removeMessages(SkinTryHandler.HANDLER_MSG_CLOSE);
            handler = null;
        }
    }

    @Override
    public void show(Intent intent) {
        started = true;
        handler = new SkinTryHandler(SkinTryView.this);
        // The intent stored by initialize is read, not the one passed to show.
        skinType = this.intent.getStringExtra("try_skin_type");

        if (skinType == null) {
            Bundle bundle = this.intent.getExtras();

            if (bundle != null) {
                skinType = bundle.getString("try_skin_type");
            }
        }

        rootView.findViewById(R.id.setting_theme_try_root).setOnClickListener(this);
        editText = (SkinTryEditText) rootView.findViewById(R.id.setting_theme_try_edit);
        // A back key-up closes the preview and is consumed; every other key returns false, so the
        // edit text handles it as usual.
        editText.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            return onTryKey(v, keyCode, event);
        });
        editText.setOnKeyBoardHideListener(this::closeTry);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard is asked for 200 ms later through the handler, so showSoftInput runs on a
        // later main-loop pass after requestFocus.
        handler.sendEmptyMessageDelayed(SkinTryHandler.HANDLER_MSG_OPEN_KEYBOARD, 200);
    }

    private boolean onTryKey(View view, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finishWithResult();
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public int getViewType() {
        return 8960;
    }

    @Override
    public void onClick(View view) {
        if (released) {
            return;
        }
        int id = view.getId();
        if (id == R.id.setting_theme_try_root) {
            // Any exception from hiding the keyboard is swallowed, so the close below is still
            // scheduled.
            try {
                ((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            } catch (Exception e) {
                // Ignored: the view is closed below anyway.
            }
            // The close waits 200 ms after the hide request and is skipped if destroy sets
            // released before it arrives.
            handler.sendMessageDelayed(handler.obtainMessage(SkinTryHandler.HANDLER_MSG_CLOSE), 200);
        }
    }

    @Override
    public void pause() {
        // Pausing ends the preview unconditionally, so the screen does not stay open in the
        // background.
        started = false;
        finishWithResult();
    }

    /**
     * Skin-try view handler.
     */
    static final class SkinTryHandler extends Handler {
        /**
         * The handler message for closing the try view.
         */
        private static final int HANDLER_MSG_CLOSE = 1;
        /**
         * The handler message for showing the soft keyboard.
         */
        private static final int HANDLER_MSG_OPEN_KEYBOARD = 2;
        /**
         * Weak reference to the owning view.
         */
        WeakReference<SkinTryView> activityRef;

        /**
         * Constructor.
         *
         * @param activity the owning view.
         */
        public SkinTryHandler(SkinTryView activity) {
            super(Looper.getMainLooper());
            // The weak reference keeps a queued message from holding the view alive.
            this.activityRef = new WeakReference<SkinTryView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SkinTryView activity = this.activityRef.get();
            // Messages that arrive after destroy, or after the view has been collected, are
            // ignored.
            if (msg == null || activity == null || activity.released) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case HANDLER_MSG_CLOSE: {
                    activity.finishWithResult();
                    break;
                }
                case HANDLER_MSG_OPEN_KEYBOARD: {
                    InputMethodManager inputManager = (InputMethodManager) activity.activity.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(activity.editText, 0);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private void finishWithResult() {
        // Every exit path in this view comes through here: back key, root tap, keyboard hide,
        // pause and the close message, so each reports RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void closeTry() {
        finishWithResult();
    }
}
