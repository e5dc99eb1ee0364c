/*
 * Builds a text key drawable labelled with a download task's name through
 * InputPanelController.createTextDrawable. The name is read at each createView call, and the given
 * foreground style is applied before the text is set.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.aidl.ViewFactory;

final class PanelViewFactory implements ViewFactory {
    PanelViewFactory(InputPanelController panel, DownloadTask info) {
        this.panel = panel;
        this.task = info;
    }

    final InputPanelController panel;
    final DownloadTask task;

    @Override
    public TintableDrawable createView(KeyForegroundDrawable t) {
        return InputPanelController.createTextDrawable(task.getName(), t);
    }
}
