/*
 * Static pass-throughs to Global_Static_Methods for fetching URL bytes, writing and reading object
 * files, and converting streams to strings; each returns that method's result, and the write
 * passes on its IOException.
 */
package com.elnefen.android.alarm.feed;

import com.elnefen.android.alarm.global.Global_Static_Methods;

import java.io.IOException;
import java.io.InputStream;

public class HB_Feed_Helper 
{
	public static byte[] getBytesFromUrl(String url)
	{
		return Global_Static_Methods.getBytesFromUrl(url);
	}
	
	public static void writeObjectToFile(Object serObj, String filePath) throws IOException
	{
		Global_Static_Methods.writeObjectToFile(serObj, filePath);
	}

	public static Object readObjectFromFile(String filePath) 
	{
		return Global_Static_Methods.readObjectFromFile(filePath);
	}
	
	public static String convertStreamToString(InputStream is)
	{
		return Global_Static_Methods.convertStreamToString(is);
	}
}
