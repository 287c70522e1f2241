package com.cyrevex.pro.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Connection state read from ConnectivityManager only; nothing here contacts a host.
 */
public class NetworkUtils {

    private static NetworkCapabilities getCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public static boolean isConnected(Context context) {
        return getCapabilities(context) != null;
    }

    /**
     * The active network offers internet access and the system has validated it.
     */
    public static boolean hasInternetAccess(Context context) {
        NetworkCapabilities nc = getCapabilities(context);
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkCapabilities nc = getCapabilities(context);
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isConnectedEthernet(Context context) {
        NetworkCapabilities nc = getCapabilities(context);
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }
}
