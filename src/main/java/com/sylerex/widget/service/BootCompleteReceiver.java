package com.sylerex.widget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, SylerexService.class);
		String action = intent.getAction();
		// Data is forwarded because the service acts on media intents only when their data contains "sdcard".
		Uri data = intent.getData();

		// An empty action is not forwarded, so the service reads a null "action" extra.
		if (action != null && !action.equals("")) {
			Log.d(TAG, "Received action =" + action);
			i.putExtra("action", action);
		}

		if (data != null) {
			i.setData(data);
		}
		context.startService(i);
	}
}
