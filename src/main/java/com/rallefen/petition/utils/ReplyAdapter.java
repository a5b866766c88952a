/*
 * Shows a list of Reply records in a RecyclerView, with each row giving the reply's open title and
 * creation time. It uses the same cell_news_item row as the news list. Creation and binding are
 * handed to createReplyViewHolder and bindViewHolder. Taps are reported through NewsAdapter's
 * click interface, so one listener type serves both lists.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.petition.enetity.Reply;
import com.xylink.sdk.sample.R;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Reply> replyList;
    private LayoutInflater inflater;
    protected Context context;
    /**
     * Each holder reads this when its row is tapped, so it may be set after rows exist; while it
     * is null, taps are ignored.
     */
    private NewsAdapter.OnNewsClickListener listener;

    public ReplyAdapter(Context context, List<Reply> list){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.replyList = list;
    }

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
        // Row views share the news layout ids, which the holder below looks up.
        View view = inflater.inflate(R.layout.cell_news_item, parent, false);
        return new ReplyViewHolder(view);
    }


    class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;

        public ReplyViewHolder(final View itemView){
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.news_item_title);
            timeView = (TextView) itemView.findViewById(R.id.news_item_create_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getLayoutPosition(), v);
                    }
                }
            });
        }

    }


    public void bindViewHolder(ReplyViewHolder holder, int position) {
        // The position must fall within replyList; getItemCount keeps RecyclerView inside that
        // range.
        holder.titleView.setText(replyList.get(position).getReplyOpenTitle());
        holder.timeView.setText(replyList.get(position).getCreateTime());
    }

    public void setListener(NewsAdapter.OnNewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return replyList ==null?0:replyList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning only ReplyViewHolder.
        bindViewHolder((ReplyViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

}
