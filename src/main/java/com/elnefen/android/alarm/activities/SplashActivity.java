package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.services.FeedParsingService;
import com.elnefen.android.alarm.services.InitializeAbbreviationService;
import com.elnefen.android.alarm.services.InitializeApplicationService;
import com.elnefen.android.alarm.services.SyncSoundService;

/**
 * Splash screen for the alarm clock app.  It displays at the beginning of the application while the initialization services run,
 * and other activities redirect here when the app hasn't been initialized yet.
 */
public class SplashActivity extends Activity
{
	private RelativeLayout mainLayout;
	
	//When the json config service finishes this activity will start the next service.
	//This control variable keeps the next units of work from executing more than once.
	private boolean configServiceReturned = true;
	private boolean persistentServiceReturned = false;
	/**
	 * Handles the "init" broadcast: after config loads, either fetches feeds when online or goes
	 * straight to the main screen.
	 */
	private BroadcastReceiver stationConfigReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Set back to true so a later onStart does not run the init service again while this
			// one is already done.
			configServiceReturned = true;
			Log.i("stationConfigReceiver", "received broadcast message for json config");
			
			//After we have retrieved the config file, check if an Internet connection is present.
			if(Global_Static_Methods.isConnected(HTVApplication.appContext()))
			{
				Intent feedIntent = new Intent(SplashActivity.this, FeedParsingService.class);
				feedIntent.setAction(AppMgr.instance().getAppDescription().getFeedParserGetPersistent());
				startService(feedIntent);
      
				Intent abbreviationIntent = new Intent(SplashActivity.this, InitializeAbbreviationService.class);
				startService(abbreviationIntent);
			}
			else
			{
				startApplication();
			}
		}
	};
	
	/**
	 * Handles the end of the persistent feed fetch; the flag makes repeated broadcasts start the
	 * sound sync and main screen only once.
	 */
	private BroadcastReceiver persistentFeedReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("persistentFeedReceiver", "received broadcast message from persistentFeed service");
			if (!persistentServiceReturned)
			{
				persistentServiceReturned = true;
				Intent sync = new Intent(SplashActivity.this, SyncSoundService.class);
				startService(sync);
				startApplication();
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Log.i("alarm", "splash oncreate");	
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.splash_screen);
        Log.i("alarm", "splash setContentView");	
		
		mainLayout = (RelativeLayout) findViewById(R.id.layout_activity_splash_baseRL);

		// Receivers are registered before the service starts so its broadcast cannot arrive
		// unheard, and once only, as onDestroy unregisters them.
		this.registerReceiver(stationConfigReceiver, new IntentFilter("init"));
		this.registerReceiver(persistentFeedReceiver, new IntentFilter("FEED_PARSER_GET_PERSISTENT"));
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Background is set in onStart, so it is applied again every time the screen becomes
		// visible.
		mainLayout.setBackgroundDrawable(HTVApplication.appResources().getDrawable(R.drawable.splash_background));
		
		// Starts out true, so the first onStart starts initialization; it is set false until
		// "init" comes back, which stops a repeat launch on restart.
		if(configServiceReturned)  //set in the broadcast receiver.  If true, start the initialization service.
		{
			configServiceReturned = false;
			Intent i = new Intent(SplashActivity.this, InitializeApplicationService.class);
			startService(i);
		}
    }
	
	private void startApplication()
	{
		// Start the MainActivity
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing the splash keeps Back on the main screen from returning here.
        finish();
	}
	
	@Override
	public void onDestroy()
	{		
		super.onDestroy();
		
		try
		{
			// Each unregister is wrapped on its own, so a failure on the first still lets the
			// second receiver be removed.
			this.unregisterReceiver(stationConfigReceiver);
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			this.unregisterReceiver(persistentFeedReceiver);
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	//Leaving the splash screen marks the app as not initialized.
	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
		// Resets the flag so the next launch runs initialization again.
		AppMgr.instance().setHasbeenInitialized(false);
		finish();
	
	}
}
