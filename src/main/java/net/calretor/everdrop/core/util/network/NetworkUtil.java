/*
 * Reports whether the device has a network connection, asking a new DeviceUtil for this context
 * each call.
 */
package net.calretor.everdrop.core.util.network;

import android.content.Context;

import net.calretor.framework.util.DeviceUtil;

/**
 * ネットワーク関連
 */
public class NetworkUtil {

    /** ネットワークに接続しているか */
    public static boolean isConnectNetwork(Context context) {
        return new DeviceUtil(context).isConnect();
    }
}
