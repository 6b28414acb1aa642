/*
 * Builds banner ads into a supplied layout and loads them with keyword, advertising ID and
 * location extras. Each created ad view is recorded in a shared list under a parent string, so
 * pause, resume and destroy can be applied per activity. Location comes from a Play Services
 * LocationClient: the constructor connects it, onConnected takes the last known fix and subscribes
 * to updates, onLocationChanged keeps currentLocation current, and refreshAd reads it,
 * reconnecting when no fix exists. The advertising ID and its limit-tracking flag are fetched by a
 * background AsyncTask, guarded by gettingAdID. destroy stops location updates and disconnects the
 * client.
 */
package com.elnefen.android.alarm.mgrs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_PublisherAdView;
import com.elnefen.android.alarm.core.LoggingAdListener;
import com.elnefen.android.alarm.core.MyLocation;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class AlarmAdManager implements  GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	//// Constants
	private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * 30 * 60 = 1,800 s, which becomes 1,800,000 ms in UPDATE_INTERVAL.
     */
    private static final int UPDATE_INTERVAL_IN_SECONDS = 30 * 60; // 30 minutes
    /**
     * 20 * 60 = 1,200 s, which becomes 1,200,000 ms in FASTEST_INTERVAL.
     */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 20 * 60; // 20 minutes

	// Update frequency in milliseconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
    ///////// Members
    Location currentLocation = null;
    // Define an object that holds accuracy and frequency parameters
    LocationRequest mLocationRequest;
    /**
     * Stays null unless Play Services reports SUCCESS; refreshAd and onConnectionFailed can create
     * it later.
     */
    LocationClient mLocationClient = null;
    /**
     * Written on the AsyncTask background thread and read in refreshAd, hence volatile; an empty
     * string means no ID has been obtained yet.
     */
    public volatile String id = "";
    /**
     * True from onPreExecute until onPostExecute; the constructor and refreshAd check it before
     * starting another lookup.
     */
    public boolean gettingAdID = false;
    String adURL;
    /**
     * When true, refreshAd leaves the AdID extra out of the request.
     */
    public boolean isLAT;
    // Global adview list keeps track of attached parent
    // so we can manage ads on a per activity basis
    private static ArrayList<HB_PublisherAdView> adViews;
    /**
     * Supplies the locationServicesAvailable check that picks a branch in refreshAd.
     */
    private MyLocation myLocation;
    
    /**
     * Starts location updates and the advertising id lookup when an app context exists.
     */
    public AlarmAdManager() {
    	// Without an application context all setup is skipped and the fields keep their defaults.
    	if (HTVApplication.appContext() != null) {
    	   // The list is static, and each construction replaces it with an empty one.
    	   adViews = new ArrayList<HB_PublisherAdView>();
           myLocation = new MyLocation();
           
           // Without Play Services no client is built here, and refreshAd sends zero coordinates
           // until one exists.
           int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HTVApplication.appContext());
           if( resp == ConnectionResult.SUCCESS ) {
        	   // Create the LocationRequest object
        	   mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
		       // onConnected reads mLocationRequest, which is assigned in the lines that follow.
		       mLocationClient.connect();
               mLocationRequest = LocationRequest.create();
               // Use low power
               mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
               mLocationRequest.setInterval(UPDATE_INTERVAL);
               mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
           } else {
        	   Log.w("elnefenAd","No google play services");
           }
           
           // Starts the first advertising ID lookup; a fresh instance always has the flag false.
           if(!gettingAdID) {
   			   new GetAdId().execute();
   		   }
    	}
    }
    
    /** 
    * stop location updates and disconnect the location client
	*/
    public void destroy() {
    	// Any exception, including one from a client that was never created, is logged and
    	// swallowed.
    	try {
    		Log.i("elnefenAd","location tear down");
		    // Updates are removed only from a connected client, but disconnect runs either way.
		    if (mLocationClient.isConnected()) {
		    	 mLocationClient.removeLocationUpdates(this);
		    }
	        mLocationClient.disconnect();
		    
    	} catch (Exception ex) {
    		 Log.e("elnefenAd","ad destroy: " + ex.getMessage());
    	}
    }
    
    /**
     * replaces the content of the layout with a newly requested ad
     * @param llAd
     * @param bottomClass
     * @param kw
     * @param parent
     */
    public void refreshAd(ViewGroup llAd, String bottomClass, String kw, String parent) { 
    	// The ad unit ID is this prefix followed by bottomClass; for example, prefix "P" and class
    	// "weather" give "Pweather".
    	String prefixID = AppMgr.instance().getAppDescription().getDfpAdUnitIdPrefix();
    	try {
			// Old ad views leave the layout here but stay in adViews until doAdDestroy runs for
			// their parent.
			llAd.removeAllViews();
			llAd.refreshDrawableState();
			// invalidate may only be called on the UI thread; postInvalidate queues the redraw
			// from any other thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// Run in UI thread
				llAd.invalidate();
			} else {
				// Run in worker thread
				llAd.postInvalidate();
			}	    	
    		String fullAdUnitID = prefixID + bottomClass;
    		// Either size, 320x50 or 300x50, may be served for this slot.
    		AdSize adSize[] = { new AdSize(320, 50), new AdSize(300, 50) };
			// Create an ad
    		
    		Log.i("elnefenAd", "Dfp Ad Unit Id: " + fullAdUnitID);
    		// The layout's context must be an Activity; otherwise the cast throws, the catch logs
    		// it and the emptied layout gets no ad.
    		PublisherAdView adView = new PublisherAdView((Activity) llAd.getContext());
    		// Set the class name so we can track ads on a per activity basis
    		HB_PublisherAdView hbAdView = new HB_PublisherAdView(parent, adView);
    		// Recorded before loading so the doAd* methods can find it by parent.
    		adViews.add(hbAdView);
    		Log.i("elnefenAd", "refreshAd adViews count = " + adViews.size());
    		adView.setAdSizes(adSize);
			adView.setAdUnitId(fullAdUnitID);
			adView.setHorizontalScrollBarEnabled(false);
    		adView.setVerticalScrollBarEnabled(false);
    		
    		// Returning true only for ACTION_MOVE consumes drags so the ad does not scroll, while
    		// taps still reach the ad.
    		adView.setOnTouchListener( new View.OnTouchListener() {  
			    @Override  
			    public boolean onTouch(View view, MotionEvent event) {
			    	Log.e("onTouch","event = " + event.getAction());
			        return event.getAction() == MotionEvent.ACTION_MOVE;  
			    }  
			});
	    		
    		//listen for ad clicks
    		adView.setAdListener(new LoggingAdListener());
			
    		// Add the AdView to the view hierarchy. The view will have no size
    		// until the ad is loaded.
    		llAd.addView(adView);
    		
    		// Collects the network extras: kw, the optional AdID, and latitude, longitude and
    		// accuracy as strings.
    		Bundle bundle = new Bundle();

	    	// check to see if id is ok to send
	    	bundle.putString("kw", kw);
	    	Log.i("elnefenAd", "putting kw = " + kw);
			// The ID is sent only when it is non-empty and tracking is not limited. With no ID, a
			// new lookup starts unless one is running, and this request goes out without the ID.
			if ((id != null) && (!id.equals(""))) {
	    		if (!isLAT) {
	        		bundle.putString("AdID", id);	
	            	Log.i("elnefenAd", "putting AdID = " + id);
	        	}
	    	} else {
	    		if (!gettingAdID) {
	    			Log.i("elnefenAd", "No AdId. Trying again.");
	    			new GetAdId().execute();
	    		}
	    	}
	    	Log.i("elnefenAd", "ad id = " + id);
	    	
	    	final PublisherAdRequest adRequest;
	    	
	    	// Three cases follow. Services off sends zeros. A known fix sends real values plus
	    	// setLocation. Services on but no fix sends zeros and tries to get a fix for the next
	    	// call.
	    	if (!myLocation.locationServicesAvailable()) { // check gps, wifi, etc.
    			Log.i("elnefenAd", "Add location with lat = 0 and long = 0");
    			bundle.putString("latitude", "0");
    	    	bundle.putString("longitude", "0");
    	    	bundle.putString("accuracy", "0");
    	    	AdMobExtras extras = new AdMobExtras(bundle);
    			adRequest =  new PublisherAdRequest.Builder().addNetworkExtras(extras).build(); // pass nada location
    		} else {
    			if (currentLocation != null) {
    				// A copy with an empty provider carries only latitude, longitude and accuracy
    				// into setLocation.
    				Location myLoc = new Location("");
    				myLoc.setLatitude(currentLocation.getLatitude());
    				myLoc.setLongitude(currentLocation.getLongitude());
    				myLoc.setAccuracy(currentLocation.getAccuracy());
        			
    				Log.i("elnefenAd", "Got location with lat = " + currentLocation.getLatitude() + " and long = " + currentLocation.getLongitude());
        			bundle.putString("latitude", Double.toString(currentLocation.getLatitude())); 
        			Log.i("elnefenAd", "putting latitude = " + Double.toString(currentLocation.getLatitude())); 
        			bundle.putString("longitude", Double.toString(currentLocation.getLongitude())); 
        			Log.i("elnefenAd", "putting longitude = " + Double.toString(currentLocation.getLongitude())); 
        			// Accuracy is a float, so 25 metres is sent as "25.0".
        			bundle.putString("accuracy", Float.toString(currentLocation.getAccuracy())); 
        			Log.i("elnefenAd", "putting accuracy = " + Double.toString(currentLocation.getAccuracy())); 
        			AdMobExtras extras = new AdMobExtras(bundle);
        			adRequest =  new PublisherAdRequest.Builder().addNetworkExtras(extras).setLocation(myLoc).build(); // pass location
    			} else {
    				bundle.putString("latitude", "0"); 
        			bundle.putString("longitude", "0"); 
        			bundle.putString("accuracy", "0"); 
        			AdMobExtras extras = new AdMobExtras(bundle);
        			adRequest =  new PublisherAdRequest.Builder().addNetworkExtras(extras).build(); // pass nada location
        			Log.w("elnefenAd","No location yet... request again");
    				//if location data if not available check to see if we can reconnect
    				if (mLocationClient != null) {
    					// A fix read here only helps later refreshes, because this request has
    					// already been built.
    					if (mLocationClient.isConnected()) {
    						currentLocation = mLocationClient.getLastLocation();
    					} else {
    						// Skips connect while a connection attempt is already in progress.
    						if(!mLocationClient.isConnecting()) {
    							mLocationClient.connect();
    						}
    					}
    				} else {
    					// Retries creating the client, with balanced power priority instead of the
    					// constructor's low power.
    					int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HTVApplication.appContext());
    			        if( resp == ConnectionResult.SUCCESS ) {
    			     	   // Create the LocationRequest object
    			     	   mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
    			            mLocationClient.connect();
    			            mLocationRequest = LocationRequest.create();
    			            // Use balanced power accuracy
    			            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    			            mLocationRequest.setInterval(UPDATE_INTERVAL);
    			            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    			        } else {
    			     	   Log.w("elnefenAd","No google play services");
    			        }
    				}
    			}
    		}
	    	// A failure anywhere above lands in the catch, is logged, and leaves the layout
	    	// without an ad.
	    	adView.loadAd(adRequest);

 
    	} catch (Exception ex) {Log.e("elnefenAd", "error refreshing ad: " + ex.getMessage());}
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	Log.i("elnefenAd", "onConnectionFailed");
		// On a resolvable failure a fresh client replaces mLocationClient and connects; no
		// resolution activity is started.
		if (connectionResult.hasResolution()) {
    		Log.i("elnefenAd", "onConnectionFailed hasResolution");
            try {
            	mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
		        mLocationClient.connect();
            } catch (Exception e) {
				e.printStackTrace();
			}
        } else {
        	Log.i("elnefenAd", "onConnectionFailed no Resolution");
        }
    }
	
    @Override
	public void onConnected(Bundle bundle) {
    	try {
			Log.i("elnefenAd", "onConnected");
	        // Seeds currentLocation with the last known fix, which may be null, then subscribes
	        // with the request built alongside the client.
	        currentLocation = mLocationClient.getLastLocation();
	        mLocationClient.requestLocationUpdates(mLocationRequest, this);  	
    	} catch (Exception ex) { Log.e("elnefenAd", "onConnected error");}   
	} 
	
	@Override
	public void onDisconnected() {
		Log.d("elnefenAd", "onDisconnected");
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("elnefenAd", "onLocationChanged");
		// Each update replaces the fix that the next refreshAd reads.
		currentLocation = location;
	}

	
	@SuppressLint("ClickableViewAccessibility")
	private void disableScrollingOfChildren(View v) {
	    if (v instanceof WebView) {
	        WebView wv = (WebView) v;

	        wv.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return event.getAction() == MotionEvent.ACTION_MOVE;
	            }
	        });
	    } else if (v instanceof ViewGroup) {
	    	ViewGroup vg = (ViewGroup)v;
	        for (int i = 0; i < vg.getChildCount(); ++i) {
	            View child = vg.getChildAt(i);
	            disableScrollingOfChildren(child);
	        }

	    }
	}
	
    /**
     * call to resume all ads attached to parent
     */
	public void doAdResume(String parent) {
 	    //fish for current ad view
		try {
	    	// Matching uses parent.equals, so a null parent throws, and the exception is logged.
	    	if(adViews != null) {
	    		for (HB_PublisherAdView hb: adViews) {
	    	    	if (hb != null) {
	    	        	if (parent.equals(hb.getParentActivity())) {
	    	        		if (hb.getAdView() != null) {
	    	        			hb.getAdView().resume();
	    	        		}
	    	        	}
	    	    	}	
	    		}
	    	}
		} catch (Exception ex){
			ex.printStackTrace();
			Log.e("elnefenAd", "error onActivityPause");
		}
	}
	
    /**
     * call to pause all ads attached to parent
     */
	public void doAdPause(String parent) {
		 //fish for current ad view
		try {
	    	// Same per-parent matching as doAdResume, but pauses each matching ad.
	    	if(adViews != null) {
	    		for (HB_PublisherAdView hb: adViews) {
	    	    	if (hb != null) {
	    	        	if (parent.equals(hb.getParentActivity())) {
	    	        		if (hb.getAdView() != null) {
	    	        			hb.getAdView().pause();
	    	        		}
	    	        	}	        	
	    	    	}	
	    		}
	    	}
		} catch (Exception ex){
			ex.printStackTrace();
			Log.e("elnefenAd", "error onActivityPause");
		}
	}
	
    /**
     * call to destroy all ads attached to parent
     */
	public void doAdDestroy(String parent) {
		Log.i("elnefenAd", "doAdDestroy");
		//fish for current ad view
		try {
	    	if(adViews != null) {
	    		// Destroys every ad recorded under this parent before the list is pruned.
	    		for (HB_PublisherAdView hb: adViews) {	    
	    			if (hb != null) {
	        			Log.i("elnefenAd", "parent = " + parent);
	        			Log.i("elnefenAd", "hbAd.getParentActivity() = " + hb.getParentActivity());
	    	        	if (parent.equals(hb.getParentActivity())) {
	    	        		if (hb.getAdView() != null) {
	    	        			Log.i("elnefenAd", "destroy ad");
	    	        			hb.getAdView().destroy();
	    	        		}
	    	        	}
	    			}
	        	}	
	    	} 	
	    	// Pruning happens after the loop, because removing entries during the for-each would
	    	// throw ConcurrentModificationException.
	    	resetAdViews(parent);
		} catch (Exception ex){
			ex.printStackTrace();
			Log.e("elnefenAd", "error onActivityPause");
		}
	}
	
    /**
     * remove all ads attached to parent
     */
	private void resetAdViews(String parent) {
		Log.i("elnefenAd", "parent = " + parent);
		// Keeps only entries with a different parent; null entries are dropped as well.
		ArrayList <HB_PublisherAdView>temp = new ArrayList <HB_PublisherAdView>();
		
    	if(adViews != null) {
	    	for (HB_PublisherAdView hb: adViews) {
	        	if (hb != null) {
	        		if (!parent.equals(hb.getParentActivity())) {
	        			Log.i("elnefenAd", "adding = " + hb.getParentActivity());
	        			temp.add(hb);
	        		}        		
	        	}	        	
	    	}
    	}
    	// Replaces the shared static list, so later lookups no longer see the destroyed ads.
    	adViews = temp;
    	Log.i("elnefenAd", "resetAdViews count = " + adViews.size());
	}
	
	  /***
	    * Inner class to get ad info
	    */
	   private class GetAdId extends AsyncTask<Void, Void, Void> {
	       @Override
	       public void onPreExecute() {
	    	   // Runs on the calling thread before the background work, so the flag is already
	    	   // true when execute returns.
	    	   gettingAdID = true;
	       }

	       @Override
	       public Void doInBackground(Void... params) {
	    	   // getAdvertisingIdInfo blocks, hence the background thread; on failure id and isLAT
	    	   // keep their previous values.
	    	   try {
	    		   Log.i("elnefenAd", "get adInfo");
	    		   // Get adInfo
	    		   AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HTVApplication.appContext());
	    		   // When limit ad tracking is on, the id is kept but refreshAd does not send it. The
	    		   // flag is stored first, so refreshAd never sees the id without it.
	    		   isLAT = adInfo.isLimitAdTrackingEnabled();
	    		   // Set id
	    		   id = adInfo.getId(); 
	    		   Log.i("elnefenAd", "ad ID = " + id);
	    		} catch (Exception ex) {
	    		   Log.e("elnefenAd", "getIdThread error " + ex.getMessage());
	    		   ex.printStackTrace();
	    	}
	    	return (null);
	       }

	       @Override
	       public void onPostExecute(Void unused) {
	    	   // Cleared after success or failure, so a later refreshAd can retry the lookup.
	    	   gettingAdID = false;
	       }

	}
}
