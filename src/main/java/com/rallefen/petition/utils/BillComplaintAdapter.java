/*
 * Binds a list of complaint records to rows from cell_news_item, each showing a shortened title
 * and a creation time. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off
 * to createBillViewHolder and bindHolder. Row taps go through each holder's own click handler to
 * the optional OnItemClickListener, along with the tapped position.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.petition.enetity.BillComplaintEnty;
import com.xylink.sdk.sample.R;

import java.util.List;

public class BillComplaintAdapter extends RecyclerView.Adapter {
    private OnItemClickListener itemClickListener;

    private LayoutInflater inflater;
    protected Context context;
    /**
     * May be null, in which case getItemCount returns 0 and nothing is bound.
     */
    private List<BillComplaintEnty.data> dataList;

    public BillComplaintAdapter(Context context, List<BillComplaintEnty.data> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = dataList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public BillViewHolder createBillViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_news_item, parent, false);
        return new BillViewHolder(view);
    }

    public void bindHolder(BillViewHolder holder, int position) {
        // Rows with null content show empty views, not those of a row bound before.
        if (dataList.get(position).getComplaintContent() == null) { //内容为空时不绑定
            holder.titleView.setText("");
            holder.timeView.setText("");
            return;
        }
        // Ten characters or more are cut to the first ten plus "...". For example, exactly 10
        // characters, "abcdefghij", still shows as "abcdefghij...", while 9 characters show
        // unchanged.
        if ((dataList.get(position).getComplaintContent().length()) >= 10) {
            holder.titleView.setText(dataList.get(position).getComplaintContent().substring(0, 10) + "...");

        } else {
            holder.titleView.setText(dataList.get(position).getComplaintContent());
        }
        holder.timeView.setText(dataList.get(position).getCreateTime());

    }

    /**
     * Can be set at any time: the holder reads the field when a tap happens, not when the holder
     * is built.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BillViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBillViewHolder(parent, viewType);
    }

    class BillViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;

        public BillViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.news_item_title);
            this.timeView = itemView.findViewById(R.id.news_item_create_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getLayoutPosition gives the row's current place in the layout at tap
                        // time, not the position it was bound at.
                        itemClickListener.onItemClick(getLayoutPosition(), v);
                    }
                }
            });
        }
    }
}
