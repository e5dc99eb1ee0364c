package com.valsaro.inputmethod.setting.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.main.MainAbilityServiceImpl;
import com.valsaro.inputmethod.service.symbol.CustomSymbol;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The custom-symbol editor the keyboard opens on a symbol (KeyActionHandler, key -1335): saved, the
 * symbol goes through the main service into the keyboard's symbol store and its file.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSymbolEditActivityTest {

    @Test
    public void savedSymbolReachesTheKeyboardsStoreAndItsFile() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        AppComponents components = (AppComponents) AppServiceRegistry.acquireService(app, 19);
        File file = new File(FileUtil.getRootDir(app), "custom" + File.separator + "symbol.ud");
        for (int i = 0; i < 100 && components.getCandidateHolder().getResult() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the keyboard's symbol store is loaded", components.getCandidateHolder().getResult());

        // What the keyboard puts in the intent for the symbol "，" (original, shown name, input).
        Intent intent = new Intent(app, CustomSymbolEditActivity.class)
                .putExtra("original_symbol", "，")
                .putExtra("custom_show_name", "，")
                .putExtra("custom_input_content", "，");
        CustomSymbolEditActivity page = Robolectric.buildActivity(CustomSymbolEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((EditText) page.findViewById(R.id.input_content_edittext)).setText("——");
        ((EditText) page.findViewById(R.id.show_name_edittext)).setText("破折");
        page.findViewById(R.id.save_button).performClick();
        assertTrue(page.isFinishing());

        CustomSymbol saved = components.getCandidateHolder().getResult().symbols.get("，");
        assertEquals("破折", saved.showName);
        assertEquals("——", saved.inputContent);
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        String json = new String(FileUtil.readBytes(file.getPath()), "utf-8");
        assertTrue(json, json.contains("\"customShowName\":\"破折\"") && json.contains("\"customInputContent\":\"——\""));
    }

    @Test
    public void saveWhileTheServiceIsNotConnectedKeepsTheEditOpen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MainAbilityServiceImpl.class));
        Intent intent = new Intent(app, CustomSymbolEditActivity.class).putExtra("original_symbol", "，");
        CustomSymbolEditActivity page = Robolectric.buildActivity(CustomSymbolEditActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.input_content_edittext)).setText("——");
        page.findViewById(R.id.save_button).performClick();
        assertFalse(page.isFinishing());
    }
}
