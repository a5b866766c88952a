// Stand-in for the common adapter of an (obfuscated) RecyclerView adapter library (not on a registry),
// kept under its obfuscated name: shows a list with one item layout; subclasses fill each item in
// a(holder, item, position); a(listener) sets who is told of item clicks and long clicks.
package com.b.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.a.c;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<c> {
    private final Context context;
    private final int layoutId;
    private final List<T> datas;
    private com.b.a.a.b.a_2 onItemClickListener;

    public a_2(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    /** Fills the item view of holder with item, the entry at position. */
    protected abstract void a(c holder, T item, int position);

    public void a(com.b.a.a.b.a_2 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public c onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final c holder = new c(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.a(v, holder, holder.getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemClickListener != null && onItemClickListener.b(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(c holder, int position) {
        a(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
