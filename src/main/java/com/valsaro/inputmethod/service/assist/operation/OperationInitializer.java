/*
 * Keeps the application context, a device info provider and a URL store, and hands the application
 * context to ConfigStore when it is constructed.
 */
package com.valsaro.inputmethod.service.assist.operation;

import android.content.Context;

import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;
import com.valsaro.inputmethod.service.assist.external.impl.UrlAddressStore;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;

public final class OperationInitializer {
    private Context context;
    private DeviceInfoProvider deviceInfo;
    private UrlAddressStore urlStore;

    public OperationInitializer(Context context, DeviceInfoProvider deviceInfoProvider, UrlAddressStore addressStore) {
        // Both the field and ConfigStore receive the application context rather than the context
        // that was passed in.
        this.context = context.getApplicationContext();
        this.deviceInfo = deviceInfoProvider;
        this.urlStore = addressStore;
        ConfigStore.setContext(this.context);
    }
}
