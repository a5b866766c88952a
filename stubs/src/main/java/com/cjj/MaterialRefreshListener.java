// Stand-in for the MaterialRefreshLayout library's MaterialRefreshListener (not on a registry): told
// when the user pulls a MaterialRefreshLayout down to refresh or up at the end to load more.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
