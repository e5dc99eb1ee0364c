/*
 * Maps a service code to a new instance: 16 and 48 yield clients built with the given context, 17,
 * 19 and 33 yield other services, and any other code returns null. AppServiceRegistry casts
 * results for 16 and 48 to RemoteService and the rest to ContextService.
 */
package com.valsaro.inputmethod.serviceconn;

import android.content.Context;

import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.tab.skin.data.manager.SkinManager;

final class ServiceFactory {
    public static RefCountedService create(Context context, int serviceName) {
        switch (serviceName) {
            case 16:
                return new ServiceClient(context);
            case 17:
                return new InputEngineProxy();
            case 19:
                return new AppComponents();
            case 33:
                return new SkinManager();
            case 48:
                return new AssistClient(context);
        }
        return null;
    }
}
