package com.valsaro.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.find;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.layout;
import static com.valsaro.inputmethod.setting.view.tab.expression.ExpressionPagesSetup.settleNet;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A screen's pictures come through Glide: the online expression list's row shows the pack's
 * preview picture that the server stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class ListImagesTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void expressionRowShowsThePacksPreview() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).setup().get();
        settleNet();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<>()).get(0);
        layout(list);
        assertEquals(2, list.getAdapter().getCount());
        ImageView logo = list.getChildAt(1).findViewById(R.id.logo);
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        Drawable shown = logo.getDrawable();
        assertTrue("picture loaded", shown != null && shown.getIntrinsicWidth() > 0);
    }
}
