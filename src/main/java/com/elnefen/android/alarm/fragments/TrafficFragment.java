/*
 * Shows a traffic web page, whose URL comes from the fragment arguments, in a WebView with
 * JavaScript and geolocation turned on. Location requests from the page are granted without asking
 * the user. Touches on the view count as user activity. An inner WebViewClient shows a progress
 * dialog from page start until page finish. onAttach takes the host activity as the click
 * callback, which onResume uses to ask for a data refresh.
 */
package com.elnefen.android.alarm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

@SuppressLint("SetJavaScriptEnabled")
public class TrafficFragment extends Fragment {
		
	OnFragmentClickedListener mCallBack;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			mCallBack = (OnFragmentClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentClickedListener");
		}
		
	}
 
	@Override
	public void onResume(){
		super.onResume();
		mCallBack.onFragmentClicked("refreshData");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.traffic_fragment, container, false);

		// getArguments must hold a trafficURL entry; without arguments this call throws and no
		// view is returned.
		String url = getArguments().getString("trafficURL");

		WebView trafficWebView = (WebView) v.findViewById(R.id.trafficWebView);
		// The traffic page's request for the device location is answered, for this visit only.
		trafficWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
			}
		});
		trafficWebView.setWebViewClient(new InsideWebViewClient());	
		
		// enable javascript
		try {
			trafficWebView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			Log.e("setJavaScriptEnabled","error: "+e.getMessage());
		}

		trafficWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// enable geolocation and set its database path
		trafficWebView.getSettings().setGeolocationEnabled(true);
		// Stored location permissions live in a path under the app's files folder named after the
		// station call letters.
		trafficWebView.getSettings().setGeolocationDatabasePath(HTVApplication.appContext().getFilesDir().getPath() + "/" + AppMgr.instance().getAppDescription().getCallLetters());
		 
		trafficWebView.requestFocus(View.FOCUS_DOWN);
		trafficWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// set Last Action time for dark mode in app
				AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
				
				// Down and up events give the WebView focus if it lacks it, so text fields in the
				// page can take keyboard input; returning false lets the WebView still handle
				// every touch itself.
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
					
			}
							
				return false;
			}
		});		
		
		trafficWebView.loadUrl(url);
		
		// Logs one page view per view creation, not per page loaded inside the WebView.
		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Traffic","");   
		
		return v;
		
    }
	
     private class InsideWebViewClient extends WebViewClient {

    	 private ProgressDialog wv_pd;
    	 
    	 /**
    	  * isShowing stops a second dialog when onPageStarted fires again before the page
    	  * finishes, e.g. on a redirect.
    	  */
    	 boolean isShowing = false;
    	 
		// show a progress dialog while the page loads
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {							
			
			try {
				// only show new dialog if dialog isn't already showing
				if (!isShowing) {
					isShowing = true;
					wv_pd = new ProgressDialog(view.getContext());
					wv_pd.setMessage("Loading traffic...");
					wv_pd.show();
				}
			} catch (Exception e) {
				Log.e("InsideWebViewClient","onPageStarted error: " + e.getMessage());
			}
		}			
			
		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// Cleared before dismiss so the next page start can show a new dialog even if
				// dismiss throws; a finish with no earlier start leaves wv_pd null, and that
				// exception is only logged.
				isShowing = false;
				wv_pd.dismiss();			
			} catch (Exception e) {
				Log.e("InsideWebViewClient","onPageFinished error: " + e.getMessage());
			}		
        }
    }
}
