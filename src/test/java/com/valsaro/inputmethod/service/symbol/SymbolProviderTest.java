package com.valsaro.inputmethod.service.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SymbolProviderTest {
    @Test
    public void shippedSymbolGroupsLoadWithEscapedSeparators() {
        ArrayList<SymbolConfig> groups = new SymbolProvider(RuntimeEnvironment.getApplication()).loadSymbols();
        assertEquals(5, groups.size());
        List<String> english = new ArrayList<>();
        for (SymbolConfig.SymbolEntry entry : groups.get(1).getEntries()) {
            english.add(entry.data);
        }
        assertEquals("英文", groups.get(1).name);
        assertTrue(english.contains(","));
        assertTrue(english.contains("\\"));
    }
}
