/*
 * Supplies key configuration lists for the keyboard. loadSparseData asks the flushable loader for
 * data in the current orientation and wraps the caller's callback in a FeatureResultCallback,
 * which filters the entries. hasFeature checks the item repository for a task type.
 */
package com.valsaro.inputmethod.input.controller;

import android.util.SparseArray;

import com.valsaro.inputmethod.input.controller.api.ListProvider;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;

final class FeatureLoader implements ListProvider {
    FeatureLoader(InputPanelController panel) {
        this.panel = panel;
        mode = 1;
    }

    final boolean hasFeature(int taskType) {
        return panel.serviceHost.getItemRepository().hasItem(taskType);
    }

    final InputPanelController panel;
    int mode;

    @Override
    public void setMode(int mode) {
        // Codes 2005 and 2007 map to 1, 2002 maps to 4 and 2006 maps to 2; any other code leaves
        // mode unchanged.
        switch (mode) {
            case 2005:
            case 2007:
                this.mode = 1;
                return;
            case 2002:
                this.mode = 4;
                return;
            case 2006:
                this.mode = 2;
                return;
        }
    }

    @Override
    public void loadSparseData(int id, IndexedFinishCallback<SparseArray<KeyConfigList>> callback) {
        panel.serviceHost.getFlushableLoader().loadSparse(id, panel.inputState.isLandscape(),
                new FeatureResultCallback(this, callback));
    }
}
