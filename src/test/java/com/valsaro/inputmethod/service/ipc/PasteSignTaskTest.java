package com.valsaro.inputmethod.service.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteData;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteListener;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The signs for paste as the settings pages reach them: ServiceClient (service type 16),
 * getKeyboard().registerListener, then the delivered RemoteSignForPasteData.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteSignTaskTest {
    /** The data the last opening was given. */
    private static RemoteSignForPasteData last;

    /** What SignForPasteActivity and SignForPasteEditActivity do when they connect. */
    private static List<String> open(ServiceClient client) throws Exception {
        BlockingQueue<RemoteSignForPasteData> answers = new LinkedBlockingQueue<>();
        client.getKeyboard().registerListener(new RemoteSignForPasteListener.Stub() {
            public void onDataReady(RemoteSignForPasteData data) {
                answers.add(data);
            }
        });
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            RemoteSignForPasteData data = answers.poll(25, TimeUnit.MILLISECONDS);
            if (data != null) {
                last = data;
                List<String> texts = new ArrayList<>();
                for (SignForPaste sign : data.getItems()) {
                    texts.add(sign.content);
                }
                return texts;
            }
        }
        throw new AssertionError("no answer");
    }

    /** A new sign saved on the edit page is listed on the next opening; a deleted one is not. */
    @Test
    public void savedSignIsListedNextTimeAndDeletedSignIsGone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceClient client = (ServiceClient) AppServiceRegistry.acquireService(app, 16);
        ShadowLooper.idleMainLooper();

        int defaults = open(client).size();
        assertTrue(defaults > 0);
        SignForPaste sign = new SignForPaste();
        sign.createTime = System.currentTimeMillis();
        sign.content = "签名".repeat(30);
        last.addItem(sign);
        Thread.sleep(200);

        List<String> listed = open(client);
        assertEquals(defaults + 1, listed.size());
        assertEquals(sign.content, listed.get(defaults));

        last.removeItem(last.getItems().get(defaults));
        Thread.sleep(200);
        listed = open(client);
        assertEquals(defaults, listed.size());
        assertFalse(listed.contains(sign.content));
    }
}
