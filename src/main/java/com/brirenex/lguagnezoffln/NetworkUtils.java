/*
 * Keeps one static application context, set by setContext, and asks the connectivity service
 * through it whether a network is connected; setContext must have run before isNetworkAvailable is
 * called.
 */
package com.brirenex.lguagnezoffln;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the device's connectivity, reached through the application context that
 * AudioCacheService hands over when it is created.
 */
final class NetworkUtils
{
    private static Context context;

    private NetworkUtils ()
    {
    }

    static void setContext (Context context)
    {
        NetworkUtils.context = context.getApplicationContext();
    }

    static boolean isNetworkAvailable ()
    {
        ConnectivityManager manager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable here.
        return info != null && info.isConnected();
    }
}
