package com.valsaro.inputmethod.setting.view.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The frame BaseSettingActivity puts a screen's content in. */
@RunWith(RobolectricTestRunner.class)
public class BaseSettingActivityTest {

    /** A screen without the shared toolbar whose own layout holds the toolbar. */
    public static class OwnToolbarActivity extends BaseSettingActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.include_toolbar);
        }

        @Override
        protected boolean useToolBarHelper() {
            return false;
        }

        @Override
        protected BaseSettingView getBaseSettingView() {
            return null;
        }

        @Override
        protected int getLayoutXml() {
            return R.layout.include_toolbar;
        }
    }

    @Test
    public void aToolbarInTheScreensOwnLayoutBecomesItsActionBar() {
        ShadowChoreographer.setPaused(true);
        OwnToolbarActivity activity = Robolectric.buildActivity(OwnToolbarActivity.class).setup().get();
        assertSame(activity.findViewById(R.id.toolbar), activity.mToolBar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.mToolBar.getNavigationIcon());
    }
}
