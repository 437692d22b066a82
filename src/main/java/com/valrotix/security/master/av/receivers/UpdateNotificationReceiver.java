/*
 * Starts two services for every broadcast it receives: UpdateNotificationService, which may post a
 * scan reminder, and GetServerVirusDefsService, which checks the server for newer virus
 * definitions.
 */
package com.valrotix.security.master.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrotix.security.master.av.services.GetServerVirusDefsService;
import com.valrotix.security.master.av.services.UpdateNotificationService;

public class UpdateNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UpdateNotificationService.class));
		context.startService(new Intent(context, GetServerVirusDefsService.class));

	}
}
