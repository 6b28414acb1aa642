/*
 * Shows a bar of section buttons (clock, news, weather, an optional traffic button and settings)
 * and tells the hosting activity which one the user picks. onCreateView chooses one of two
 * layouts, depending on whether the app description has a "Traffic" section. It wires every button
 * to onClick and tints the bar with the station color. onClick, setButtons and resetButtons each
 * select one button, clear the others and record section choices in lastNavClicked, which onResume
 * replays. The host must implement OnNavigationClickedListener, because onAttach stores it for
 * onClick to call.
 */
package com.elnefen.android.alarm.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Section_Description;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

/**
 * Acts as its own click listener for every button, so onClick tells them apart by view id.
 */
public class NavigationBarFragment extends Fragment implements View.OnClickListener {

	/**
	 * Assigned in onAttach from the host activity and null before then, so onClick depends on
	 * attach having run.
	 */
	OnNavigationClickedListener mCallBack;
	
	/**
	 * Set once per onCreateView. When it is false the no-traffic layout is used and trafficButton
	 * is never assigned, so every access below is guarded by this flag. The one exception is the
	 * traffic branch of onClick, which can only fire when that button exists.
	 */
	boolean hasTraffic = false;
	/**
	 * Holds the resource id of the last section button selected. Settings is never stored here, so
	 * after news, then settings, then pause and resume, news is highlighted again.
	 */
	int lastNavClicked;
	
	Button clockButton;
	Button newsButton;
	Button weatherButton;
	Button trafficButton;
	Button settingsButton;
	
	RelativeLayout navBarButtonLayout;
	
	// Container Activity must implement this interface
    public interface OnNavigationClickedListener {
        /**
         * Receives one of "Clock_Data", "News_Data", "Weather_Data", "Traffic_Data" or
         * "Configure".
         */
        public void onNavigationClicked(String sectionName);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v;

		// Decided before inflating because only one of the two layouts contains the traffic
		// button.
		hasTraffic = stationDescriptionHasTraffic();
		if (hasTraffic) {
			v = inflater.inflate(R.layout.navigationbar_fragment, container, false);
			
			trafficButton = (Button) v.findViewById(R.id.navBarTrafficButton);
			trafficButton.setOnClickListener(this);
			trafficButton.setSelected(false);
		}
		else {
			v = inflater.inflate(R.layout.navigationbar_notraffic_fragment, container, false);
		}
		
		clockButton = (Button) v.findViewById(R.id.navBarClockButton);
		clockButton.setOnClickListener(this);
		
		newsButton = (Button) v.findViewById(R.id.navBarNewsButton);
		newsButton.setOnClickListener(this);
		
		weatherButton = (Button) v.findViewById(R.id.navBarWeatherButton);
		weatherButton.setOnClickListener(this);
		
		settingsButton = (Button) v.findViewById(R.id.navBarSettingsButton);
		settingsButton.setOnClickListener(this);
		
		// Clock is the default selection on every new view, replacing whatever lastNavClicked held
		// before.
		clockButton.setSelected(true);
		newsButton.setSelected(false);
		weatherButton.setSelected(false);
		settingsButton.setSelected(false);
		lastNavClicked = R.id.navBarClockButton;
		
		navBarButtonLayout = (RelativeLayout) v.findViewById(R.id.navBarButtonLayout);
		// The string goes through Color.parseColor, which throws IllegalArgumentException for text
		// it cannot parse, so it must take a form such as "#RRGGBB".
		String stationHexColor = AlarmAppMgr.instance().getStationTabButtonColor();
		navBarButtonLayout.setBackgroundColor(Color.parseColor(stationHexColor));
		
		return v;
	}
	
	/**
	 * Returns true when the app description has a section named "Traffic"; any non-null lookup
	 * result counts.
	 */
	private boolean stationDescriptionHasTraffic() {
		HB_Section_Description sectionDescription = 
				AppMgr.instance().getAppDescription().getSectionDescriptionByName("Traffic");
		if (sectionDescription != null)
			return true;
		else
			return false;
	}
	
	public void onResume() {
		super.onResume();
		// Reapplies the remembered selection to the buttons through setButtons.
		setButtons(lastNavClicked);
	}
	
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here, at attach time, rather than
            // on its first click.
            mCallBack = (OnNavigationClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }	
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
 
    /**
     * Each branch selects only the tapped button, clears the rest and then notifies the host with
     * that section's name. A view id that matches no branch is ignored.
     */
    public void onClick(View v) {
		if (v.getId() == R.id.navBarClockButton) {
			lastNavClicked = R.id.navBarClockButton;
			clockButton.setSelected(true);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
	
			mCallBack.onNavigationClicked("Clock_Data");
		}
		else if (v.getId() == R.id.navBarNewsButton) {
			lastNavClicked = R.id.navBarNewsButton;
			clockButton.setSelected(false);
			newsButton.setSelected(true);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
			
			mCallBack.onNavigationClicked("News_Data");
		}
		else if (v.getId() == R.id.navBarWeatherButton) {
			lastNavClicked = R.id.navBarWeatherButton;
			clockButton.setSelected(false);
			newsButton.setSelected(false);
			weatherButton.setSelected(true);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
			
			mCallBack.onNavigationClicked("Weather_Data");
		}
		else if (v.getId() == R.id.navBarTrafficButton) {
			lastNavClicked = R.id.navBarTrafficButton;
			clockButton.setSelected(false);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			trafficButton.setSelected(true);
			settingsButton.setSelected(false);
			
			mCallBack.onNavigationClicked("Traffic_Data");
		}
		else if (v.getId() == R.id.navBarSettingsButton) {
			// Unlike the section buttons, settings leaves lastNavClicked unchanged.
			clockButton.setSelected(false);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(true);
			
			mCallBack.onNavigationClicked("Configure");
		}
	}
 
    /**
     * Returns the bar to the state onCreateView leaves it in: clock selected and remembered. The
     * host is not notified.
     */
    public void resetButtons() {
	    	clockButton.setSelected(true);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			if (hasTraffic) {
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
	    	
			lastNavClicked = R.id.navBarClockButton;
    }
       
	/**
	 * Updates the highlight without notifying the host. The settings id, or any unknown id,
	 * matches no branch and leaves both the buttons and lastNavClicked unchanged.
	 */
	public void setButtons(int navBarButtonId) {
		if (navBarButtonId == R.id.navBarClockButton) {
			lastNavClicked = R.id.navBarClockButton;
			clockButton.setSelected(true);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
		}
		else if (navBarButtonId == R.id.navBarNewsButton) {
			lastNavClicked = R.id.navBarNewsButton;
			clockButton.setSelected(false);
			newsButton.setSelected(true);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
		}
		else if (navBarButtonId == R.id.navBarWeatherButton) {
			lastNavClicked = R.id.navBarWeatherButton;
			clockButton.setSelected(false);
			newsButton.setSelected(false);
			weatherButton.setSelected(true);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(false);
			}
			settingsButton.setSelected(false);
		}
		else if (navBarButtonId == R.id.navBarTrafficButton) {
			lastNavClicked = R.id.navBarTrafficButton;
			clockButton.setSelected(false);
			newsButton.setSelected(false);
			weatherButton.setSelected(false);
			if (hasTraffic) {		// traffic button may not be in layout
				trafficButton.setSelected(true);
			}
			settingsButton.setSelected(false);
		}
	}
	
}
