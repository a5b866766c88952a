/*
 * Watches connectivity broadcasts and posts the device's network state as sticky bus code 1000
 * whenever it differs from the last state posted. The constructor registers the receiver, stores
 * the context, reads the current state once and subscribes to sticky code 4163 as a request to
 * read it again. Broadcasts, requests and the initial read all go through refreshNetworkState,
 * which queries the active network and passes it to handleNetworkInfo. isNetworkChanged keeps the
 * last state under a lock, so repeats are dropped.
 */
package com.valvirex.sdk.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.NetworkInfoConverter;
import android.util.NetworkState;

import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;

import io.reactivex.Observable;

import javax.inject.Inject;

/**
 * 网络监听
 */
public class NetworkMonitor extends BroadcastReceiver {

    private final RxBus messageBus;

    /**
     * Last state posted, or null before the first check; it is read and replaced only inside the
     * synchronized isNetworkChanged.
     */
    private NetworkState networkState;
    private boolean registered;
    private Context context ;

    @Inject
    public NetworkMonitor(Context context, RxBus messageBus) {
        this.messageBus = messageBus;
        // The context field is assigned only after registration, and refreshNetworkState returns
        // early while it is null. That is why the first read comes after the assignment.
        registerReceiver(context);
        this.context = context ;
        refreshNetworkState();
        messageBus.observeSticky(4163).subscribe(msg->onNetworkRefreshRequest(msg));
    }

    private void handleNetworkInfo(NetworkInfo networkInfo) throws Exception {
        // When there is no active network, an unavailable state is posted if it is a change.
        if(networkInfo == null) {
            L.i("NetworkManager", "networkinfo is null");
            NetworkState none = new NetworkState(false, -1);
            if (isNetworkChanged(none)) sendNetworkState(none);
            return;
        }
        // For a real network the conversion and change check run on an io thread. A null
        // conversion result is dropped, and only a changed state is posted.
        Observable.just(networkInfo)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(info->logNetworkInfo(networkInfo,info))
                .map(NetworkInfoConverter::toNetworkState)
                .filter(info->isNotNull(info))
                .filter(info->isNetworkChanged(info))
                .subscribe(this::sendNetworkState);
    }

    private static void logNetworkInfo(NetworkInfo networkInfo , NetworkInfo info ) throws Exception {
        L.i("NetworkManager", "checkAndSend NetworkInfo=" + networkInfo);
    }

    private void onNetworkRefreshRequest(Message2 msg) throws Exception {
        refreshNetworkState();
    }

    /**
     * Swaps in the new state when it differs and returns true, so the first call after
     * construction always reports a change. An equal state returns false and leaves the stored one
     * unchanged.
     */
    private synchronized boolean isNetworkChanged(NetworkState info) throws Exception {
        boolean isSame =  networkState != null && networkState.equals(info) ;
        if(!isSame)
            networkState = info;
        L.i("NetworkManager", "checkAndSend same=" +isSame+", oldNetworkState.isAvailable=" + networkState.isAvailable() + ", newNetworkState.isAvailable=" + info.isAvailable());
        return !isSame;
    }

    private static boolean isNotNull(NetworkState info) throws Exception {
        return info != null;
    }

    /**
     * Errors from the query are caught and logged, so a failed read posts nothing and keeps the
     * previous state.
     */
    public void refreshNetworkState() {
        if (this.context == null) {
            L.e("NetworkManager","Context is null.");
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.
                    getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            handleNetworkInfo(networkInfo);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("NetworkManager","handleNetworkState exception, " + e.getMessage());
        }
    }

    public void registerReceiver(Context context) {
        registered = true;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void sendNetworkState(NetworkState networkState) {
        L.i("NetworkManager","sendNetworkState called, state=" + networkState) ;
        messageBus.postSticky(Message2.obtain(1000, networkState));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("NetworkManager", "onReceive called, context=" + context + ", intent=" + intent) ;
        // Only connectivity-change intents trigger a new read; any other action is ignored.
        if(!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        refreshNetworkState();
    }
}
