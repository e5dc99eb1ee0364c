/*
 * Lets a remote caller work on a PasteSignTask's sign list through a binder stub: getItems returns
 * the list held in the task's sign store, and additions and removals go through the task's addSign
 * and removeSign.
 */
package com.valsaro.inputmethod.service.ipc;

import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteData;
import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;

import java.util.List;

public final class MenuDataStub extends RemoteSignForPasteData.Stub {
    private PasteSignTask menuData;
    
    public MenuDataStub(PasteSignTask paste) {
        menuData = paste;
    }
    
    @Override
    public List<SignForPaste> getItems() {
        return menuData.signStore.items;
    }

    @Override
    public void addItem(SignForPaste item) {
        menuData.addSign(item);
    }

    @Override
    public void removeItem(SignForPaste item) {
        menuData.removeSign(item);
    }

}
