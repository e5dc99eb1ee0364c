/*
 * Edit text that tells a registered listener about a released back key before the input method
 * handles it, so its owner can close the preview when the user backs out of the keyboard. The key
 * still goes on to the default pre-IME handling afterwards.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.skintry;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 *  Skin try edit text which show the skin theme
 */
public class SkinTryEditText extends AppCompatEditText {
    private OnKeyBoardHideListener keyBoardHideListener;

    public SkinTryEditText(Context context) {
        super(context);
    }

    public SkinTryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        keyBoardHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Only the key-up calls the listener, so one press calls it once, and with no listener
            // set the key is just passed on.
            if (event.getAction() == KeyEvent.ACTION_UP && keyBoardHideListener != null) {
                keyBoardHideListener.onKeyHide();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyBoardHideListener {
        void onKeyHide();
    }
}
