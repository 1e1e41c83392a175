// Stand-in for the support library's ConnectivityManagerCompat, on the framework's ConnectivityManager.
package android.support.v4.net;

import android.net.ConnectivityManager;

public class ConnectivityManagerCompat {
    public static boolean isActiveNetworkMetered(ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
