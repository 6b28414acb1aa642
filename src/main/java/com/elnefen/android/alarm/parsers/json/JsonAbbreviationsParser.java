/*
 * Loads a JSON object of weather abbreviations and stores each key/value pair through AlarmAppMgr,
 * marking AppMgr as initialized when parsing succeeds. parse picks a source in order: the URL from
 * the string resource, then the cached copy, then the raw resource passed in. It reads that source
 * fully into a byte array and hands it to doParse. If parsing fails, it reads again from the cache
 * or the raw resource and parses once more. doParse writes each buffer that parsed back to the
 * cache, so a later run without a download reads the last copy that parsed.
 */
package com.elnefen.android.alarm.parsers.json;

import android.util.Log;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonAbbreviationsParser
{

	
    private boolean doParse(byte[] buffer) 
    {
       try
       {
    	    ObjectMapper om = new ObjectMapper();
    	    
    		// The whole document must be one JSON object; an array or invalid JSON throws, and
    		// doParse returns false.
    		Map<String, Object> myMap = om.readValue(buffer, Map.class);
    		
		
    		for (Map.Entry<String, Object> entry : myMap.entrySet()) 
    		{
    			// Each value is cast to String, so a number or nested object throws
    			// ClassCastException; pairs stored before that entry stay in AlarmAppMgr.
    			AlarmAppMgr.instance().putWeatherAbbreviation(entry.getKey(), (String) entry.getValue());
    		}
    	
      }
      catch(Exception ex)
      {
    	  Log.e("doParse", "error parsing: " + ex.getMessage());
    	  
    	  return false;
      }
	    
	  try
      {
    	  
    	  // Only reached after a full parse, so the cache only ever receives a buffer that parsed;
    	  // a failed save is ignored and the result is still true.
    	  Global_Static_Methods.saveToCache(buffer, null, AppMgr.instance().getAppDescription().getJsonWeatherAbbreviationsFilename(),
    				HTVApplication.appContext());
      }
      catch(Exception ex1)
      {
      }//dont do anything
    
      
       return true;
    
    }
    
    
	public void parse(int a_defaultResourceID)
	{
		InputStream stream = null;
		BufferedInputStream bis = null;
		byte[] buffer = null;
		
		try
	    {
	    	
	    	
	    	
	        try
	        {
	        	
	    		//first try the server, then our files
	    		stream = Global_Static_Methods.getInputStream(HTVApplication.appResources().getString(R.string.weather_abbreviations_file_url));
	           
	    		// we couldn't download from web 
	    		
	    		
	            
	    		if(stream == null)
	    		{
	    			// let's look in the cache first
	    			
	    			if (Global_Static_Methods.isInCache(null, AppMgr.instance().getAppDescription().getJsonWeatherAbbreviationsFilename(), HTVApplication.appContext())){
		    				
		    				buffer = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonWeatherAbbreviationsFilename(), HTVApplication.appContext());
		    				stream = new ByteArrayInputStream(buffer);
		    		}
		    		
	    			// Still null means the cache held no copy, so the bundled resource is the last
	    			// source.
	    			if(stream == null)
	       	    		stream = HTVApplication.appResources().openRawResource(a_defaultResourceID);
	       	    		
	       	    	
	    		}
	    		
	       	    
	           bis  = new BufferedInputStream(stream);
	           
	           
		    	// 500 is only the starting capacity; the buffer grows as bytes are appended.
		    	ByteArrayBuffer baf = new ByteArrayBuffer(500);
		    	int current = 0;
		    	while (( current = bis.read()) != -1)
		    		baf.append((byte) current);
		    	
		    	buffer = baf.toByteArray();

		    	
		       // Success marks the app initialized; on failure the first buffer is dropped and the
		       // cache, then the resource, is tried once more.
		       if(doParse(buffer))
	        	AppMgr.instance().setHasbeenInitialized(true);
		       else
		       {
		    	   //fall back to the cached copy, then to the bundled resource
		    	   
		    	   // The first pair is closed here, as the finally block closes only the second.
		    	   bis.close();
		    	   // Cleared so the null check below can tell whether the cache supplied a new
		    	   // stream.
		    	   stream = null;
		    	   
		    	   if (Global_Static_Methods.isInCache(null, AppMgr.instance().getAppDescription().getJsonWeatherAbbreviationsFilename(), HTVApplication.appContext())){
	    				
	    				buffer = Global_Static_Methods.loadFromCache(null, AppMgr.instance().getAppDescription().getJsonWeatherAbbreviationsFilename(), HTVApplication.appContext());
	    				stream = new ByteArrayInputStream(buffer);
	    			}
	    			
	    			if(stream == null)
	       	    		stream = HTVApplication.appResources().openRawResource(a_defaultResourceID);
	    		
	    		    bis  = new BufferedInputStream(stream);
	    		    
	    		    
			    	ByteArrayBuffer baf2 = new ByteArrayBuffer(500);
			    	current = 0;
			    	while (( current = bis.read()) != -1)
			    		baf2.append((byte) current);
			    	
			    	buffer = baf2.toByteArray();
			    	
			    	
			       // This second result is final, since there is no third attempt.
			       if(doParse(buffer))
		        		AppMgr.instance().setHasbeenInitialized(true);
			       else
			    	   AppMgr.instance().setHasbeenInitialized(false);
		    	   
		       }
	        }
	        catch(Exception ex)
	        {
	    		Log.e("ParseJsonSound", "error" + ex.getMessage());
	    		
	    		// Any read or lookup failure in either attempt ends here and leaves the app
	    		// uninitialized.
	    		AppMgr.instance().setHasbeenInitialized(false);
	    		
	        }
	    	
	            
	    	
	    }
	    finally 
	    {	
	    	// Closes whichever pair is current at exit; after a fallback, that is the second pair.
	    	if(stream != null)
	    		try {stream.close();} catch (IOException e) {e.printStackTrace();}
	    	
	    	if(bis != null)
				try {bis.close();} catch (Exception e) {e.printStackTrace();}
		}
	}
}
