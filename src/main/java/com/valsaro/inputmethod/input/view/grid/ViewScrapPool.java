/*
 * Holds recycled grids in one last-in, first-out stack per grid type, so taking a grid for a type
 * returns the one most recently added for it. scrapViews must hold a list for every type below
 * gridTypeCount before obtainScrap or addScrap run, since both index it directly and reject larger
 * types.
 */
package com.valsaro.inputmethod.input.view.grid;

import java.util.ArrayList;

/**
 * 回收项复用池，按类型保存回收的项目
 *
 */
public final class ViewScrapPool {
    /**
     * The type count received from Adapter.
     */
    int gridTypeCount;
    /**
     * The scrap view stacks, one per grid type.
     */
    ArrayList<Grid>[] scrapViews;


    public final Grid obtainScrap(int gridType) { // 后进先出，取出可复用的回收项目
        if (gridType >= gridTypeCount) {
            throw new IllegalArgumentException("Can't get a scrap width type > gridTypeCount.");
        }
        int scrapCount = scrapViews[gridType].size();
        if (scrapCount > 0) {
            return scrapViews[gridType].remove(scrapCount-1);
        } else {
            return null;
        }
    }

    public final void clearScrap() { // 清空所有回收项目
        // Before scrapViews is set up, clearing does nothing.
        if (scrapViews != null) {
            for (int i = 0; i < scrapViews.length; i++) {
                scrapViews[i].clear();
            }
        }
    }

    public final void addScrap(Grid grid, int gridType) {
        if (gridType >= gridTypeCount) {
            throw new IllegalArgumentException("Can't add a scrap width type > gridTypeCount.");
        }
        scrapViews[gridType].add(grid);
    }
}
