/*
 * Static helpers for an alarm app: they summarise an HTV_Alarm's weekday flags as text, download
 * bytes, files and scaled bitmaps over HTTP, keep byte arrays in the app cache, store objects as
 * XStream XML, read dom4j nodes and turn feed date stamps into local times. getBytesFromUrl,
 * DownloadFromUrl and DownloadImage go through the private fetch, which buffers the whole response
 * body before returning it. getInputStream repeats those request steps but returns null instead of
 * throwing. The cache helpers share one path rule, cacheDir[/source]/imageFile, so a load or
 * existence check finds data only under the same source and name used to save it.
 */
package com.elnefen.android.alarm.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.dom4j.Element;

public class Global_Static_Methods 
{
	static WebView global_ad_wv = null;
	
	/**
	 * True only when none of the seven day flags is set; the leading true makes the chain a plain
	 * AND of the negated flags.
	 */
	public static boolean isNeverSet(HTV_Alarm alarm){
		boolean neverSet = true;
		neverSet = neverSet && !alarm.isMondaySet() && !alarm.isTuesdaySet() && !alarm.isWednesdaySet() && !alarm.isThursdaySet() && !alarm.isFridaySet() && !alarm.isSaturdaySet() && !alarm.isSundaySet();
		return neverSet;
	}	
	
	/**
	 * True only when all seven day flags are set.
	 */
	public static boolean isEveryDayAlarm(HTV_Alarm alarm){
		boolean eachDay = false;
		eachDay = alarm.isMondaySet() && alarm.isTuesdaySet() && alarm.isWednesdaySet() && alarm.isThursdaySet() && alarm.isFridaySet() && alarm.isSaturdaySet() && alarm.isSundaySet();
		return eachDay;
	}		
	
	/**
	 * Exactly Monday to Friday: all five weekday flags set and both weekend flags clear.
	 */
	public static boolean isWeekdayAlarm(HTV_Alarm alarm){
		boolean weekdays = false;
		weekdays =  !alarm.isSaturdaySet() && !alarm.isSundaySet() && alarm.isMondaySet() && alarm.isTuesdaySet() && alarm.isWednesdaySet() && alarm.isThursdaySet() && alarm.isFridaySet();
		return weekdays;
	}		
	
	/**
	 * Exactly Saturday and Sunday: both weekend flags set and all five weekday flags clear.
	 */
	public static boolean isWeekendAlarm(HTV_Alarm alarm){
		boolean weekends = false;
		weekends = !alarm.isMondaySet() && !alarm.isTuesdaySet() && !alarm.isWednesdaySet() && !alarm.isThursdaySet() && !alarm.isFridaySet() && alarm.isSaturdaySet() && alarm.isSundaySet();
		return weekends;
	}			
	
	
	/**
	 * The three named patterns are mutually exclusive, so their order does not matter. Any other
	 * mix is listed by day in Monday-first order, each abbreviation with a leading space. For
	 * example, Monday and Wednesday give " M W", and the leading space stays in the result.
	 */
	public static String getScheduleString(HTV_Alarm alarm){
		StringBuilder sb = new StringBuilder();
		
		if(isEveryDayAlarm(alarm)){
			sb.append("Every Day");
			return sb.toString();
		}
		else if (isWeekdayAlarm(alarm)){
			sb.append("Weekdays");
			return sb.toString();
		}
		else if (isWeekendAlarm(alarm)){
			sb.append("Weekends");
			return sb.toString();
		}
		else{
			if (alarm.isMondaySet())
				sb.append(" M");

			if (alarm.isTuesdaySet())
				sb.append(" Tu");

			if (alarm.isWednesdaySet())
				sb.append(" W");

			if (alarm.isThursdaySet())
				sb.append(" Th");

			if (alarm.isFridaySet())
				sb.append(" F");

			if (alarm.isSaturdaySet())
				sb.append(" Sa");

			if (alarm.isSundaySet())
				sb.append(" Su");
			
			// An empty builder means no flag was set, which the three named cases above never
			// match.
			if (sb.toString().length()==0){
				return "Never";
			}	
			else
				return sb.toString();
		}
	}
	
