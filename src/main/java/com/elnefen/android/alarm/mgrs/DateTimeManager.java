package com.elnefen.android.alarm.mgrs;

public class DateTimeManager
{
	/*** TIME ***/
	
	public static String getTwelveHourTime (int hour, int minutes)
	{
		String m="AM";
		if (hour >= 12)
		{
			m = "PM";
			hour %= 12;
		}
		if (hour == 0)
		{
			hour = 12;			
		}
		return hour + ":" + pad(minutes) + " " + m;
	}

	protected static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
}
