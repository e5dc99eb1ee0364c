/*
 * Finds the first and last adapter positions shown on screen by a RecyclerView's layout manager. A
 * LinearLayoutManager, which GridLayoutManager extends, answers directly. A
 * StaggeredGridLayoutManager reports one position per span, and the lowest is taken as the first
 * and the highest as the last. Any other layout manager yields 0.
 */
package com.valsaro.minebex.recyclerview.position;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public final class LayoutPositions {

    public static int firstVisiblePosition(RecyclerView.LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)lm;
            // One slot per span, filled in place by the call below.
            int[] positions = new int[sglm.getSpanCount()];
            sglm.findFirstVisibleItemPositions(positions);
            // For example, spans reporting [4, 2, 7] give 2 as the first visible position.
            return minOfArray(positions);
        } else {
            return 0;
        }
    }

    /**
     * Expects at least one element, because ary[0] seeds the minimum.
     */
    private static int minOfArray(int[] ary) {
        int min = ary[0];
        for (int i : ary) {
            if (i < min) {
                min = i;
            }
        }
        return min;
    }

    public static int lastVisiblePosition(RecyclerView.LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)lm;
            int[] positions = new int[sglm.getSpanCount()];
            sglm.findLastVisibleItemPositions(positions);
            // For example, spans reporting [5, 9, 8] give 9 as the last visible position.
            return maxOfArray(positions);
        } else {
            return 0;
        }
    }

    private static int maxOfArray(int[] ary) {
        int max = ary[0];
        for (int i : ary) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }
}
