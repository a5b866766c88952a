/*
 * Declares the shared fields only; subclasses must set mContext and mDataList themselves and
 * provide item count, holder creation and binding.
 */
package com.rallefen.videopetition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器的公共父类：持有上下文和数据列表，子类负责创建和绑定条目。
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mDataList;
}
