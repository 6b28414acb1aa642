/*
 * Runs a scheduled sound sync. It re-parses the configuration and then, when the device is
 * connected, downloads every sound in the alarm manager's list into the manager's data path. If
 * that list yields no file names, only the default sound URL from resources is downloaded.
 * Afterwards the default sound is downloaded again if its file is still missing. The intent is
 * always passed to the download receiver's completeWakefulIntent in finally, whatever the outcome.
 */
package com.elnefen.android.alarm.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.elnefen.android.alarm.parsers.json.JsonConfigurationParser;
import com.elnefen.android.alarm.receivers.HTVDownloadReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ScheduledSyncSoundService extends IntentService 
{
	
	/**
	 * Caches the file names built by compileSoundList. The cache is rebuilt only while it is null
	 * or empty, so once it holds names, later changes to the manager's list are not seen by this
	 * instance.
	 */
	private List<String> activeFiles = null;
	
	public ScheduledSyncSoundService() 
	{
		super("ScheduledSyncSoundService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
 		// This URL from string resources serves both as the fallback download and as the target of
 		// the existence check below.
 		String url = HTVApplication.appResources().getString(R.string.sound1_url);
		try
		{
			Log.i("alarm", "******* ScheduledSyncSoundService onHandleIntent *******");
			//need to parse configuration config file again to create global app description
			JsonConfigurationParser configparser = new JsonConfigurationParser();
			configparser.parseForConfigService(R.raw.config);
			// Downloads happen only when the device is connected; offline, a run just parses the
			// config and releases the intent.
			if(compileSoundList() != null && compileSoundList().size() > 0)
			{
				if(Global_Static_Methods.isConnected(HTVApplication.appContext()))
				{
					startProcessing();
				}
			}
			else
			{
				if(Global_Static_Methods.isConnected(HTVApplication.appContext()))
				{
					downloadStationSound(url);
				}
			}
			
			//default sound is not downloaded so try again
			if(!doesSoundExist(url))
			{
				if(Global_Static_Methods.isConnected(HTVApplication.appContext()))
				{
					downloadStationSound(url);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("alarm", "ScheduledSyncSoundService error: " + e.getMessage());
		}
		finally
		{
			try
			{
				// This call has its own try, so an error while releasing the intent cannot escape
				// the service.
				HTVDownloadReceiver.completeWakefulIntent(intent);
			}
			catch(Exception e) {}
		}
	}
	
	/**
	 * Downloads every entry of the manager's list, overwriting existing files, and logs whether
	 * each file is present afterwards.
	 */
	public void startProcessing()
	{
		Log.i("alarm", "ScheduledSyncSoundService startProcessing");
		List<String> sounds = compileSoundList();
		// Index i walks the whole manager's sound list; the compiled names leave out entries
		// with empty file names, so they only tell whether there is anything to download.
		if(sounds.size() > 0)
		{
			for(int i= 0; i < HTV_AlarmManager.instance().getDownloadedSoundList().size(); i++)
			{
				Log.i("alarm", "downloading sound: " + HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
				downloadStationSound(HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename());
				boolean soundExists = doesSoundExist(HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename()); 
				Log.i("alarm", "sound " + HTV_AlarmManager.instance().getDownloadedSoundList().get(i).getFilename() + " downloaded = " + soundExists);
			}
		}
	}
	
	/**
	 * Maps the URL to its file name and checks for that file under the manager's data path; any
	 * exception counts as the file not existing.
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
	 * Streams the URL into the data path under the file name taken from the URL, using 1 KB reads
	 * through an 8 KB buffer. A malformed URL returns early without touching the file system, and
	 * errors are logged rather than thrown.
	 */
	private void downloadStationSound(String soundURL) 
	{
		InputStream input = null;
		OutputStream output = null;
		try 
		{
		    Log.i("alarm", "downloading");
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
		    // An existing file with the same name is overwritten; a failed download deletes its
		    // partial file below, so it never counts as existing.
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
	 * Returns the cached names. For example, a manager list of two sounds where one URL yields an
	 * empty name gives a list of one. If building throws, the names gathered so far are returned
	 * and kept.
	 */
	public List<String> compileSoundList()
	{
		if(activeFiles == null || activeFiles.size() == 0)
		{
			activeFiles = new ArrayList<String>();
			try
			{
				for(HB_Sound dlSound : HTV_AlarmManager.instance().getDownloadedSoundList())
				{
					String name = FileSystemUtility.getFileNameFromUrl(dlSound.getFilename());
					if(!name.equals("")) activeFiles.add(name);
				}
			}
			catch(Exception e)
			{
				return activeFiles;
			}
		}
		return activeFiles;
	}

}
