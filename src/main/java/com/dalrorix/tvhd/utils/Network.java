/*
 * Connectivity checks: the active network is captured once in the constructor, so isOpenNetwork
 * reflects the state at construction, while isMobileNetwork queries the mobile network on each
 * call.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    private ConnectivityManager connManager = null;
    private NetworkInfo networkInfo = null;

    /**
     * If the ConnectivityManager is null, both fields stay null and both checks return false.
     */
    public Network(Context context) {
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }
    }

    /**
     * 网络是否已打开
     */
    public boolean isOpenNetwork() {
        if (null != networkInfo) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 是否为移动网络
     */
    public boolean isMobileNetwork() {
        if (null != connManager) {
            NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != mobNetInfo) {
                NetworkInfo.State mobile = mobNetInfo.getState();
                // A mobile network that is still connecting also counts as mobile.
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    return true;
                } else
                    return false;
            }
        }
        return false;
    }
}
