/*
 * Asks ConnectivityManager, through the context given at construction, for the active network on
 * each call.
 */
package com.valrotix.security.master.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//==================================================
//
//It tells whether the device has a network connection.
//
//==================================================
public class DataHelper {

	private Context context;

	public DataHelper(Context context) {
		this.context = context;
	}

	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null and counts as offline; a network that exists but is not yet
		// connected also counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
