/*
 * Downloads every sound in the alarm manager's list into the manager's data path when the device
 * is connected, logging whether each file was present before and after. It then asks the manager
 * to schedule the next download. It does not parse configuration first and has no default-sound
 * fallback, and it builds the name list afresh on every call.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SyncSoundService extends IntentService 
{
	public SyncSoundService() 
	{
		super("SyncSoundService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Names are compiled before the connectivity check; offline, nothing is downloaded but
		// scheduling still happens.
		List<String> sounds = compileSoundList();
		if(Global_Static_Methods.isConnected(HTVApplication.appContext()))
		{
			if(sounds.size() > 0)
			{
				for(int i= 0; i < HTV_AlarmManager.instance().getDownloadedSoundList().size(); i++)
				{
					// This check only feeds the log; the download runs whether or not the file is
					// already present.
					boolean soundExists = doesSoundExist(HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
					Log.i("alarm", "sound " + i + " is on phone = " + soundExists);
					Log.i("alarm", "downloading sound: " + HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
					downloadStationSound(HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
					soundExists = doesSoundExist(HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
					Log.i("alarm", HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename() + " sound downloaded = " + soundExists);
				}
			}
		}
		// Scheduling sits outside the connectivity check, so the next attempt is set up even when
		// the device is offline.
		HTV_AlarmManager.instance().scheduleDownload();
	}
	
	/**
	 * Maps the URL to its file name under the manager's data path; any exception counts as the
	 * file not existing.
	 */
	private boolean doesSoundExist(String filename)
	{
		boolean exists = false;
		
		try
		{
			String soundFile = FileSystemUtility.getFileNameFromUrl(filename);
			File sound = new File(HTV_AlarmManager.instance().getDataPath(), soundFile);
			if(sound != null)
			{
				exists = sound.exists();
			}
		}
		catch(Exception e)
		{
			
		}
		return exists;
	}
	
	/**
	 * Streams the URL into the data path under the file name taken from the URL; a malformed URL
	 * returns early, and errors are logged rather than thrown.
	 */
	private void downloadStationSound(String soundURL) 
	{
		InputStream input = null;
		OutputStream output = null;
		try 
		{
		    Log.i("alarm", "downloading " + soundURL);
		    if(Global_Static_Methods.IsMalformedURLException(soundURL))
		    {
		    	Log.i("alarm", "badURL");
		    	return;
		    }
		    String soundFile = FileSystemUtility.getFileNameFromUrl(soundURL);
		    
		    URL url= new URL(soundURL);
		    URLConnection connection = url.openConnection();
		    connection.connect();
		    		    
		    // download the file
		    input = new BufferedInputStream(url.openStream(), 8192);
		    String outputPath = HTV_AlarmManager.instance().getDataPath();
		    // An existing file with the same name is replaced.
		    output = new FileOutputStream(outputPath + "/" + soundFile);
		    
		    byte data[] = new byte[1024];
		    long total = 0;
		    int count = -1;
		    while ((count = input.read(data)) != -1) 
		    {
		        total += count;
		        output.write(data, 0, count);
		    }
		} 
		catch (Exception e) 
		{
			Log.e("alarm", "error = " + e.getMessage());
			// A partial file would count as downloaded, so it is removed.
			if (output != null)
				new File(HTV_AlarmManager.instance().getDataPath(), FileSystemUtility.getFileNameFromUrl(soundURL)).delete();
		} 
		finally 
		{
		    // The two streams are closed in separate tries, so a failure closing one still lets
		    // the other close.
		    try 
		    {
		        if (output != null)
		        {
		        	output.flush();
		            output.close();
		        }
		    } 
		    catch (Exception e) {}
		    try 
		    {
		        if (input != null)
		            input.close();
		    } 
		    catch (Exception e) {}
		}
	}
	
	/**
	 * Builds a new list on every call; if an exception occurs partway through, the names collected
	 * so far are returned.
	 */
	public List<String> compileSoundList()
	{
		List<String> activeFiles = new ArrayList<String>();
		try
		{
			for(HB_Sound dlSound : HTV_AlarmManager.instance().getDownloadedSoundList())
			{
				String name = FileSystemUtility.getFileNameFromUrl(dlSound.getFilename());
				// Entries whose URL gives an empty file name are left out, so the count can be
				// smaller than the manager's list; it only tells whether there is anything to
				// download.
				if(!name.equals("")) activeFiles.add(name);
			}
		}
		catch(Exception e)
		{
			return activeFiles;
		}
		return activeFiles;
	}
}
