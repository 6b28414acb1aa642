/*
 * Exposes a preferred-location lookup that returns null on every call.
 */
package com.elnefen.android.alarm.core;

public class HB_StationApp_Preferences 
{

	public HB_StationApp_Preferences() 
	{
	}
	
	public HB_Location getPreferredLocation()
	{
		return null;
	}

}
