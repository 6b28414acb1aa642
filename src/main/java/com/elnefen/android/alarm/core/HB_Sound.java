package com.elnefen.android.alarm.core;

import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.io.File;

/**
 * An alarm sound from the configuration. For a bundled sound the filename is the asset's file
 * name; for a downloadable sound it is the URL the sound is downloaded from.
 */
public class HB_Sound {

	private String name;
	private String filename;
	/**
	 * Kept as the given text; it is not parsed.
	 */
	private String dateLastChanged;
	private boolean isDownloadableSound;

	public HB_Sound() {

	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setDateLastChangedasString(String dateLastChanged) {
		this.dateLastChanged = dateLastChanged;
	}
	public boolean isDownloadableSound() {
		return isDownloadableSound;
	}
	public void setDownloadableSound(boolean isDownloadableSound) {
		this.isDownloadableSound = isDownloadableSound;
	}

	/**
	 * True when the file named after the last part of the filename is in the data path, where
	 * the sound downloads put it.
	 */
	public boolean isDownloaded() {
		// Only the last part of the filename counts: a URL ending in /sounds/ocean_waves.mp3
		// checks for ocean_waves.mp3 in the data path.
		return new File(HTV_AlarmManager.instance().getDataPath(), FileSystemUtility.getFileNameFromUrl(filename)).exists();
	}
}
