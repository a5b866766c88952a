package com.rallefen.petition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallefen.videopetition.utils.ListBaseAdapter;
import com.xylink.sdk.sample.R;

import java.io.File;

/**
 * File grid whose last cell carries the add icon. mContext and mDataList come from
 * ListBaseAdapter.
 */
public class FileAdapter extends ListBaseAdapter<File> {
    private LayoutInflater inflater;
    private OnAddClickListener addClickListener;

    public FileAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // With no list, one cell is still shown: the add cell. With a list, the count equals its
        // size, so the last file's own cell becomes the add cell, e.g. 3 files give positions 0–2
        // with position 2 showing the icon.
        return mDataList == null ? 1 : mDataList.size();
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        // Only the last position gets anything bound. Other positions keep whatever the inflated
        // layout shows.
        if (fileViewHolder.getAdapterPosition() == getItemCount() - 1) {
            fileViewHolder.imageView.setBackgroundResource(R.drawable.fileadd);
            // The listener is attached only if it was set before binding. Setting it later takes
            // effect on the next bind.
            if (addClickListener != null) {
                fileViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addClickListener.onAddClick();
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.imageadapter_item, parent, false));
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        FileViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_imageSelect_item_img);
        }

    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
