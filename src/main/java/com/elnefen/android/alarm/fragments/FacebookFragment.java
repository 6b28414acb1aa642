/*
 * Shows a web page whose URL the host passes in the "facebookURL" argument, plus a button that
 * sends "back" to the hosting activity. The page runs in a WebView with JavaScript, automatic
 * windows and geolocation enabled. InsideWebViewClient shows a loading dialog while a page loads,
 * and MyWebChromeClient asks the user before a page may get the location. Each touch on the page
 * records the current time through AppMgr's setLastActionforDarkMode.
 */
package com.elnefen.android.alarm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

@SuppressLint("SetJavaScriptEnabled") 
public class FacebookFragment extends Fragment implements View.OnClickListener {
	
	Button backToNews;
	/**
	 * Cast from the activity in onAttach; onResume and onClick use it without a null check.
	 */
	OnFragmentClickedListener mCallBack = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (OnFragmentClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume asks the activity, with "refreshData", to reload its data.
		mCallBack.onFragmentClicked("refreshData");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.facebook_fragment, container, false);
		
		// The arguments must carry a "facebookURL" entry before the view is created; if no
		// arguments were set, getArguments() returns null and this line fails.
		String url = this.getArguments().getString("facebookURL");
		
		backToNews = (Button) v.findViewById(R.id.facebookNewsButton);
		backToNews.setOnClickListener(this);
		WebView facebookWebView = (WebView) v
				.findViewById(R.id.facebookWebView);
		
		facebookWebView.setWebChromeClient(new MyWebChromeClient());
	    
		facebookWebView.setWebViewClient(new InsideWebViewClient());
		try {
			facebookWebView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			Log.e("setJavaScriptEnabled", "error: " + e.getMessage());
		}
		
		facebookWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		facebookWebView.getSettings().setGeolocationEnabled(true);
		// Geolocation data is kept at a path under the app's files directory, named after
		// getCallLetters().
		facebookWebView.getSettings().setGeolocationDatabasePath( HTVApplication.appContext().getFilesDir().getPath() + "/"+AppMgr.instance().getAppDescription().getCallLetters() );
		
		facebookWebView.requestFocus(View.FOCUS_DOWN);
		facebookWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch counts as user activity and is stamped with the current time.
				AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// On down and up the WebView takes focus so that fields in the page can
					// receive keyboard input. Returning false lets the WebView still handle the
					// touch as usual.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		facebookWebView.loadUrl(url);
		
		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Facebook","");
		return v;
	}

	private class InsideWebViewClient extends WebViewClient {
		private ProgressDialog wv_pd;	
		boolean isShowing = false;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// isShowing stops a second dialog when a new page starts, e.g. on a redirect,
				// before the previous load finished; onPageFinished clears it.
				if(!isShowing){
					isShowing = true;
					wv_pd = new ProgressDialog(view.getContext());
					wv_pd.setMessage("Loading...");
					wv_pd.show();
				}
			} catch (Exception e) {
				Log.e("InsideWebViewClient","onPageStarted error: " + e.getMessage());
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				isShowing = false;
				// If a finish arrives before any dialog was created, the resulting error is caught
				// and logged.
				wv_pd.dismiss();
			} catch (Exception e) {
				Log.e("InsideWebViewClient","onPageFinished error: " + e.getMessage());
			}
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		 public void onGeolocationPermissionsShowPrompt(final String origin,
		           final GeolocationPermissions.Callback callback) {
		       Activity activity = getActivity();
		       // Denies without asking when the fragment has no activity, since the dialog needs
		       // one.
		       if (activity == null) {
		           callback.invoke(origin, false, false);
		           return;
		       }
		       // Every choice, including cancel, answers the callback with retain set to false, so
		       // the decision is not remembered and a later request prompts again.
		       new AlertDialog.Builder(activity)
		           .setMessage(origin + " wants to use your location.")
		           .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		                   callback.invoke(origin, true, false);
		               }
		           })
		           .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		                   callback.invoke(origin, false, false);
		               }
		           })
		           .setOnCancelListener(new DialogInterface.OnCancelListener() {
		               public void onCancel(DialogInterface dialog) {
		                   callback.invoke(origin, false, false);
		               }
		           })
		           .show();
		 }
	}

	/**
	 * Only the news button is handled; it sends "back" to the activity.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.facebookNewsButton) {
			mCallBack.onFragmentClicked("back");
		}
	}
}
