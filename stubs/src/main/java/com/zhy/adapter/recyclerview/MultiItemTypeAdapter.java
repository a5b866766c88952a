// Stand-in for the multi-type adapter of a RecyclerView adapter library (not on a registry): here only
// the item-click listener type that its adapters take. onItemClick is told of a click on an item,
// onItemLongClick of a long click (returning whether it consumed it).
package com.zhy.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {

        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
