/*
 * Opens StartActivity after the device finishes booting, but only when the autoStart preference is
 * true.
 */
package com.dalrorix.tvhd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrorix.tvhd.activity.StartActivity;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent and every other action are ignored.
		if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		// Counts as false when the preference was never set.
		if ((Boolean) SharedPreferencesUtils.getParam(context, "autoStart", false)) {
			Intent start = new Intent(context, StartActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
