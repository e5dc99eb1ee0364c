package com.valsaro.inputmethod.service.layout.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valsaro.inputmethod.input.view.display.impl.LayoutArea;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;
import com.valsaro.inputmethod.service.aidl.CandidateService;
import com.valsaro.inputmethod.service.aidl.InputViewListener;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The keyboard data as the IME gets it: AppComponents (service 19) hands the layout request to
 * SkinDataImpl, which parses the shipped layout files through LayoutDataProvider on its worker
 * thread and answers on the main thread; the panel then builds the keys from the result.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutDataProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Asks the candidate service for a soft-keyboard layout and builds its view as InputPanelController does. */
    private LayoutArea loadKeyboard(int layoutType, boolean land) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(context, 19);
        CandidateService service = components.getCandidateService();
        service.setViewListener(new InputViewListener() {
            @Override public void onShow() { }
            @Override public void onHide() { }
            @Override public void onLayoutSwitching() { }
            @Override public void onPositions(int[] positions) { }
            @Override public void onMove(int offset, int textSize) { }
            @Override public void onRelease() { }
        });
        final Object[] result = new Object[2];
        service.loadCandidates(0, layoutType, land, new ItemCallback<LayoutSectionData>() {
            @Override
            public void onItem(int groupId, int positionId, boolean isLand, LayoutSectionData data, KeyboardSkin skin) {
                result[0] = data;
                result[1] = skin;
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        LayoutSectionData data = (LayoutSectionData) result[0];
        KeyboardSkin skin = (KeyboardSkin) result[1];
        assertNotNull("layout " + layoutType, data);
        return data.createView(context, skin.scaleX, skin.scaleY, skin.scale, skin.width, 1f, land,
                components.getInputViewProvider());
    }

    private static int clickCode(LayoutArea keyboard, int keyId) {
        OverlayView key = (OverlayView) keyboard.findByIndex(keyId);
        assertNotNull("key " + keyId, key);
        assertNotNull("key " + keyId + " background", key.getDrawable());
        return key.getAction(0).keyCode;
    }

    @Test
    public void pinyin26LoadsWithLettersAndFunctionKeys() throws Exception {
        LayoutArea keyboard = loadKeyboard(1, false);
        for (char c = 'a'; c <= 'z'; c++) {
            assertEquals(String.valueOf(c), c, clickCode(keyboard, c));
        }
        assertEquals(-1007, clickCode(keyboard, 1007)); // delete
        assertEquals(-1071, clickCode(keyboard, 1071)); // space
        assertEquals(-1001, clickCode(keyboard, 1001)); // enter
        assertEquals(-1200, clickCode(keyboard, 1200)); // symbols
        assertEquals(-1047, clickCode(keyboard, 1047)); // digits
        assertEquals(-1049, clickCode(keyboard, 1049)); // emoticons
        assertEquals(-1330, clickCode(keyboard, 1330)); // to English 26
        assertEquals(-1360, clickCode(keyboard, 1360)); // speech
        // The candidate bar from cand.ini: the logo menu and the hide key.
        assertEquals(-2, clickCode(keyboard, 6600));
        assertEquals(-1009, clickCode(keyboard, 6601));
    }

    @Test
    public void landscapeFallsBackToThePortraitFile() throws Exception {
        // No layout/720/land is shipped: the landscape parse gives nothing and the service lays
        // the portrait English 26 out for landscape instead, shift key included.
        LayoutArea keyboard = loadKeyboard(17, true);
        assertEquals('q', clickCode(keyboard, 'q'));
        assertEquals(-1016, clickCode(keyboard, 1016));
    }

    @Test
    public void missingOrUnknownLayoutFilesGiveNoData() {
        LayoutDataProvider provider = new LayoutDataProvider(context);
        assertNotNull(provider.parseLayout(0, 0, 1, false, "720"));
        // Style 1 asks for py26-s.ini, which is not shipped; type 3 has no file name at all.
        assertNull(provider.parseLayout(0, 1, 1, false, "720"));
        assertNull(provider.parseLayout(0, 0, 3, false, "720"));
    }

    @Test
    public void aLandscapeScreenOfTheShippedSizeIsNotScaled() {
        LayoutInfo info = new LayoutInfo();
        info.resolutions = new String[]{"1280x720"};
        KeyboardSkin skin = info.findLayout(1280, 720);
        assertEquals(1f, skin.scaleX, 0f);
        assertEquals(1f, skin.scaleY, 0f);
    }
}
