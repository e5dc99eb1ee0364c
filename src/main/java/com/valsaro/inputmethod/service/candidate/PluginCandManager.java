/*
 * Builds and caches the single plugin candidate view. loadPluginView asks the resource source to
 * measure item 20001, has the returned element create its drawable with this object as creator,
 * and stores that drawable keyed by 20001. Views here are keyed by the key argument rather than
 * the type, so createView with key 20001 returns that drawable; labels for type 1 come from the
 * resource source.
 */
package com.valsaro.inputmethod.service.candidate;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.element.BaseElement;

public final class PluginCandManager implements ExtendedViewCreator {
    private Context context;
    /**
     * Package-visible cache keyed by key; each loadPluginView call replaces its contents.
     */
    SparseArray<TintableDrawable> candidateViews;
    private InputViewProvider resourceSource;

    public PluginCandManager(Context context, InputViewProvider resourceSource) {
        this.context = context;
        this.resourceSource = resourceSource;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int type) {
        // Type 1 waits for the resource source to be ready; other types are always enabled.
        if (type == 1) {
            return resourceSource.isReady();
        }
        return true;
    }

    @Override
    public TintableDrawable createView(int type, int key, boolean disabled, int keyMode) {
        if (candidateViews == null || candidateViews.size() == 0) {
            return null;
        }
        return candidateViews.get(key);
    }

    @Override
    public void bindView(TintableDrawable view, int type, int key, boolean disabled, int keyMode) {
        if (view == null) {
            return;
        }
        if (candidateViews == null) {
            candidateViews = new SparseArray<>();
        }
        candidateViews.put(key, view);
    }

    @Override
    public String formatPhrase(int key, int type) {
        // Only type 1 has a phrase; every other type yields null.
        if (type == 1) {
            return resourceSource.getLabel(key);
        }
        return null;
    }

    public void loadPluginView() {
        // The old view is dropped first, so a failed measure leaves no plugin view at all.
        if (candidateViews != null) {
            candidateViews.clear();
            candidateViews = null;
        }

        Pair pair = null;
        BaseElement plugin;
        // 20001 is the id of the plugin view
        if (resourceSource != null) {
            pair = resourceSource.measureItem(20001, 0, 0, 0, false);
        }
        if (pair != null) {
            plugin = (BaseElement) pair.first;
            if (plugin != null) {
                if (createView(-1, 20001, false, 1) == null) {
                    TintableDrawable drawable = plugin.createView(context, this, false, false, 1.0f);
                    if (drawable != null) {
                        bindView(drawable, -1, 20001, false, 1);
                    }
                }
            }
        }
    }
}
