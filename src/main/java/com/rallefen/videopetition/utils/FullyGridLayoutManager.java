/*
 * Adds nothing to GridLayoutManager; it only passes the four constructor arguments through.
 */
package com.rallefen.videopetition.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局。放在 ScrollView 中时按全部条目测量高度：GridLayoutManager 自带的自动测量在 RecyclerView
 * 为 wrap_content 时生效。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * spanCount is the number of columns for a vertical grid, or rows for a horizontal one.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
