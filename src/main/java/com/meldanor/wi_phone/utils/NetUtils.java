/*
 * Reads the active network from ConnectivityManager and reduces it to 1 for Wi-Fi, 3 for mobile
 * and -1 otherwise. HasNet treats anything but -1 as online, while NetIsOk accepts mobile only
 * when the NETWORK_USE_3G setting is true.
 */
package com.meldanor.wi_phone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldanor.wi_phone.service.Engine;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class NetUtils{

	/**
	 * 取网络类型
	 * 
	 * @param context
	 * @return 3代表移动网络,1代表wifi,-1代表无网络
	 */
	public static int getNetType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
		    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		    if (networkInfo != null) {
				// Any other type, such as Ethernet, keeps -1, so HasNet reports no network for it.
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = 3;
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = 1;
				}
			}
		}
		return netType;
	}
	
	// 在线:网络可用,2G或3G网络为可用
	public static boolean NetIsOk(Context context) {
		if (NetUtils.getNetType(context) == 1) {
			return true;
		}
		// Mobile counts only when NETWORK_USE_3G is set, defaulting to false; getNetType is
		// queried again here, so the network can change between the two checks.
		if (NetUtils.getNetType(context) != -1
				&& Engine.getInstance().getConfigurationService().getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean HasNet(Context context) {
		if (NetUtils.getNetType(context) == -1)
			return false;
		else
			return true;
	}
}
