/*
 * Parses the raw configuration resource through the config-service parse path and broadcasts
 * "init" on both success and failure.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;

public class ReadConfigurationService extends IntentService {

	public ReadConfigurationService() {
		super("ReadConfigurationService");
	}

	@Override
	protected void onHandleIntent(Intent intentOrig) 
	{
		Intent intent;
		try
		{
			Log.i("alarm", "ReadConfigurationService onHandleIntent");
			
			JsonConfigurationParser configparser = new JsonConfigurationParser();
			configparser.parseForConfigService(R.raw.config);
			
			intent = new Intent("init");
			sendBroadcast(intent);
		}
		catch(Exception e)
		{
			// Only the failure path writes the read-config success flag here; on success the flag
			// holds whatever the parser leaves. Listeners of "init" therefore read the flag to
			// tell the two outcomes apart.
			AlarmAppMgr.instance().setReadConfigSuccess(false);
			intent = new Intent("init");
			sendBroadcast(intent);
		}
	}
}
