/*
 * A PopupWindow that takes no input-method focus, ignores touches, has no background and is not
 * clipped, positioned relative to anchorView. Show, hide and update requests go through
 * PopupTimer, a Handler that stores one command with its position and posts itself after a delay.
 * hideAfter cancels pending work first, and setAnchorView dismisses at once when the anchor
 * changes. When a command runs, show and update are skipped unless the anchor's window token is
 * alive.
 */
package com.valsaro.inputmethod.input.view.grid.popup;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

/**
 * 相对位置的弹出窗口
 */
public final class PreviewPopup extends PopupWindow {
    
    // 锚定视图
    public View anchorView;
    
    // 延迟显示、隐藏与更新
    public PopupTimer timer;
    
    public PreviewPopup(Context context) {
        super(context);
        
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setTouchable(false);
        setBackgroundDrawable(null);
        setClippingEnabled(false);
        
        // 延时显示与隐藏
        timer = new PopupTimer(this);
    }

    private int[] location = new int[2];

    /**
     * A delay of zero or less dismisses synchronously; otherwise a HIDE is scheduled with a null
     * location, which is allowed because HIDE never copies the position.
     */
    public final void hideAfter (long delay) {
        if (timer.pending) {
            timer.cancel();
        }
        if (delay <= 0) {
            this.dismiss();
        } else {
            timer.schedule(delay, PopupTimer.HIDE, null, -1, -1);
        }
    }

    /**
     * 更换锚定视图时先隐藏弹出窗口
     */
    public final void setAnchorView(View view) {
        if (this.anchorView != view) {
            this.hideAfter(0);
            this.anchorView = view;
        }
    }

    /**
     * 弹出窗口的定位是否可用
     */
    public final boolean isAnchorAttached () {
        // A non-null, live window token means the anchor belongs to a window that can host the
        // popup.
        return (anchorView != null && anchorView.getWindowToken() != null && anchorView.getWindowToken().isBinderAlive());
    }

    /**
     * 延迟执行显示、隐藏与更新指令
     */
    public final class PopupTimer extends Handler implements Runnable {

        static final int SHOW = 1;
        static final int HIDE = 2;
        static final int UPDATE = 3;

        /**
         * A weak reference lets the popup be collected while a post is queued; run then returns
         * without acting.
         */
        private WeakReference<PreviewPopup> ownerRef;

        PopupTimer(PreviewPopup owner) {
            ownerRef = new WeakReference<PreviewPopup>(owner);
        }

        /**
         * 待执行的指令
         */
        private int command;
        private int offsetX, offsetY;
        private int[] position = new int[2]; // 显示坐标
        public boolean pending = false;
        private boolean legacyLayout;

        public final void schedule (long delay, int command, int[] location, int offsetX, int offsetY) {
            scheduleCommand(delay, command, location, offsetX, offsetY, false);
        }

        /**
         * 更新延迟指令
         * legacy:为 true 时在任何系统版本上都按左下角定位显示
         */
        public final void scheduleCommand (long delay, int command, int[] position, int offsetX, int offsetY, boolean legacy) {

            this.command = command;
            // SHOW and UPDATE need a non-null two-element array; its values are copied, so the
            // caller may reuse it.
            if (PopupTimer.HIDE != command) {
                this.position[0] = position[0];
                this.position[1] = position[1];
            }
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.legacyLayout = legacy;
            this.pending = true;
            // pending stays true until run finishes or cancel removes the posted runnable.
            this.postDelayed(this, delay);
        }

        /**
         * 取消下一次指令
         */
        public final boolean cancel() {
            if (pending) {
                pending = false;
                removeCallbacks(this);
                return true;
            }
            return false;
        }
        
        /**
         * 执行不同的命令
         */
        @Override
        public final void run() {

            PreviewPopup owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (command) {
                case PopupTimer.SHOW:
                    if (owner.isAnchorAttached()) {
                        // On KITKAT and older, without the legacy flag, position is taken from the
                        // top-left; otherwise it is taken from the bottom-left, so position[1]
                        // counts up from the bottom.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !this.legacyLayout) {
                            owner.showAtLocation(owner.anchorView, Gravity.LEFT | Gravity.TOP, this.position[0], this.position[1]);
                        } else {
                            owner.showAtLocation(owner.anchorView, Gravity.LEFT | Gravity.BOTTOM, this.position[0], this.position[1]);
                        }
                    }
                    break;
                case PopupTimer.HIDE:
                    owner.dismiss();
                    break;
                    
                // 锚定视图不可用时不执行更新
                case PopupTimer.UPDATE:
                    if (owner.isAnchorAttached()) {
                        owner.anchorView.getLocationInWindow(owner.location);
                        // PopupWindow.update(x, y, width, height) receives offsetX and offsetY as
                        // width and height, and -1 leaves a size unchanged.
                        owner.update(this.position[0], this.position[1], this.offsetX, this.offsetY);
                    }
                    break;
            }
            // Cleared after every command, including skipped ones.
            this.pending = false;
        }
    }
}
