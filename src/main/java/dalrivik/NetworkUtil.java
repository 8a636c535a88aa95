/*
 * Reports whether a Wi-Fi or mobile network is connected. It uses the application Context's
 * ConnectivityManager, which is looked up on first use and cached in a static field.
 */
package dalrivik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvatro.alarm.MainApplication;

public class NetworkUtil {
    private static ConnectivityManager connectivityManager = null;
    public static boolean isOnline() {
        // Wi-Fi is checked first; mobile is queried only when Wi-Fi is not connected.
        return isWifiConnected() || isMobileConnected();
    }

    private static boolean isNetworkConnected(int type) {
        if(connectivityManager == null) {
            Context ctx = MainApplication.getAppContext();
            connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When the service is unavailable the field stays null, so the next call tries the
            // lookup again.
            if(connectivityManager == null) {
                return false;
            }
        }

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);
        // A null NetworkInfo for the type counts as not connected.
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    public static boolean isWifiConnected() {
        return isNetworkConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected() {
        return isNetworkConnected(ConnectivityManager.TYPE_MOBILE);
    }
}
