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
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return null;
            Network network = cm.getActiveNetwork();
            return network == null ? null : cm.getNetworkCapabilities(network);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkCapabilities nc = getCapabilities(context);
        return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
    }

    /**
     * The active network claims internet access and, where the system checked it, has it.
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
