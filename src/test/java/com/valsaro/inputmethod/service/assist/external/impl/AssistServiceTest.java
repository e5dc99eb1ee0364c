package com.valsaro.inputmethod.service.assist.external.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.menu.MenuTaskManager;
import com.valsaro.inputmethod.service.assist.notice.NoticeListener;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.stubs.server.StubServer;

import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The assist service as the app's other processes reach it: through AssistClient (service type 48),
 * which binds AssistService and talks to its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistServiceTest {

    @Test
    public void settingsWrittenThroughTheClientAreTheAssistSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AssistClient client = (AssistClient) AppServiceRegistry.acquireService(app, 48);
        ShadowLooper.idleMainLooper();
        assertTrue(client.checkConnected());

        SettingsStore store = client.getPreferenceApi();
        assertNotNull(store);
        assertFalse(client.isWebHttp());
        store.setBoolean("key_web_http", true);
        assertTrue(client.isWebHttp());
        assertTrue(AssistSettings.getBoolean("key_web_http", false));

        store.setInt("key_notice_state", 2);
        assertEquals(2, AssistSettings.getNoticeState());

        client.setLoginSession("session-1");
        assertEquals("session-1", client.getLoginSession());
        assertEquals("session-1", AssistSettings.getLoginSession());
        AssistSettings.setLoginSession("session-2");
        assertEquals("session-2", store.getString("key_login_session"));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * On its first start the service logs the device in anonymously; the session it gets is the one
     * the other processes read through the client. Under Robolectric the assist process is the main
     * one, whose MineBexApp sets the request config only once the service has connected, so the
     * config the assist process sets in its MineBexApp.onCreate is installed here before the service
     * is created.
     */
    @Test
    public void firstStartLogsInAnonymouslyAndTheSessionReachesTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        ServerStandIn.assistRequestConfig(app);

        AssistClient client = (AssistClient) AppServiceRegistry.acquireService(app, 48);
        ShadowLooper.idleMainLooper();
        // The login runs on a worker; its response comes back on the main thread.
        for (int i = 0; i < 100 && AssistSettings.getLoginSession() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        String session = AssistSettings.getLoginSession();
        assertNotNull(session);
        assertFalse(AssistSettings.isDeviceRegistered());
        assertEquals(session, client.getLoginSession());
        LoginResponse login = client.getLoginResponse();
        assertEquals(session, login.getSession());
        assertEquals(4, login.getLoginType());
    }

    private static DownloadTask notice(int id, int actionId) {
        DownloadTask task = new DownloadTask();
        task.type = TaskQueue.TaskType.NOTIFY;
        ReflectionHelpers.setField(task, "code", id);
        ReflectionHelpers.setField(task, "level", 2005);
        ReflectionHelpers.setField(task, "priority", actionId);
        return task;
    }

    /**
     * When input restarts with a pending notice not shown yet, the observers are told, also when a
     * notice already shown comes after it in the list.
     */
    @Test
    public void restartInputTellsOfANewNoticeListedBeforeAShownOne() throws Exception {
        AssistService service = Robolectric.buildService(AssistService.class).create().get();
        AssistService.AssistBinder binder = (AssistService.AssistBinder) service.onBind(new Intent());
        List<Boolean> told = new ArrayList<>();
        binder.registerObserver(new NoticeListener.NoticeListenerStub() {
            @Override
            public void onNotice(DownloadTask task, boolean inStartInput) {
                told.add(inStartInput);
            }
        });
        MenuTaskManager manager = ReflectionHelpers.getField(service, "assistManager");
        DownloadTask shown = notice(2, 20);
        TaskQueue pending = new TaskQueue();
        pending.addTask(notice(1, 10));
        pending.addTask(shown);
        TaskQueue showing = new TaskQueue();
        showing.addTask(shown);
        manager.menuLists = new SparseArray<>();
        manager.menuLists.append(0, pending);
        manager.menuLists.append(1, showing);

        binder.restartInput(new EditorInfo());

        assertEquals(Collections.singletonList(true), told);
    }
}
