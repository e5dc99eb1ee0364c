package com.valsaro.inputmethod.input.view.display.emoticon.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.inputmethod.input.view.display.emoticon.listener.EmoticonPanelController;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {

    private static SymbolConfig group(String name, int mode, String... faces) {
        SymbolConfig config = new SymbolConfig();
        config.name = name;
        config.mode = (byte) mode;
        ArrayList<String> names = new ArrayList<>();
        for (String f : faces) {
            names.add(f);
        }
        config.setEntriesFromNames(names);
        return config;
    }

    /** Tabs page through the groups; tapping a face sends it with its group. */
    @Test
    public void tabsPageGroupsAndTapSendsTheFace() {
        EmoticonPanel panel = new EmoticonPanel(RuntimeEnvironment.getApplication());
        Listener listener = new Listener();
        panel.setOnEmoticonListener(listener);
        ArrayList<SymbolConfig> groups = new ArrayList<>();
        groups.add(group("happy", 2, "^_^", "(^o^)", "\\(^_^)/"));
        groups.add(group("sad", 3, "T_T"));
        panel.setEmoticons(groups);

        EmoticonGridView grid = (EmoticonGridView) panel.contentView.getChildAt(0);
        assertEquals(3, grid.getGridCount());

        panel.setSelectedTab(1);
        assertEquals(1, grid.getGridCount());

        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        EmoticonCell cell = grid.grids.get(0).item;
        float x = (cell.left + cell.right) / 2f;
        float y = (cell.top + cell.bottom) / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertSame(groups.get(1), listener.group);
        assertEquals("T_T", listener.entry.data);
    }

    /** The expression panel's kaomoji tab: one page per group, each with that group's faces. */
    @Test
    public void pagerHasAPagePerGroupWithItsFaces() {
        EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(RuntimeEnvironment.getApplication());
        ArrayList<SymbolConfig> groups = new ArrayList<>();
        groups.add(group("happy", 2, "^_^", "(^o^)"));
        groups.add(group("sad", 3, "T_T"));
        adapter.setData(groups, 0);
        assertEquals(2, adapter.getCount());

        android.widget.FrameLayout container = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        EmoticonTipScrollView page = (EmoticonTipScrollView) adapter.instantiateItem(container, 0);
        assertEquals(2, ((EmoticonGridView) page.getChildAt(0)).getGridCount());
        adapter.setData(null, 0);
        assertEquals(0, adapter.getCount());
    }

    private static final class Listener implements EmoticonPanelController {
        SymbolConfig group;
        SymbolConfig.SymbolEntry entry;

        @Override
        public void bindEmoticon(SymbolConfig symbolConfig, SymbolConfig.SymbolEntry initTab) {
            group = symbolConfig;
            entry = initTab;
        }

        @Override
        public void setOnEmoticonListener(SymbolConfig.SymbolEntry entry) {
        }

        @Override
        public void hide() {
        }

        @Override
        public void setLoading(boolean showLoading) {
        }

        @Override
        public void selectTab(int index) {
        }

        @Override
        public void show() {
        }

        @Override
        public void reset() {
        }
    }
}
