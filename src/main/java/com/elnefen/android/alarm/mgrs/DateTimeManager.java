/*
 * Formats a 24-hour time as a 12-hour string with AM or PM, leaving the hour unpadded.
 */
package com.elnefen.android.alarm.mgrs;

public class DateTimeManager
{
	/*** TIME ***/
	
	public static String getTwelveHourTime (int hour, int minutes)
	{
		String amPm="AM";
		if (hour >= 12)
		{
			amPm = "PM";
			// 15 becomes 3 PM here, and 12 becomes 0 here and then 12 PM below; 0 stays AM and
			// becomes 12.
			hour %= 12;
		}
		if (hour == 0)
		{
			hour = 12;			
		}
		return hour + ":" + pad(minutes) + " " + amPm;
	}

	protected static String pad(int number) {
        if (number >= 10)
            return String.valueOf(number);
        else
            return "0" + String.valueOf(number);
    }
}
