package com.valsaro.inputmethod.service.menu.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest {
    private static HashMap<Integer, Integer> codesById(AbstractMenuConfig config) {
        SparseArray<LayoutGroup> groups = config.getLayoutGroups();
        assertNotNull(groups);
        HashMap<Integer, Integer> codes = new HashMap<>();
        for (MenuItemConfig item : groups.get(1).items) {
            assertNotNull(item.text);
            codes.put(item.id, item.code);
        }
        return codes;
    }

    @Test
    public void shippedMenusGiveTheirItemsKeyCodes() {
        Context context = RuntimeEnvironment.getApplication();
        // The logo menu's first item opens the settings (-3); the switch menu's ids are the ones
        // the candidate panel marks for the current keyboard, each with its mode key.
        assertEquals(Integer.valueOf(-3), codesById(new LogoMenuConfig(context)).get(1));
        HashMap<Integer, Integer> keyboards = codesById(new SwitchMenuConfig(context));
        assertEquals(Integer.valueOf(-1322), keyboards.get(1001));
        assertEquals(Integer.valueOf(-1324), keyboards.get(1003));
        assertEquals(Integer.valueOf(-1330), keyboards.get(1009));
        assertEquals(4, codesById(new EditMenuConfig(context)).size());
    }
}
