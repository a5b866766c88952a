/*
 * Binds consultation records to rows from cell_consultation_grid_row, showing each question's time
 * and content plus a reply block. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which delegate to createConsultationViewHolder and bindHolder. The reply block's visibility is
 * set on every bind, so the rows carry no click handling and no state beyond the list.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.petition.enetity.ConsultationEnty;
import com.xylink.sdk.sample.R;

import java.util.List;

public class ConsultationAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    protected Context context;
    /**
     * May be null, in which case getItemCount returns 0.
     */
    private List<ConsultationEnty.data> dataList;

    public ConsultationAdapter(Context context, List<ConsultationEnty.data> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = dataList;
    }

    public ConsultationAdapter.ConsultationViewHolder createConsultationViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_consultation_grid_row, parent, false);
        return new ConsultationAdapter.ConsultationViewHolder(view);
    }

    public void bindHolder(ConsultationAdapter.ConsultationViewHolder holder, int position) {
        holder.timeView.setText(dataList.get(position).getConsultationTime());
        holder.contentView.setText(dataList.get(position).getConsultationContent());
        System.out.println(dataList.get(position).getReplyTime());
        // A reply counts as present only when replyTime is neither null nor empty. Reply content
        // alone does not show the block, so a record with content but an empty time hides its
        // reply.
        if (dataList.get(position).getReplyTime() != null && !dataList.get(position).getReplyTime().equals("")) {
                System.out.println("有回复，命中");
            holder.replyTimeView.setText(dataList.get(position).getReplyTime());
            holder.replyContentView.setText(dataList.get(position).getReplyContent());
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            System.out.println("无回复，命中");
            // Setting GONE on every bind without a reply hides a recycled holder's reply from an
            // earlier row.
            holder.replyLayout.setVisibility(View.GONE);
        }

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
        bindHolder((ConsultationAdapter.ConsultationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConsultationViewHolder(parent, viewType);
    }

    class ConsultationViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView timeView;
        TextView replyTimeView;
        TextView replyContentView;
        LinearLayout replyLayout;

        public ConsultationViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView.findViewById(R.id.consultation_content1);
            this.timeView = itemView.findViewById(R.id.consultation_time);
            this.replyTimeView = itemView.findViewById(R.id.replay_time);
            this.replyContentView = itemView.findViewById(R.id.replay_content);
            this.replyLayout = itemView.findViewById(R.id.consultation_reply);
        }
    }
}
