package com.minebex.router.core;

import static org.junit.Assert.assertEquals;

import com.valsaro.inputmethod.setting.view.tab.skin.skintry.SkinTryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs in a process where no link was opened yet (RouterActionTest opens one), so the lookup
 * works from the application alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTableTest {

    @Test
    public void aDeclaredLinkIsFoundBeforeAnyLinkWasOpened() {
        RuntimeEnvironment.getApplication();
        assertEquals(SkinTryActivity.class, RouteTable.find("minebex://settings/skintry"));
        assertEquals(SkinTryActivity.class, RouteTable.getActivityClass("minebex://settings/skintry"));
    }
}