	/**
	 * Only snooze alarms can be invalid: one counts as stale once its last set time is at or
	 * before the current time, and a non-snooze alarm always returns false.
	 */
	public static boolean isAlarmInvalid(HTV_Alarm alarm){
		boolean invalid = false;
		if (alarm.isSnoozeAlarm() && alarm.getLastMillisSet()<=System.currentTimeMillis()){
			invalid = true;
		}
		return invalid;
	}	
	
    /**
     * Returns the whole response body, or null if fetch or the read throws. The failure is logged
     * instead of being passed up to the caller.
     */
    public static byte[] getBytesFromUrl(String url){
		InputStream fis = null;
		BufferedInputStream bis = null;
	       try {
	              long timer = System.currentTimeMillis();	    	   
	              Log.d("ImageManager", "download begining");
	              Log.d("ImageManager", "download url:" + url);
	
	              fis = fetch(url);
	              bis = new BufferedInputStream(fis);
	
	              /*
	               * Read bytes to the Buffer until there is nothing more to read(-1).
	               */
	              ByteArrayBuffer baf = new ByteArrayBuffer(500);
	              int current = 0;
	              // The read is one byte at a time, but the BufferedInputStream keeps this off the
	              // network. The stream from fetch is already held in memory anyway.
	              while ((current = bis.read()) != -1) {
	                 baf.append((byte) current);
	              }
	
	              // Elapsed time is integer-divided by 1000, so any download under a second logs
	              // as 0 sec.
	              Log.d("ImageManager", "download ready in"
	                            + ((System.currentTimeMillis() - timer) / 1000) + " sec");
	              return baf.toByteArray();
	
	      } catch (Exception e) {
	              Log.e("ImageManager", "Error: " + e.getMessage());
	      } finally {
	    	  if (fis != null) {
	    		    try {
						fis.close();//close the InputStream
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	  if (bis !=null){
	    		  try {
					bis.close();//close the InputStream
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	  }
	      }
	
	      return null;    	
    }

	
	// method to write/read an object to/from a file
	public static void writeObjectToFile(Object o, String fileName) throws IOException{
        // The path is the app's private files directory plus fileName. A FileWriter failure is
        // thrown to the caller before any XML is built.
        BufferedWriter out = new BufferedWriter(new FileWriter(HTVApplication.appContext().getFilesDir()+"/"+fileName));
        try {
            // XStream writes the object's fields as XML. readObjectFromFile with the same fileName
            // turns it back into an object of the stored class.
            String xml = AppMgr.instance().getXstream().toXML(o);
            out.write(xml);
        } finally {
            out.close();
        }
	}
	
	public static Object readObjectFromFile(String fileName){
	    // Uses the same directory rule as writeObjectToFile. The cast back to the expected type is
	    // left to the caller.
	    return AppMgr.instance().getXstream().fromXML(new File(HTVApplication.appContext().getFilesDir()+"/"+fileName));	
	}	
	
	
	public static String convertStreamToString(InputStream is) {
	    // The \A delimiter matches only at the start of input, so a single next() returns the
	    // whole stream as one token. An empty stream has no token and gives "".
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}	
	
	public static boolean isTablet(){
		// large or xlarge screen layouts count as tablets
		return ((HTVApplication.appResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	
	
	/**
	 * PATH and fileName are joined with no separator added, so PATH must end with one. Returns the
	 * written File, or null if any step fails.
	 */
	public static File DownloadFromUrl(String URL, String PATH, String fileName) {
		InputStream fis = null;
		File file = null;
	    try {
	        
	 
	       File dir = new File(PATH);
	       // The return value of mkdirs is ignored; if the directory is still missing, the
	       // FileOutputStream below throws and the method returns null.
	       dir.mkdirs();
	        
	        // Output stream to write file
	        file = new File(PATH+fileName);
	        long timer = System.currentTimeMillis();	    	   
            Log.d("ImageManager", "download begining");
            Log.d("ImageManager", "download url:" + URL);
            Log.d("ImageManager", "downloaded file name:" + fileName);
            
	    	fis = fetch(URL);
	        BufferedInputStream bis = new BufferedInputStream(fis);
	
	        /**
	         * Read bytes to the Buffer until there is nothing more to read(-1).
	         * */
	        ByteArrayBuffer baf = new ByteArrayBuffer(500);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	            baf.append((byte) current);
	        }
	
	        /* Write the bytes read to the file. */
	        FileOutputStream fos = new FileOutputStream(file);
	        // The whole body is held in memory first and written in a single call. Nothing is
	        // written to the file until the download has finished.
	        try {
	            fos.write(baf.toByteArray());
	        } finally {
	            fos.close();
	        }
	        Log.d("ImageManager", "download ready in"
                    + ((System.currentTimeMillis() - timer) / 1000) + " sec");
	
	} catch (Exception e) {
	        Log.d("ImageManager", "Error: " + e.getMessage());
	        file = null;
	}  finally{
		if (fis!=null) {
		    try {
		          fis.close();
		    } catch (Exception e) {
		          e.printStackTrace();
		    }
		}
	}	    
	
	return file;
	}
	
	
	/**
	 * Returns true when the string cannot be parsed as a URL, false when it can. Only the syntax
	 * is checked; no connection is made.
	 */
	public static boolean IsMalformedURLException(String url_arg){
		try
		{
		  new URL(url_arg);
		  return false;
		}
		catch(MalformedURLException e)
		{
		  return true;
		}		
	}
	
	/**
	 * If the path matches nothing, selectSingleNode returns null and the NPE is caught here. Any
	 * failure gives "" and prints to stderr, so callers cannot tell a missing node from empty
	 * text.
	 */
	public static String getTextFromNode(Element ele, String path)
	{
		String val = "";
		try
		{
			val = ele.selectSingleNode(path).getText();
		}
		catch(Exception e)
		{
			System.err.println("Was not able to parse "+path+" from element "+ele);
		}
		return val;
	}
	
	/**
	 * valueOf evaluates a second XPath expression with the node found by path as its context. As
	 * with getTextFromNode, any failure yields "".
	 */
	public static String getValueFromNode(Element ele, String path, String valueOf)
	{
		String val = "";
		try
		{
			val = ele.selectSingleNode(path).valueOf(valueOf);
		}
		catch(Exception e)
		{
			System.err.println("Was not able to parse "+path+" and retrieve value of "+valueOf+" from element "+ele);
		}
		return val;
	}	
	
	
	
	/**
	 * Returns null for images larger than 1000 pixels on either side, for undecodable bounds and
	 * after an IOException. OutOfMemoryError is logged and rethrown to the caller.
	 */
	public static Bitmap DownloadImage(String fileUrl, int IMAGE_MAX_SIZE) throws Exception
	{
		InputStream is = null;
		InputStream is2 = null;
	    Bitmap bmImg = null;
	    try {
        int scale = 1;
	        //Decode image size
	    	try{
	    		is=fetch(fileUrl);
	    		
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
	
		   		// With inJustDecodeBounds set, this reads only the dimensions into o and returns
		   		// no bitmap. The stream is used up, so the real decode below fetches the URL a
		   		// second time.
		   		BitmapFactory.decodeStream(is,null,o);
		   		is.close();
		   		
				if(o.outHeight > 1000 || o.outWidth > 1000)
					return null;
		   		
		   		// BitmapFactory reports -1 for width and height when it cannot decode the header.
		   		if (o.outHeight < 0 || o.outWidth < 0)
		   			return null;
		   		else{
				   //optimize the scale
				     if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				         // Picks the power-of-two sample size nearest to the shrink ratio. For
				         // example, IMAGE_MAX_SIZE 200 and an 800-pixel side give a ratio of 0.25,
				         // log(0.25)/log(0.5) = 2, and 2^2 = 4, so every fourth pixel is kept.
				         scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
				            (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				     }
		   		}		   		
	    	}
	        catch(OutOfMemoryError e)
	        {
	            Log.e("Global Static GetSize", "Out of memory: "+e.getMessage());
	            throw e;
	        }   			   		
	
	        //Decode with inSampleSize
	        try{
	        	is2=fetch(fileUrl);
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	
			 	// With scale left at 1, an image within IMAGE_MAX_SIZE is decoded at full size.
			 	options.inSampleSize = scale;
			 	options.inPurgeable = true;
			 	options.inInputShareable = true;
	
			 	bmImg = BitmapFactory.decodeStream(is2,null,options);
	        }
	        catch(OutOfMemoryError e)
	        {
	            Log.e("Global Static", "Out of memory: "+e.getMessage());
	            throw e;
	        }   	        
	
	} 
	    catch (IOException e) {
		        e.printStackTrace();
	
		    }
	    finally{
	    	if (is!= null){
	    		try{
	    			is.close();
	    		}
	    		catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	if (is2!= null){
	    		try{
	    			is2.close();
	    		}
	    		catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    
	    return bmImg;
	}	
	
		
	/**
	 * Throws on a malformed address, a network failure or an error status. Callers catch and log
	 * these errors.
	 */
	private static InputStream fetch(String address) throws MalformedURLException,IOException {
		// Both the URL and the URI are built from the trimmed address, so leading or trailing
		// spaces do not break the request.
		URL myURL = new URL(address.trim());
		String host = myURL.getHost();
		HttpGet httpRequest = new HttpGet( URI.create(address.trim()) );
		
	    HttpParams httpParams = new BasicHttpParams();
        // Allows 15 seconds to connect and 10 seconds of silence between reads before an exception
        // is thrown.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);		
        
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		
		// getPort returns -1 when the URL has no explicit port, and HttpHost then uses the default
		// port for the scheme.
		HttpHost httphost = new HttpHost(host, myURL.getPort(), myURL.getProtocol());
		HttpResponse response = httpclient.execute(httphost, httpRequest);
		// An error status comes with the server's error page, not the content asked for.
		if (response.getStatusLine().getStatusCode() >= 400)
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + address);
		
		HttpEntity entity = response.getEntity();
		// BufferedHttpEntity reads the full body into memory, so the returned stream can be read
		// after the request has completed.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		return bufHttpEntity.getContent();
	}
	
    /**
     * Expects stamps such as 20120315T083000-0500, whose offset is read by the ZZZ pattern.
     * Returns the instant as a medium date and short time in the device's default locale and time
     * zone.
     */
    @SuppressLint("SimpleDateFormat") public static String getFullDateString(String date_stamp){
    	Calendar localArticleTimeCalendar = null;
	    SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");
    	try{
    		if(date_stamp!=null && !date_stamp.equals("")){
    			
		        TimeZone centralArticleTimeZone;    			
    			String timezoneID;
    			// Only a stamp ending in -0500 selects the first zone ID; any other stamp,
    			// whatever its offset, selects the second.
    			if (date_stamp.endsWith("-0500")){
    		        timezoneID = "Etc/GMT-5";  				
    			}
    			else{
    		        timezoneID = "Etc/GMT-6";
    			}
		        centralArticleTimeZone = TimeZone.getTimeZone(timezoneID);
		        Calendar centralArticleTimeCalendar = new GregorianCalendar( centralArticleTimeZone );
		        centralArticleTimeCalendar.setTime(sdf.parse(date_stamp));		 

		        localArticleTimeCalendar = new GregorianCalendar ();
		        localArticleTimeCalendar.setTimeInMillis(centralArticleTimeCalendar.getTimeInMillis());
		        	 
    		}
    		else{// no date stamp: fall back to the current time minus four hours
    			localArticleTimeCalendar = Calendar.getInstance();
    			localArticleTimeCalendar.add(Calendar.HOUR, -4);
    		}
        } catch (Exception e) {
        	Log.e("GetFullDate","some error");
			e.printStackTrace();
			// An unparseable stamp takes the same fallback as a missing one, so a formatted time
			// is always returned and never an error.
			localArticleTimeCalendar = Calendar.getInstance();
			localArticleTimeCalendar.add(Calendar.HOUR, -4);
		}
        Log.d("GetFullDate", "article time = "+DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT).format(localArticleTimeCalendar.getTime()));
        
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT).format(localArticleTimeCalendar.getTime());
    }
    
    
    /**
     * Parses like getFullDateString but returns the Date itself. A null, empty or unparseable
     * stamp gives the current time minus four hours.
     */
    @SuppressLint("SimpleDateFormat") public static Date getStoryDate(String date_stamp){
    	Calendar localArticleTimeCalendar = null;
	    SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ");
    	try{

    		if(date_stamp!=null && !date_stamp.equals("")){
    			
		        TimeZone centralArticleTimeZone;    			
    			String timezoneID;
    			if (date_stamp.endsWith("-0500")){
    		        timezoneID = "Etc/GMT-5";  				
    			}
    			else{
    		        timezoneID = "Etc/GMT-6";
    			}
		        centralArticleTimeZone = TimeZone.getTimeZone(timezoneID);
		        Calendar centralArticleTimeCalendar = new GregorianCalendar( centralArticleTimeZone );
		        centralArticleTimeCalendar.setTime(sdf.parse(date_stamp));		 

		        localArticleTimeCalendar = new GregorianCalendar ();
		        localArticleTimeCalendar.setTimeInMillis(centralArticleTimeCalendar.getTimeInMillis());
		        	 
    		}
    		else{// no date stamp: fall back to the current time minus four hours
    			localArticleTimeCalendar = Calendar.getInstance();
    			localArticleTimeCalendar.add(Calendar.HOUR, -4);
    		}
        } catch (Exception e) {
        	Log.e("GetFullDate","some error");
			e.printStackTrace();
			localArticleTimeCalendar = Calendar.getInstance();
			localArticleTimeCalendar.add(Calendar.HOUR, -4);
		}
		return localArticleTimeCalendar.getTime();
    }    
    
    
    /**
     * Sends the same request as fetch, with the same timeouts and error-status check. Any
     * exception is printed and turned into a null return, so callers must check for null.
     */
    public static InputStream getInputStream(String url){
    	try{
			URL myURL = new URL(url.trim());
			String host = myURL.getHost();
			HttpGet httpRequest = new HttpGet( URI.create(url.trim()) );
			
		    HttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
	        HttpConnectionParams.setSoTimeout(httpParams, 10000);		
	        
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			
			HttpHost httphost = new HttpHost(host, myURL.getPort(), myURL.getProtocol());
			HttpResponse response = httpclient.execute(httphost, httpRequest);
			if (response.getStatusLine().getStatusCode() >= 400)
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
			
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			return bufHttpEntity.getContent();
		}
		catch (Exception es){
        	es.printStackTrace();
			return null;
		}
    	
    }

	/**
	 * Deletes everything under current but never current itself, and does nothing when current is
	 * not a directory. Names in filesToSkip are compared with each child's bare name at every
	 * depth.
	 */
	public static void DeleteRecursive(File current, List<String> filesToSkip){

	    if (current.isDirectory()){
	        for (File child : current.listFiles()){
	        	if (filesToSkip!=null){
	        		Log.i("globalstatic","current file = "+child.getName());
	        		if (!filesToSkip.contains(child.getName())){
	        			// A directory is deleted here before the recursive call below empties it.
	        			// File.delete fails on a non-empty directory, and the result is only
	        			// logged.
	        			boolean ret = child.delete();
	        			Log.i("globalstatic","delete "+child+": "+ret);
	        		}
	        		else{
	        			Log.i("globalstatic","skipping delete = "+child.getName());	        			
	        		}
	        	}
	        	else{
	        		boolean ret = child.delete();
	        		Log.i("globalstatic","delete "+child+": "+ret);
	        	}
	        	// The recursion also runs into children whose names were skipped, so files inside
	        	// a skipped directory can still be deleted unless their own names are listed.
	        	DeleteRecursive(child, filesToSkip);
	        }
	    }
	}	
	
	
	/**
	 * A null context falls back to the application context. A null source means the file is looked
	 * up directly in the cache root.
	 */
	public static boolean isInCache(String source, String imageFile, Context context){
		boolean doesExist = false;
		try{
		    String cacheDir;
	        //Find the dir to save cached images
	        if(context!=null){
	        	cacheDir=context.getCacheDir().getAbsolutePath();
	          }
	        else{
	        	cacheDir = HTVApplication.appContext().getCacheDir().getAbsolutePath();
	        }
	        
	        if (source!=null){
	        	cacheDir = cacheDir+"/"+source;
	        }
	        File cacheFile = new File(cacheDir, imageFile);
			if (cacheFile.exists()){
				doesExist = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
			doesExist = false;
		}
		return doesExist;
	}
	

	/**
	 * Returns true once the bytes are written and false on any exception. The file is created or
	 * overwritten at cacheDir[/source]/imageFile.
	 */
	public static boolean saveToCache(byte[] data, String source, String imageFile, Context context){
	    String cacheDir;
	    //Find the dir to save cached images
	    if(context!=null){
	    	cacheDir=context.getCacheDir().getAbsolutePath();
	      }
	    else{
	    	cacheDir = HTVApplication.appContext().getCacheDir().getAbsolutePath();
	    }

	    if (source!=null){
	    	cacheDir = cacheDir+"/"+source;
	    }
	    Log.i("saveToCache","Using cache directory: "+cacheDir);

	    FileOutputStream fileOut = null;
	    try {
	    	if (source!=null){
	    		File folder = new File(cacheDir);
	    		if (!folder.exists()){
	    			// mkdir creates only one level, so source must name a single folder directly
	    			// under the cache directory. Otherwise the folder stays missing and the write
	    			// below fails, which returns false.
	    			boolean ret = folder.mkdir();
	    			Log.i("saveToCache","Created folder "+folder+": "+ret);
	    		}
	    	}

	    	File cacheFile = new File(cacheDir, imageFile);
			fileOut = new FileOutputStream(cacheFile);
			fileOut.write(data);
		    return true;
	    } catch (Exception e){
		   Log.e("saveToCache","error on "+imageFile+": "+e.getMessage());
		   e.printStackTrace();
	    } finally{
	    	if (fileOut!=null){
	    		try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return false;
	}	
	
	
	/**
	 * Writes data as fn in the app's directory on external storage. Write errors are logged and
	 * not thrown, so the caller cannot tell whether the file was written.
	 */
	public static void createExternalStoragePrivateFile(byte[] data, String source, String fn, Context context) 
	{	
		File folder = context.getExternalFilesDir(null);
		
		File file = new File(folder, fn);
	    OutputStream os = null;
	    try {
	    	os = new FileOutputStream(file);
	    	os.write(data);
	    	
	    } catch (Exception e) {
	        Log.w("ExternalStorage", "Error writing " + file, e);
	        e.printStackTrace();
	    }
	    finally{
	    	if (os!=null){
	    		try{
	    			os.close();
	    		} catch (Exception e) {
			        Log.w("ExternalStorage", "Error2 writing " + file, e);
			        e.printStackTrace();
	    		}
	    	}
	    	
	    }
	}
	
	
	/**
	 * BigInteger with signum 1 treats the digest as unsigned. Its hex form drops leading zeros, so
	 * the loop pads it back to 32 characters, 2 per digest byte. Bytes come from the platform
	 * default charset, and any failure returns "".
	 */
	public static String getMd5Hash(String data){
		try{
		MessageDigest md = MessageDigest.getInstance("MD5");
		 byte[] messageDigest = md.digest(data.getBytes());
		 BigInteger number = new BigInteger(1,messageDigest);
		 String md5 = number.toString(16);

		 while (md5.length() < 32)
		 md5 = "0" + md5;
		 return md5;
		}
		catch(Exception e){
			Log.e("MD5",e.getLocalizedMessage());
			return "";
		}		
	}

	
	/**
	 * Reverses saveToCache with the same path rule and returns the file's bytes. A missing or
	 * unreadable file gives null instead of an exception.
	 */
	public static byte[] loadFromCache(String source, String imageFile, Context context){
		
	    String cacheDir;
        //Find the dir to save cached images
        if(context!=null){
        	cacheDir=context.getCacheDir().getAbsolutePath();
          }
        else{
        	cacheDir = HTVApplication.appContext().getCacheDir().getAbsolutePath();
 
        }
        
        if (source!=null){
        	cacheDir = cacheDir+"/"+source;
        }

		InputStream fIn = null;
		ByteArrayOutputStream byteBuffer = null;
		byte[] buffer = null;
		try {
	       File cacheFile = new File(cacheDir, imageFile);
				  
			fIn = new FileInputStream(cacheFile);
			
			byteBuffer = new ByteArrayOutputStream();
	 
		    int bufferSize = 1024;
		    buffer = new byte[bufferSize];
	 
		    int len = 0;
		    // Copies in 1024-byte chunks, writing only len bytes each time, so the last partial
		    // chunk adds no stale bytes.
		    while ((len = fIn.read(buffer)) != -1) {
		        byteBuffer.write(buffer, 0, len);
		    }
		    
		    
		    return byteBuffer.toByteArray();
								
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		finally{
			if (fIn!=null){
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (byteBuffer!=null){
				try {
					byteBuffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}	
	
	
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// True whenever the system reports any active network. NetworkInfo.isConnected is not
		// consulted, so a network still connecting also counts.
		return netInfo != null;
	}	
	
}
