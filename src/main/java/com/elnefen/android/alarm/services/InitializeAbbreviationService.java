/*
 * Parses the raw abbreviation JSON resource on a background thread. Any exception is swallowed and
 * nothing is broadcast, so callers get no signal of success or failure.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;

import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.parsers.json.JsonAbbreviationsParser;

public class InitializeAbbreviationService extends IntentService {

	public InitializeAbbreviationService() {
		super("InitializeAbbreviationService");
	}

	@Override
	protected void onHandleIntent(Intent intentOrig) 
	{
		try
		{
			JsonAbbreviationsParser configparser = new JsonAbbreviationsParser();
			configparser.parse(R.raw.abbrevation);
		}
		catch(Exception e)
		{
			
		}
	}

}
