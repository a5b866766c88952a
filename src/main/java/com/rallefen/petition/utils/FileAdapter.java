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

    public FileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // With no list, one cell is still shown: the add cell. With a list, the add cell follows the
        // files, e.g. 3 files give positions 0–3 with position 3 showing the icon.
        return mDataList == null ? 1 : mDataList.size() + 1;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        // The last position is the add cell; the others show their file. A recycled holder gets
        // the image, background and click listener of its new position.
        if (fileViewHolder.getAdapterPosition() == getItemCount() - 1) {
            fileViewHolder.imageView.setImageDrawable(null);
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
        } else {
            fileViewHolder.imageView.setBackgroundResource(0);
            fileViewHolder.imageView.setOnClickListener(null);
            fileViewHolder.imageView.setImageBitmap(MediaGridAdapter.decodeThumbnail(mDataList.get(position).getPath()));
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
