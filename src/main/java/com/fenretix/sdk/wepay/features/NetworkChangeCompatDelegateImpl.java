/*
 * Activity-lifecycle delegate that signals a caller-supplied Blocker when a network becomes
 * available. It keeps the activity from onActivityCreated, registers a network callback with the
 * ConnectivityManager on each start and unregisters it on each stop. On destroy it disposes both
 * lazy holders and drops the activity and the blocker. The manager and the callback are created
 * lazily, so onActivityCreated, and setNetworkChange if a blocker is wanted, must happen before
 * the first start.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.property.Lazy;

public class NetworkChangeCompatDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements NetworkChangeCompatDelegate {

    public final Lazy<ConnectivityManager> connectivityManagerLazy = new Lazy<>(this::createConnectivityManager);

    /**
     * Held as Object and cast back to NetworkCallbackImpl at each register and unregister call.
     */
    public final Lazy<Object> networkCallbackLazy = new Lazy<>(this::createNetworkCallback);

    public Activity activity;
    public Blocker blocker;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        connectivityManagerLazy.dispose();
        networkCallbackLazy.dispose();
        this.activity = null;
        this.blocker = null;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ConnectivityManager connectManager =
                connectivityManagerLazy.get();
        // The request is built with no added capabilities or transports, so it is not narrowed to
        // one transport type.
        connectManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(),
                ((NetworkCallbackImpl) networkCallbackLazy.get()));
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        connectivityManagerLazy.get().unregisterNetworkCallback((NetworkCallbackImpl) networkCallbackLazy.get());
    }


    @Override
    public void setNetworkChange(Blocker blocker) {
        this.blocker = blocker;
    }

    private ConnectivityManager createConnectivityManager() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The blocker is copied into the callback's final field when the callback is built, so a
     * setNetworkChange call after that point does not reach this callback.
     */
    private Object createNetworkCallback() {
        return new NetworkCallbackImpl(blocker);
    }

    /**
     * Broadcast-based variant: any intent it receives triggers the blocker, whatever the intent's
     * action.
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {
        public final Blocker blocker;

        public NetworkChangeReceiver(Blocker blocker) {
            this.blocker = blocker;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ObjectX.safeRun(blocker, Blocker::block);
        }
    }

    @RequiresApi(api = 21)
    public static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        public final Blocker blocker;

        public NetworkCallbackImpl(Blocker blocker) {
            this.blocker = blocker;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            ObjectX.safeRun(blocker, Blocker::block);
        }
    }
}
