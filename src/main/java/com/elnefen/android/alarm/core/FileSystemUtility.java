package com.elnefen.android.alarm.core;

import com.elnefen.android.alarm.HTVApplication;

import java.io.InputStream;

/**
 * Helpers that turn feed URLs into local file names and read bundled assets.
 */
public class FileSystemUtility {

	/**
	 * get local image name for feed 
	 * @param stUrl
	 * @param largeImage
	 * @return from url to be able to store with unique file name 
	 */
	public static String getLocalImageNameFromUrl(String stUrl , boolean largeImage){
		String result = null;
		try{
			int index = stUrl.lastIndexOf("/");
		    
			result = stUrl.substring(index + 1);

			index = result.indexOf(".");
			result = result.substring(0, index);
			
			result = largeImage ? "images/large/" + result + ".png" : "images/" + result + ".png";
			
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}
	/// get drawable name function...
	public static String getDrawableNameFromUrl(String stUrl){
		String result = null;
		try{
			int index = stUrl.lastIndexOf("/");
		    
			result = stUrl.substring(index + 1);

			index = result.indexOf(".");
			result = result.substring(0, index);  
			
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result; 
	}
	/// get a file name from url 
	public static String getFileNameFromUrl(String stUrl){
		// Returns everything after the last slash, the whole string if there is none, and "" for a
		// null URL.
		String result = "";
		
		try {
			int index = stUrl.lastIndexOf("/");
			result = stUrl.substring(index + 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return result; 
	}	
	/**
	 * read the contents of an asset as a string
	 * @param filePath: the path of the file to read, relative to the asset folder.
	 * @return the contents as a string 
	 */
	public static String getAssetAsString(String filePath) {
		byte[] buffer = null;
		try {
			InputStream is;
			is =HTVApplication.appContext().getAssets().open(filePath);

			// available() is taken as the full asset length and a single read fills the buffer.
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If opening failed, buffer is still null and the asset reads as "".
		return buffer == null ? "" : new String(buffer);
	}
}
