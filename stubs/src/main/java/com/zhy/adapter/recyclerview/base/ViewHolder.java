// Stand-in for the view holder of an (obfuscated) RecyclerView adapter library (not on a registry),
// kept under its obfuscated name: holds one inflated item view; a(viewId, text) sets the text of a
// TextView inside it.
package com.b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class c extends RecyclerView.ViewHolder {

    public c(View itemView) {
        super(itemView);
    }

    public c a(int viewId, String text) {
        TextView textView = (TextView) itemView.findViewById(viewId);
        textView.setText(text);
        return this;
    }
}
