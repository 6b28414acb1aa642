/*
 * Handles the daily broadcast posted by HTVAlarmReceiver.ScheduleDownload and starts
 * ScheduledSyncSoundService, holding a wake lock through WakefulBroadcastReceiver while it starts.
 */
package com.elnefen.android.alarm.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.elnefen.android.alarm.services.ScheduledSyncSoundService;

public class HTVDownloadReceiver extends WakefulBroadcastReceiver {

	public HTVDownloadReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		
		Log.i("alarm", "******** WakefulBroadcastReceiver ********");
		
		
		Intent service = new Intent(context, ScheduledSyncSoundService.class);
        startWakefulService(context,  service);
	}

}
