/*
 * Static helpers for plain file I/O and for copying bundled assets into the app's internal files
 * directory. Text is written by overwriting a file and read back as one string, with errors
 * printed or logged rather than thrown. The asset copy goes through getFileNamesFromAssets, which
 * filters the top-level asset listing by suffix, and then copies each match byte for byte to a
 * file of the same name under getDataPath. getListFiles walks a directory tree and returns the
 * matching files from every level in one flat list.
 */
package com.elnefen.android.alarm.mgrs;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileManager
{

  public static void writeStringToFile(String str, String filePath)
  {
      File file = new File(filePath);
      FileWriter fw = null;
      try
      {             
        // false means the file is truncated and replaced, not appended to.
        fw = new FileWriter(file, false);
        fw.write(str);
        fw.flush();
      } catch (IOException e)
      {
        // Failures are only printed, so the caller gets no signal that the write did not happen.
        e.printStackTrace();
      } finally
      {
        try
        {
          if (fw != null) fw.close();
        } catch (IOException e)
        {
          e.printStackTrace();
        }
      }
  }
  
  public static String readStringFromFile (String filePath)
  {
	String contents = "";
	FileReader fr = null;
	try {
		
		fr = new FileReader(filePath);
		BufferedReader textReader = new BufferedReader(fr);
		
		String currentLine;

		while ((currentLine = textReader.readLine()) != null) {
		  // readLine strips line endings, so lines are joined with no separator: "a\nb" comes back
		  // as "ab".
		  contents = contents + currentLine;   
		}
		 
	} catch (IOException e)
    {
      e.printStackTrace();
      // Any read error discards the text read so far and returns an empty string, so a missing
      // file also gives an empty result.
      contents = "";
    } finally
    {
      try
      {
        if (fr != null) fr.close();
      } catch (IOException e)
      {
        e.printStackTrace();
      }
    }
	
	return contents;	
  }

  public static String getDataPath(Context c)
  {
	  File filesDir = c.getFilesDir();
      return filesDir.getAbsolutePath();
  }

  public static List<String> getFileNamesFromAssets (Context c, String fileExtension)
  {
	  List<String> fileNames = new ArrayList<String>();
	  AssetManager am = c.getAssets();
	  String[] filelist=null;
	  try
	  {
	    // Lists only the entries at the top level of the assets folder; the suffix test below is
	    // case-sensitive.
	    filelist = am.list("");
	    
	    for (int i=0; i<filelist.length; i++)
	    {
	    	if (filelist[i].endsWith(fileExtension))
	    	{
	    		fileNames.add(filelist[i]);	    		  
	    	}
	    }
	  }catch ( Exception ex) {ex.printStackTrace();}
	 
	  return fileNames;
  }
  
  public static void copyFilesFromAssetsToInternalFileStore(Context c, String fileExtension)
  {
	 // Gets an empty list if the asset listing failed, in which case nothing is copied.
	 List<String> fileNames = getFileNamesFromAssets (c, fileExtension);
	 
	 for (String fileName : fileNames)
	 {
		 copyFileFromAssetsToInternalFileStore(c, fileName);
	 }
  }  
  
  public static void copyFileFromAssetsToInternalFileStore(Context c, String filename)
  {
	  AssetManager am = c.getAssets();
	  InputStream in = null;
	  OutputStream out = null;
	  try 
	  {
		  // The copy keeps the asset's name, and an existing file of that name is overwritten.
		  String newFileName = getDataPath(c) + "/" + filename;
		  in = am.open(filename);
		  out = new FileOutputStream(newFileName);
		  byte[] buf = new byte[1024];
		    int len;
		    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		    while ((len = in.read(buf)) != -1) {
		        out.write(buf, 0, len);
		    }
		    // Closing here and then nulling the references lets the finally block skip streams
		    // that are already closed.
		    in.close();
		    in = null;

		    // write the output file
		    out.flush();
		    out.close();
		    out = null;  	  
	  } 
	  catch (Exception ex)
	  {
		  // Any failure, including a missing asset, is logged, and the method returns normally.
		  Log.i("tag", "error " + ex.getMessage());
	  }finally
	  {
        if ( in != null ) 
        {
            try 
            {
                in.close();
            } catch ( IOException ex ) 
            {
            	Log.i("tag", "Exception while closing input stream" + ex.getMessage());
            } 
        }
        if ( out != null ) 
        {
            try 
            {
                out.close();
            } catch ( IOException ex ) 
            {
            	Log.i("tag", "Exception while closing output stream " + ex.getMessage());
            } 
        }				
	  }
	  
  }

  public static List<File> getListFiles(String parentDirPath, String filterSuffix)
  {
      File parentDir = new File(parentDirPath);
      ArrayList<File> inFiles = new ArrayList<File>();
      File[] files = parentDir.listFiles();
      for (File file : files) {
          if (file.isDirectory()) 
          {
              // Recurses into each subdirectory, so matches from all depths end up in one flat
              // list.
              inFiles.addAll(getListFiles(file.getAbsolutePath(),filterSuffix));
          } 
          else 
          {
              // Tests only the end of the name: ".mp3" matches "alarm.mp3" but not "ALARM.MP3".
              if(file.getName().endsWith(filterSuffix))
              {
                  inFiles.add(file);
              }
          }
      }
      return inFiles;
  }
}
