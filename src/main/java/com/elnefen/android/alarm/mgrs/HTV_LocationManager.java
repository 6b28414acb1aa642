/*
 * Keeps the most recent device location from the Google Play services location client. The
 * constructor connects the client when Play services is available. onConnected takes the last
 * known location and subscribes to balanced-power updates, and each onLocationChanged call
 * replaces the cached value. getCurrentLocation returns the cache when it is set. Otherwise it
 * queries or reconnects the client, and creates one if Play services was missing at construction.
 * The callbacks and the getter share currentLocation and mLocationClient.
 */
package com.elnefen.android.alarm.mgrs;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.elnefen.android.alarm.HTVApplication;

public class HTV_LocationManager implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Null until the first fix arrives. Once set, getCurrentLocation returns it without asking the
     * client, and only the callbacks replace it.
     */
    Location currentLocation = null;

    // Milliseconds per second
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1800;
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1200;
    // A fast frequency ceiling in milliseconds
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    // Parameters for location updates
    LocationRequest mLocationRequest;

    /**
     * Stays null when Play services was unavailable at construction; getCurrentLocation tries to
     * create it again.
     */
    LocationClient mLocationClient = null;

    public HTV_LocationManager() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HTVApplication.appContext());
        if (result == ConnectionResult.SUCCESS) {
            // connect the location client
            mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
            mLocationClient.connect();

            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create();
            // Use balanced power accuracy
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Set the update interval
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            // Set the fastest update interval
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        } else {
            Log.w("HTV_LocationManager", "No google play services");
        }
    }

    /**
     * Does not wait for a fix. When the cache is empty, it returns the client's last location only
     * if the client is already connected. Otherwise it starts a connection and returns null, and
     * the caller has to ask again later.
     */
    public Location getCurrentLocation() {
        if(currentLocation != null)
            return currentLocation;
        else
        {
            Log.w("HTV_LocationManager", "No location yet... request again");
            if(mLocationClient != null) {
                if (mLocationClient.isConnected()) {
                    // getLastLocation can itself return null when the device has no known location
                    // yet.
                    currentLocation = mLocationClient.getLastLocation();
                } else {
                    if (!mLocationClient.isConnecting())
                        mLocationClient.connect();
                }
            } else {
                // Repeats the constructor's setup, so Play services becoming available later is
                // picked up here.
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(HTVApplication.appContext());
                if (result == ConnectionResult.SUCCESS) {
                    // connect the location client
                    mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
                    mLocationClient.connect();

                    // Create the LocationRequest object
                    mLocationRequest = LocationRequest.create();
                    // Use balanced power accuracy
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    // Set the update interval
                    mLocationRequest.setInterval(UPDATE_INTERVAL);
                    // Set the fastest update interval
                    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

                } else {
                    Log.w("elnefenAd", "No google play services");
                }
            }
        }

        return currentLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("HTV_LocationManager", "onConnected");
        try
        {
            // If either call throws, the error is only printed: the cache stays as it was and no
            // updates are requested.
            currentLocation = mLocationClient.getLastLocation();
            // start receiving location changes
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        Log.i("HTV_LocationManager", "onLocationChanged");
        // Updates keep arriving until the client disconnects, because nothing here removes the
        // update request.
        currentLocation = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("HTV_LocationManager", "onConnectionFailed");
        // A fresh client, left unconnected: the resolution needs the user, so connecting again
        // at once fails the same way. The next getCurrentLocation call connects it.
        if (connectionResult.hasResolution()) {
            Log.i("HTV_LocationManager", "onConnectionFailed hasResolution");
            try
            {
                mLocationClient = new LocationClient(HTVApplication.appContext(), this, this);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            // Nothing more is done. The same client stays in place, and getCurrentLocation
            // reconnects it if the cache is empty and the client is not already connecting.
            Log.i("HTV_LocationManager", "onConnectionFailed no Resolution");
        }

    }

    /**
     * Empty, so the cached location and the client are kept. A reconnect happens only through
     * getCurrentLocation while the cache is empty.
     */
    @Override
    public void onDisconnected() {

    }
}
