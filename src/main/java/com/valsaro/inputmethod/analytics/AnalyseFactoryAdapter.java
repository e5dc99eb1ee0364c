/*
 * Analytics factory that adds itself as both an enricher and a filter to the lists from its
 * parent, and chooses the report URL. Each decision reads the AssistClient fetched from the
 * registry in the constructor. Apollo mode switches the report URL and decides what accept
 * returns, and the login response supplies the uid.
 */
package com.valsaro.inputmethod.analytics;

import android.content.Context;
import android.util.Log;

import com.minebex.common.analyse.model.EventRecord;
import com.minebex.common.analyse.plugin.Enricher;
import com.minebex.common.analyse.plugin.EventFilter;
import com.valsaro.common.util.log.DebugLog;

import com.valsaro.inputmethod.analyse.device.DeviceUtils;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnalyseFactoryAdapter extends com.valsaro.inputmethod.analyse.device.AnalyseFactoryAdapter
        implements Enricher, EventFilter, ConnectionListener
{

    private AssistClient assistService;

    public AnalyseFactoryAdapter(Context context)
    {
        super(context);

        assistService = (AssistClient) AppServiceRegistry.acquireService(context, 48);
        assistService.addListener(this);
    }

    private boolean isTestEnvironment() {
        // Returns the AssistClient flag directly. Both buildUrl and accept depend on it.
        if (assistService.isApolloEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String buildUrl(String listenerUrl) {
        Log.i("AnalyseFactoryAdapter", "createReportUrl: " + listenerUrl);
        String createdUrl;
        if (isTestEnvironment()) {
            createdUrl = "http://log-test.example/log/show/app_test.gif";
        } else {
            createdUrl = "http://log.example/m18.gif";
        }
        DebugLog.debug("AnalyseFactoryAdapter", "createReportUrl: url = " + createdUrl);
        return createdUrl;
    }

    @Override
    public final List<Enricher> getEnrichers() {
        // A null list from the parent is replaced with a new one, so this enricher is always
        // added.
        List<Enricher> enrichers = super.getEnrichers();
        if (enrichers == null) {
            enrichers = new ArrayList<>();
        }
        enrichers.add(this);
        return enrichers;
    }

    @Override
    public final void enrich(Map<String, Object> map) {
        map.put("appnm", "bzInput");
        map.put("version_name", DeviceUtils.getVersionName(context));
        map.put("channel", DeviceUtils.getChannel(context, "META-INF/bbchannel"));
        // Each link of the login chain is checked. If any link is null, uid is 0L; for example, a
        // signed-out user with no login response reports 0.
        map.put("uid", assistService.getLoginResponse() == null ||
                assistService.getLoginResponse().getUserMember() == null ||
                assistService.getLoginResponse().getUserMember().getUserInfo() == null ? 0L :
                assistService.getLoginResponse().getUserMember().getUserInfo().getUid());
    }

    @Override
    public final boolean accept(EventRecord event) {
        // Returns true only while Apollo mode is on. Outside it, this filter answers false for
        // every event.
        return isTestEnvironment();
    }

    @Override
    public final List<EventFilter> getFilters() {
        List<EventFilter> filters = super.getFilters();
        // Appends to the list returned by the parent.
        filters.add(this);
        return filters;
    }

    @Override
    public final void onConnected() {}

    @Override
    public final void onDisconnected() {}
}
