/*
 * Binds a list of news entries to a RecyclerView, one cell_news_item row per entry, showing the
 * title and creation time. onCreateViewHolder and onBindViewHolder hand off to
 * createNewsViewHolder and bindHolder. Each holder passes taps on its row to the adapter's
 * listener, together with the row's layout position. The list is kept by reference, so changes to
 * it appear only after the caller notifies the adapter.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.petition.enetity.NewInfo;
import com.xylink.sdk.sample.R;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewInfo.NewEnetity> newsList;
    private LayoutInflater inflater;
    protected Context context;
    /**
     * This may be null or set at any time. Holders read it when a row is tapped, so rows created
     * before setListener still report taps.
     */
    private OnNewsClickListener listener;

    public NewsAdapter(Context context, List<NewInfo.NewEnetity> list){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.newsList = list;
    }

    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_news_item, parent, false);
        return new NewsViewHolder(view);
    }

    public void bindHolder(NewsViewHolder holder, int position) {
        holder.titleView.setText(newsList.get(position).getNewsTitle());
        holder.timeView.setText(newsList.get(position).getCreateTime());
    }

    class NewsViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView timeView;

        public NewsViewHolder(final View itemView){
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.news_item_title);
            timeView = (TextView) itemView.findViewById(R.id.news_item_create_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition gives the position as currently laid out, which can
                        // differ from the adapter position while updates are pending.
                        listener.onItemClick(getLayoutPosition(), v);
                    }
                }
            });
        }
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return newsList ==null?0: newsList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning only NewsViewHolder.
        bindHolder((NewsViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    public interface OnNewsClickListener {
        void onItemClick(int pos, View view);
    }
}
