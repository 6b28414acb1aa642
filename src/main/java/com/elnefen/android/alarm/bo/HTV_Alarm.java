/*
 * Holds one alarm's settings: its time, sound, volume, fade, snooze length and the weekdays it
 * repeats on. Setting the hour or minute to a different value raises invalidateSnoozes, and
 * nothing in the class lowers it again except setInvalidateSnoozes(false). No field is
 * range-checked, so any int hour, minute, volume or duration is accepted.
 */
package com.elnefen.android.alarm.bo;

public class HTV_Alarm {
	
	/**
	 * Zero until setId is called; no other member reads or assigns it.
	 */
	private long id;	
	private String name;
	private String soundName;
	private int alarmHour;
	private int fadeDuration;
	private int alarmMinute;
	private int volumeSetting;
	private boolean isActive;
	/**
	 * Raised by setAlarmHour or setAlarmMinute when the time really changes, and cleared only by
	 * setInvalidateSnoozes(false).
	 */
	private boolean invalidateSnoozes;
	private boolean isSnoozeAlarm;
	private int snoozeDuration;
	private long lastMillisSet;
	private long familyId;
	private boolean isDownloadableSound;
	private String soundFile;
	/**
	 * Seven independent day flags, each false until set; nothing ties them to the hour or minute
	 * or to invalidateSnoozes.
	 */
	private boolean isMondaySet;
	private boolean isTuesdaySet;
	private boolean isWednesdaySet;
	private boolean isFridaySet;
	private boolean isThursdaySet;
	private boolean isSaturdaySet;
	private boolean isSundaySet;
	
	
	/**
	 * Leaves every field at its Java default: hour and minute 0, all days and flags false, strings
	 * null.
	 */
	public HTV_Alarm(){
		
	}
	
	/**
	 * Assigns hour and minute directly rather than through the setters, so constructing an alarm
	 * never raises invalidateSnoozes.
	 */
	public HTV_Alarm(int alarmHour, int alarmMinute){
		this.alarmHour = alarmHour;
		this.alarmMinute = alarmMinute;
		this.invalidateSnoozes = false;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getAlarmHour() {
		return alarmHour;
	}
	/**
	 * Only a real change raises the flag: on an alarm at 7:30, setAlarmHour(7) leaves it as it was
	 * and setAlarmHour(8) sets it true. A later setAlarmHour(7) does not lower it again.
	 */
	public void setAlarmHour(int alarmHour) {
		if (this.alarmHour != alarmHour)
			this.invalidateSnoozes = true;			
		this.alarmHour = alarmHour;
	}
	public int getFadeDuration() {
		return fadeDuration;
	}
	public void setFadeDuration(int fadeDuration) {
		this.fadeDuration = fadeDuration;
	}
	public int getAlarmMinute() {
		return alarmMinute;
	}
	/**
	 * Same rule as the hour: an unchanged minute leaves the flag alone, and a different one sets
	 * it true.
	 */
	public void setAlarmMinute(int alarmMinute) {
		if (this.alarmMinute != alarmMinute )
			this.invalidateSnoozes = true;
		this.alarmMinute = alarmMinute;
	}
	public int getVolumeSetting() {
		return volumeSetting;
	}
	public void setVolumeSetting(int volumeSetting) {
		this.volumeSetting = volumeSetting;
	}

	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public String getSoundName() {
		return soundName;
	}
	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
	public int getSnoozeDuration() {
		return snoozeDuration;
	}
	public void setSnoozeDuration(int snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}
	public boolean isSnoozeAlarm() {
		return isSnoozeAlarm;
	}
	public void setSnoozeAlarm(boolean isSnoozeAlarm) {
		this.isSnoozeAlarm = isSnoozeAlarm;
	}
	public long getLastMillisSet() {
		return lastMillisSet;
	}
	public void setLastMillisSet(long lastMillisSet) {
		this.lastMillisSet = lastMillisSet;
	}
	public long getFamilyId() {
		return familyId;
	}
	public void setFamilyId(long familyId) {
		this.familyId = familyId;
	}
	public boolean isDownloadableSound() {
		return isDownloadableSound;
	}
	public void setDownloadableSound(boolean isDownloadableSound) {
		this.isDownloadableSound = isDownloadableSound;
	}
	public String getSoundFile() {
		return soundFile;
	}
	public void setSoundFile(String soundFile) {
		this.soundFile = soundFile;
	}
	public boolean isMondaySet() {
		return isMondaySet;
	}
	public void setMondaySet(boolean isMondaySet) {
		this.isMondaySet = isMondaySet;
	}
	public boolean isTuesdaySet() {
		return isTuesdaySet;
	}
	public void setTuesdaySet(boolean isTuesdaySet) {
		this.isTuesdaySet = isTuesdaySet;
	}
	public boolean isWednesdaySet() {
		return isWednesdaySet;
	}
	public void setWednesdaySet(boolean isWednesdaySet) {
		this.isWednesdaySet = isWednesdaySet;
	}
	public boolean isFridaySet() {
		return isFridaySet;
	}
	public void setFridaySet(boolean isFridaySet) {
		this.isFridaySet = isFridaySet;
	}
	public boolean isThursdaySet() {
		return isThursdaySet;
	}
	public void setThursdaySet(boolean isThursdaySet) {
		this.isThursdaySet = isThursdaySet;
	}
	public boolean isSaturdaySet() {
		return isSaturdaySet;
	}
	public void setSaturdaySet(boolean isSaturdaySet) {
		this.isSaturdaySet = isSaturdaySet;
	}
	public boolean isSundaySet() {
		return isSundaySet;
	}
	public void setSundaySet(boolean isSundaySet) {
		this.isSundaySet = isSundaySet;
	}
	public boolean isInvalidateSnoozes() {
		return invalidateSnoozes;
	}
	/**
	 * The only way the flag returns to false once either time setter has raised it.
	 */
	public void setInvalidateSnoozes(boolean invalidateSnoozes) {
		this.invalidateSnoozes = invalidateSnoozes;
	}
}
