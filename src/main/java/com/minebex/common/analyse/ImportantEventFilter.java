/*
 * Marks "crash" and "sys_stop" events as important, which makes Analytics.track upload the stored
 * queue right away. Every other event type returns false.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.model.EventRecord;
import com.minebex.common.analyse.plugin.EventFilter;

/**
 * 过滤重要的事件，接收到这类事件，需要及时发送到服务器。 eg:崩溃、应用退出等
 */
public final class ImportantEventFilter implements EventFilter {

    @Override
    public final boolean accept(EventRecord event) {
        String eventType = event.eventType;
        char c = 65535;
        // The hash cases only narrow the check. equals decides, so a different type that happens
        // to share a hash still returns false.
        switch (eventType.hashCode()) {
            case 94921639:
                if (eventType.equals("crash")) {
                    c = 1;
                }
                break;
            case 1957116468:
                if (eventType.equals("sys_stop")) {
                    c = 0;
                }
                break;
        }
        switch (c) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }
}
