/*
 * Reports whether the device has an active network that is connected or still connecting, treating
 * no active network as offline; QueryHandler checks this before each lookup.
 */
package com.quavetia.piats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <pre>
 *      通过ConnectivityManager的NetworkInfo来判断网络连接状态
 * </pre>
 *
 */
public class NetWorkInfo {

	public static boolean isConnecting(Context context){
		ConnectivityManager connectionManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connectionManager.getActiveNetworkInfo();
		return nwInfo != null && nwInfo.isConnectedOrConnecting();
	}
	
}
