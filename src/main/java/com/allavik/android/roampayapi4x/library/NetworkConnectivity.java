/*
 * Reports whether the device has a connected network, using the ConnectivityManager of the context
 * given at construction.
 */
package com.allavik.android.roampayapi4x.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivity {
	private Context context;

	public NetworkConnectivity(Context context) {
		this.context = context;
	}

	/** Whether the device has a connected network. */
	public boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager or no active network counts as offline rather than throwing.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
