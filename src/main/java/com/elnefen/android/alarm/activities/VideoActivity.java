/*
 * Plays the video passed in the videoURL extra full screen, with a pre-roll ad from the IMA SDK
 * shown first in the same player. onCreate starts two things side by side: an ad request, whose
 * loader and manager callbacks drive the ad lifecycle, and a background task that resolves one
 * HTTP redirect of the video URL into videoRedirectPath. Content starts through playVideo when the
 * ad SDK errors or asks for content to resume. If the redirect has not resolved by then, the
 * task's completion retries playVideo. The ad and content flags are shared by the ad events, the
 * pause and resume handlers and that retry check.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.controls.dfp.HTV_Revenue_Player;
import com.elnefen.android.alarm.controls.dfp.TrackingVideoView;
import com.elnefen.android.alarm.core.AppMgr;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class VideoActivity extends Activity implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.CompleteCallback
{
	protected FrameLayout videoHolder;
	protected HTV_Revenue_Player videoPlayer;	
	protected AdsManager adsManager;
	protected AdDisplayContainer container;
	protected ImaSdkFactory sdkFactory;
	protected ImaSdkSettings sdkSettings;
	protected AdsLoader adsLoader;
	/**
	 * isAdStarted is true from STARTED until COMPLETED or ALL_ADS_COMPLETED. isAdPlaying also
	 * drops on PAUSED and comes back on RESUMED.
	 */
	protected boolean isAdStarted;
	protected boolean isAdPlaying;
	/**
	 * contentStarted is set only once playVideo actually hands a URL to the player. triedToPlay
	 * records any attempt, even one made before the redirect resolved, so the redirect task knows
	 * to retry.
	 */
	protected boolean contentStarted = false;
	protected boolean triedToPlay = false;
	private String videoPath;
	/**
	 * Starts empty and is filled by GetRedirectUrlTask on a background thread. While it is empty,
	 * playVideo only sets triedToPlay.
	 */
	private String videoRedirectPath = "";
	ProgressBar pb;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		
		// Without app initialization, the splash screen is launched in a new task and this
		// activity closes.
		if (!AppMgr.instance().hasbeenInitialized())
		{
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(HTVApplication.appContext(), SplashActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
			finish();
		}
		else
		{
			// The window feature must be requested before setContentView, which runs later in the
			// try block.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			try 
			{
				// fetch my extras
				videoPath = getIntent().getExtras().getString("videoURL");
				// A missing extras bundle also throws, on the line above. Every failure in this
				// block shows the toast below and closes the activity.
				if (videoPath == null || videoPath.equals(""))
					throw new Exception();

				Log.i("alarm", "video path = " + videoPath);
		        setContentView(R.layout.video_activity);
			
		        videoHolder = (FrameLayout)findViewById(R.id.videoHolder);
		        pb = (ProgressBar)findViewById(R.id.fullScreenVideoSpinner);

		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		        
		        if (videoPlayer == null)
		        {
		        	videoPlayer = new HTV_Revenue_Player(this);
		        	videoPlayer.setCompletionCallback(this);
		        }
		        videoHolder.addView(videoPlayer);
		        
		        sdkFactory = ImaSdkFactory.getInstance();
				
				// The loader must exist before requestAd calls requestAds on it. The redirect task
				// runs at the same time, so either the ad flow or the task's completion may be the
				// first point where playback can begin.
				createAdsLoader();
				requestAd();
				
				new GetRedirectUrlTask().execute();
			}
			catch (Exception e)
			{
				Log.e("VideoActivity onCreate", "error: " + e.getMessage());
				Toast noPlay = Toast.makeText(this, "Sorry. This content cannot currently be shown", Toast.LENGTH_SHORT);
				noPlay.show();
				finish();
			}
		}
	}
	
	protected void createAdsLoader() 
	{
		adsLoader = sdkFactory.createAdsLoader(this, getImaSdkSettings());
		adsLoader.addAdErrorListener(this);
		adsLoader.addAdsLoadedListener(this);
	}
	
	protected ImaSdkSettings getImaSdkSettings() 
	{
		// Created lazily and reused, so later calls return the same settings object.
		if (sdkSettings == null) 
		{
			sdkSettings = sdkFactory.createImaSdkSettings();
		}
		return sdkSettings;
	}
	
	protected void playVideo()
	{
		Log.i("alarm", "Playing video path = " + videoRedirectPath);
		triedToPlay = true;
		// If the redirect has not resolved yet, nothing plays here, and
		// GetRedirectUrlTask.onPostExecute later sees triedToPlay and calls this again.
		if (false == videoRedirectPath.equals(""))
		{
			pb.setVisibility(View.VISIBLE);
			videoPlayer.playContent(videoRedirectPath);
			contentStarted = true;
		}			
	}
	
	protected void pauseResumeAd() {
        Log.i("elnefen revenue", "pauseResumeAd");
        // Before STARTED nothing is toggled. After that, the choice rests on isAdPlaying, which
        // changes only on ad events, not on the pause and resume calls made here.
        if (isAdStarted) {
          if (isAdPlaying) {
            Log.i("elnefen revenue", "Pausing video");
            videoPlayer.pauseAd();
          } else {
            Log.i("elnefen revenue", "Resuming video");
            videoPlayer.resumeAd();
          }
        }
      }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
        Log.w("elnefen revenue", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
		
	protected AdsRequest buildAdsRequest() 
	{
		// Create ads display container
		container = sdkFactory.createAdDisplayContainer();
		// Registering the player as the ad player makes the ad and the content share one view.
		container.setPlayer(videoPlayer);
		container.setAdContainer(videoPlayer.getUiContainer()); // ads render in the player's UI container
		Log.i("elnefen revenue", "Requesting ads");
		AdsRequest request = sdkFactory.createAdsRequest();
		String tagUrl = AppMgr.instance().getAppDescription().getDfpPrerollUrl();
		Log.i("elnefen revenue", "tag = " + tagUrl);
		request.setAdTagUrl(tagUrl);
		request.setAdDisplayContainer(container);
		return request;
	}	
	
	protected void requestAd()
	{
		adsLoader.requestAds(buildAdsRequest());
	}
	
	// IMA SDK listeners
	@Override
    public void onAdError(AdErrorEvent event) 
	{
		Log.i("elnefen revenue", "ad error = " + event.getError().getMessage());
		// A failed ad request or ad goes straight to the content instead of leaving the screen
		// idle.
		playVideo();
	}
	
	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent event) 
	{
		Log.i("elnefen revenue", "Ads loaded");
	    adsManager = event.getAdsManager();
	    adsManager.addAdErrorListener(this);
	    adsManager.addAdEventListener(this);
	    Log.i("elnefen revenue", "Calling init");
	    // init leads to a LOADED event, which onAdEvent answers by calling start.
	    adsManager.init();
	}
	
	@Override
	public void onComplete() 
	{
		Log.i("elnefen revenue", "onComplete");
		try
		{
			// The same callback fires when an ad finishes in the shared player. Only the end of
			// content reports contentComplete to the loader and closes the screen.
			if (videoPlayer.isContentPlaying())
			{
				Log.i("elnefen revenue", "adsLoader onComplete");
				adsLoader.contentComplete();
				finish();
			}
			else
				Log.i("elnefen revenue", "other onComplete");
		}
		catch (Exception e)
		{
			Log.e("elnefen revenue", "error: " + e.getMessage());
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onAdEvent(AdEvent event) 
	{
		Log.i("elnefen revenue", "Event:" + event.getType());
		switch (event.getType()) 
		{
		case LOADED:
			Log.i("elnefen revenue", "Calling start");
			adsManager.start();
			break;
		case CONTENT_PAUSE_REQUESTED:
			// Before content has begun there is nothing to pause.
			if (contentStarted)
				videoPlayer.pauseContent();
			break;
		case CONTENT_RESUME_REQUESTED:
			// The first resume request, after the pre-roll, starts content through playVideo;
			// later ones resume it.
			if (contentStarted)
				videoPlayer.resumeContent();
			else
				playVideo();
			break;
		case STARTED:
			// The spinner is hidden once an ad begins. playVideo shows it again until onPrepared
			// hides it.
			pb.setVisibility(View.GONE);
			isAdStarted = true;
			isAdPlaying = true;
			break;
		case COMPLETED:
			isAdStarted = false;
			isAdPlaying = false;
			break;
		case ALL_ADS_COMPLETED:
			isAdStarted = false;
			isAdPlaying = false;
			// Once no ads remain, the manager is released here.
			adsManager.destroy();
			break;
		case PAUSED:
			isAdPlaying = false;
			break;
		case RESUMED:
			isAdPlaying = true;
			break;
		}		
	}
		
	@Override
	public void onPrepared() 
	{
		Log.i("elnefen revenue", "---- onPrepared ----");
		pb.setVisibility(View.GONE);
	}	
	
	@Override
	public void onError()
	{
		// There was a problem playing the video.
		Log.e("VideoActivity onCreate", "error");
		Toast noPlay = Toast.makeText(this, "Sorry. This content cannot currently be shown", Toast.LENGTH_SHORT);
		noPlay.show();
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (videoPlayer != null)
		{
			// The position saved here is restored in onResume.
			videoPlayer.savePosition();
			// Only a playing ad is paused; toggling a paused one would resume it in the background.
			if (isAdPlaying)
				pauseResumeAd();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (videoPlayer != null)
		{
			videoPlayer.restorePosition();
			// Once the PAUSED event has cleared isAdPlaying, this toggle resumes the ad paused in
			// onPause.
			pauseResumeAd();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Leaving while an ad is loaded or playing releases the ads manager and its listeners.
		if (adsManager != null)
			adsManager.destroy();
	}

	// this gets the redirect
	public class GetRedirectUrlTask extends AsyncTask<Void, Void, Void> 
	{
	    @Override
	    public void onPreExecute() {
	        
	    }
	    
	    @Override
	    public Void doInBackground(Void... param) 
	    {
	    	try
	    	{
	    		// Get the scheme and authority from the URL
	    		Uri videoRequest = Uri.parse(videoPath);
	    		// Scheme and authority are kept to rebuild a Location header that holds only a
	    		// path.
	    		String scheme = videoRequest.getScheme();
	    		String authority = videoRequest.getAuthority();

	    		HttpURLConnection con = (HttpURLConnection) new URL(videoPath).openConnection();
	    		// Redirects are not followed automatically, so the Location header of the first
	    		// response can be read below.
	    		con.setInstanceFollowRedirects(false);
	    		con.connect();
	    		int responseCode = con.getResponseCode();
	    		
	    		Log.i("alarm", "GetRedirectUrlTask response code = " + responseCode);

	    		// see if we got a redirect
	    		if (responseCode <= 299 || responseCode >= 400)
	    		{
	    			videoRedirectPath = videoPath.replace("&amp;", "&");
	    		}
	    		else
	    		{
	    			String Location = con.getHeaderField("Location");
	    			Log.i("alarm", "GetRedirectUrlTask Location = " + Location);
	    			if (Location != null && Location.equals("") == false)
	    			{
	    				// Lowercasing makes the check match both http and https in any case.
	    				if (Location.toLowerCase(Locale.US).startsWith("http"))  //Full URL
	    				{
	    					videoRedirectPath = Location;
    						videoRedirectPath = videoRedirectPath.replace("&amp;", "&");
	    				}
	    				else
	    				{
	    					// A Location such as /files/a.mp4 keeps the request's scheme and host
	    					// and replaces its whole path and query.
	    					videoRedirectPath = scheme + "://" + authority + Location;  // Local Path of existing URL
    						videoRedirectPath = videoRedirectPath.replace("&amp;", "&");
	    				}
	    			}
	    		}
	    		con.disconnect();
	    	}
	    	catch (Exception e)
	    	{
	    		// A failed lookup falls back to the original URL, like an error status above, so
	    		// playback is still attempted and a failure to play shows its message.
	    		Log.e("alarm", "GetRedirectUrlTask error: " + e.getMessage());
	    		videoRedirectPath = videoPath.replace("&amp;", "&");
	    	}
	    	
	    	return null;
	    }

	    @Override
	    public void onPostExecute(Void param)
	    {
	    	Log.i("alarm", "onPostExecute");
	    	// Runs on the main thread. It retries only when a play attempt already happened and
	    	// neither an ad nor content is running, that is, when the ad flow handed over to
	    	// content before the redirect resolved.
	    	if (isAdPlaying == false && isAdStarted == false && contentStarted == false && triedToPlay)
	    	{
	    		Log.i("alarm", "onPostExecute try to play video");
	    		// we're done with the ad and we tried to play the video but we got some weirdness so try again
	    		playVideo();
	    	}
	    }
	}
}
