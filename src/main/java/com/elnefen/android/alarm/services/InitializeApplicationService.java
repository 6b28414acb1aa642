/*
 * Parses the raw configuration resource in the background and broadcasts "init" whether parsing
 * succeeds or fails.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;

import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;

public class InitializeApplicationService extends IntentService {

	public InitializeApplicationService() {
		super("InitializeApplicationService");
	}

	@Override
	protected void onHandleIntent(Intent intentOrig) 
	{
		Intent intent;
		try
		{
			// The initialized flag is cleared before parsing; whether it is set again is left to
			// the parser.
			AppMgr.instance().setHasbeenInitialized(false);
		
			JsonConfigurationParser configparser = new JsonConfigurationParser();
			configparser.parse(R.raw.config);
			
			intent = new Intent("init");
			sendBroadcast(intent);
		}
		catch(Exception e)
		{
			// On failure the flag stays false and "init" is still sent, so listeners must check
			// the flag rather than rely on the broadcast alone.
			AppMgr.instance().setHasbeenInitialized(false);
			intent = new Intent("init");
			sendBroadcast(intent);
		}
	}
}
