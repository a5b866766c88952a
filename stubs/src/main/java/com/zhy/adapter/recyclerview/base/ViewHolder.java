// Stand-in for the view holder of a RecyclerView adapter library (not on a registry): holds one
// inflated item view; setText(viewId, text) sets the text of a TextView inside it.
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = (TextView) itemView.findViewById(viewId);
        textView.setText(text);
        return this;
    }
}
