// Stand-in for an item-click listener of an (obfuscated) RecyclerView adapter library (not on a
// registry), kept under its obfuscated name: a(...) is told of a click on an item, b(...) of a long
// click (returning whether it consumed it).
package com.b.a.a.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface a_2 {

    void a(View view, RecyclerView.ViewHolder holder, int position);

    boolean b(View view, RecyclerView.ViewHolder holder, int position);
}
