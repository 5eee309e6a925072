package com.valbetec.wechat.Views;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helper for checking connectivity.
 */
public class HttpManager {
    /**
     * Check the network connection
     *
     * @param activity passed activity
     * @return network status
     */
    public static boolean hasNetworkConnection(Activity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when there is no default network; that case counts as offline. A network that is
        // still connecting counts as online.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
