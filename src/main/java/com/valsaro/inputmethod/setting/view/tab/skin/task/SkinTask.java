/*
 * Base for skin-loading tasks. execute hands off to the subclass's startTask, which resets flags,
 * runs the loading steps and reports a state through reportProgress. Subclasses share found, which
 * records whether the selected skin was seen, and cancelled, which any thread may set to stop
 * further steps and reports.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.task;

import android.content.Context;

import com.valsaro.inputmethod.setting.view.tab.skin.listener.SkinListener;

/**
 * 皮肤任务的基础类
 */
public abstract class SkinTask {

    protected Context context;
    protected String selectedName;

    protected SkinListener listener;
    protected Runnable worker;

    /**
     * 标记皮肤是否被选中（当前皮肤）
     */
    protected boolean found;

    /**
     * volatile so a cancel called from another thread is seen by the worker thread between steps.
     */
    protected volatile boolean cancelled;

    public SkinTask(final Context context, final SkinListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void execute() {
        startTask();
    }

    /**
     * Quietly does nothing when no listener is set.
     */
    protected void reportProgress(int msg) {
        if (listener != null) {
            listener.onStateChanged(msg);
        }
    }

    public final void setListener(final SkinListener listener) {
        this.listener = listener;
    }

    /**
     * Only raises the flag; the worker is not interrupted and stops at its next check.
     */
    public void cancel() {
        cancelled = true;
    }

    protected abstract void startTask();

    protected abstract void loadSkins();

    protected abstract void loadUserSkins();

    protected abstract void loadCurrentSkin();

    protected abstract void loadThemeSkins();

    /**
     * Both flags are cleared, so a task that was cancelled can be executed again.
     */
    protected final void resetFlags() {
        found = false;
        cancelled = false;
    }
}
