package com.valsaro.inputmethod.service.assist.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.expression.ExpressionPaths;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads through the assist service's download client (AssistClient.getDownloadApi), as the
 * expression pages start them: the service's DownloadManager fetches the file from the server
 * stand-in and reports back to the page's DownloadTaskDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * What ExpressionDetailActivity does on "下载", then what BeidianDownloadActivity.onStop and the
     * progress dialog's hide button do (removeTask: go on in the notification).
     */
    @Test
    public void expressionPackDownloadsIntoTheEmojiFolderWithProgressAndNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.wifi(app);
        // The SD card is in (Robolectric's default is "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://127.0.0.1:" + StubServer.start(0) + "/files/expression/stub-smile.exp";
        AssistClient client = (AssistClient) AppServiceRegistry.acquireService(app, 48);
        ShadowLooper.idleMainLooper();

        // The service hands over its own record of the task (one process here, no parcel), so a
        // status read on arrival may already be a later one.
        List<Integer> statuses = new ArrayList<>();
        List<String> files = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        DownloadTaskDispatcher page = new DownloadTaskDispatcher() {
            public void onStatusChanged(DownloadTaskInfo task) {
                assertEquals(url, task.id);
                statuses.add(task.status);
                files.add(task.filePath);
            }

            public void onFinished(DownloadTaskInfo task) {
                progress.add(task.getProgress());
            }
        };
        DownloadTaskService api = client.getDownloadApi();
        api.startTask(15, page);
        String path = ExpressionPaths.downloadDir() + "stub-smile.exp";
        api.addTask(15, "stub-smile", "smile", url, path);
        api.removeTask(url);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && (statuses.isEmpty() || statuses.get(statuses.size() - 1) != 7); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Started (1), ..., saved and then handed to the keyboard to install (7): the pack's
        // flags ask for an install, which the IME does when it is up.
        assertEquals(1, (int) statuses.get(0));
        assertEquals(path, files.get(files.size() - 1));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The notification now tells the download is finished.
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(done.extras.getString(Notification.EXTRA_TITLE).contains("stub-smile100%"));
        assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA_DIR, "expression/stub-smile.exp").toPath()),
                Files.readAllBytes(new File(path).toPath()));
    }

    /** A page that starts listening before the assist service is bound: nothing to register yet. */
    @Test
    public void startTaskWithoutTheServiceDoesNotCrash() {
        new DownloadHelper(RuntimeEnvironment.getApplication(), null).startTask(15, new DownloadTaskDispatcher() {
            public void onStatusChanged(DownloadTaskInfo task) {
            }

            public void onFinished(DownloadTaskInfo task) {
            }
        });
    }
}
