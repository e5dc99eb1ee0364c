package com.valsaro.inputmethod.input.emoticon.download;

public final class StrokeInstallController$2 implements Runnable {
    final StrokeInstallController controller;
    final int index;

    public StrokeInstallController$2(StrokeInstallController controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Override
    public void run() {
        // The index is sent as both arg1 and arg2; the handler reads arg1 as the mode code.
        boolean ret = StrokeMapManager.updateMapFile(
                StrokeMapManager.getMapZipPath(), controller.context);
        if (ret) {
            controller.messageHandler.sendMessage(controller.messageHandler.obtainMessage(1,
                    index, index));
        } else {
            controller.messageHandler.sendEmptyMessage(2);
        }
    }
}
