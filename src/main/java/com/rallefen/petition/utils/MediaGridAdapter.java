/*
 * Shows the caller's list of picked media followed, while fewer than maxSelectNum are picked, by
 * one add cell. The add cell only calls PermissionRequester. A delete tap removes the item from
 * the shared list, redraws the grid and posts a sticky event. setData and setMaxSelectNum must run
 * before the grid is first laid out.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.xylink.sdk.sample.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 已选图片的网格。未达到上限时最后一格为添加按钮，点击先申请权限（PermissionRequester）。
 * 点击图片回调其位置；点击删除图标移除该图片，并发送粘性 EventBus 消息（String）。
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.ViewHolder> {

    /**
     * View types are used only to tell the trailing add cell from media cells; both inflate the
     * same layout.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    private LayoutInflater inflater;
    private PermissionRequester permissionRequester;
    private MediaItemClickListener itemClickListener;
    private List<LocalMedia> list;
    /**
     * Stays 0 until setMaxSelectNum; at 0 no add cell is ever shown, because list.size() < 0 is
     * never true.
     */
    private int maxSelectNum;

    public interface PermissionRequester {
        void requestPermission();
    }

    public interface MediaItemClickListener {
        void onItemClick(int position, View v);
    }

    public MediaGridAdapter(Context context, PermissionRequester permissionRequester) {
        this.inflater = LayoutInflater.from(context);
        this.permissionRequester = permissionRequester;
    }

    /**
     * Keeps the caller's list itself, so removals made by the delete button change the caller's
     * list too.
     */
    public void setData(List<LocalMedia> list) {
        this.list = list;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setOnItemClickListener(MediaItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * For example, maxSelectNum 9 with 3 picked gives 4 cells, positions 0 to 2 for images and 3
     * for add; with 9 picked the count is 9 and there is no add cell.
     */
    @Override
    public int getItemCount() {
        // 未选满时多出一格添加按钮
        return list.size() < maxSelectNum ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // position equals list.size() only for the extra cell counted by getItemCount, so this
        // marks exactly that cell as TYPE_ADD.
        return position == list.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.imageadapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are reused across types, so each branch resets the delete icon's visibility and
        // the image click listener.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.imageView.setImageResource(R.drawable.fileadd);
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionRequester.requestPermission();
                }
            });
            // Returns early so the add cell gets no delete or item click handlers.
            return;
        }
        holder.imageView.setImageBitmap(decodeThumbnail(list.get(position).getPath()));
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at tap time instead of using the bound
                // position, which is out of date once earlier items are removed; NO_POSITION means
                // the holder is being rebound or removed.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    list.remove(index);
                    // Redraws the whole grid, which also brings back the add cell when the count
                    // drops below the maximum.
                    notifyDataSetChanged();
                    // Sticky posting keeps this string as the last String event, so a subscriber
                    // that registers later still receives it.
                    EventBus.getDefault().postSticky("图片已删除");
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position at tap time, which may be RecyclerView.NO_POSITION.
                itemClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    // 缩小到边长约 200 像素再解码
    static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode reads only the size, and this sample size aims the longer side at about
        // 200 pixels; the decoder rounds it down to a power of two, so 4000x3000 gives 20, then
        // 16, decoding to 250x187, while images under 400 pixels get 1 and decode at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Holds the picture view and the delete icon of one cell.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_imageSelect_item_img);
            deleteView = itemView.findViewById(R.id.iv_del);
        }
    }
}
