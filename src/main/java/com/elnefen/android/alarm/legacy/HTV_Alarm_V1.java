package com.elnefen.android.alarm.legacy;

/**
 * Plain holder for an alarm record; a family groups sibling alarms under one parent.
 */
public class HTV_Alarm_V1   {

    private long id;
    private long familyId; 		// groups sibling alarms
    private String name;
    private int alarmHour;  // stored hour of alarm
    private int alarmMinute; // stored minute of alarm
    private boolean isActive;
    private boolean isNeverSet;
    private boolean isMondaySet;
    private boolean isTuesdaySet;
    private boolean isWednesdaySet;
    private boolean isThursdaySet;
    private boolean isFridaySet;
    private boolean isSaturdaySet;
    private boolean isSundaySet;
    private int volume;
    private String soundName;
    private int snooze;
    private int fade; // Seconds for fade in
    private boolean isOneShot;
    private long lastMillisSet;
    
    private boolean isDownloadableSound;
    private String soundFile;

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

	public void setAlarmHour(int alarmhour) {
		this.alarmHour = alarmhour;
	}

	public int getAlarmMinute() {
		return alarmMinute;
	}

	public void setAlarmMinute(int alarmMinute) {
		this.alarmMinute = alarmMinute;
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}	

	public boolean isNeverSet() {
		return isNeverSet;
	}

	public void setNeverSet(boolean isNeverSet) {
		this.isNeverSet = isNeverSet;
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

	public boolean isThursdaySet() {
		return isThursdaySet;
	}

	public void setThursdaySet(boolean isThursdaySet) {
		this.isThursdaySet = isThursdaySet;
	}

	public boolean isFridaySet() {
		return isFridaySet;
	}

	public void setFridaySet(boolean isFridaySet) {
		this.isFridaySet = isFridaySet;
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

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}	
	
	public int getSnooze() {
		return snooze;
	}

	public void setSnooze(int snooze) {
		this.snooze = snooze;
	}

	// Seconds for fade in
	public int getFade() {
		return fade;
	}

	public void setFade(int fade) {
		this.fade = fade;
	}

	// If true this alarm will only play once at the first instance of the alarm hour minute
	public boolean isOneShot() {
		return isOneShot;
	}

	public void setOneShot(boolean isOneShot) {
		this.isOneShot = isOneShot;
	}	

	// when a one shot alarm is set we record the time when the alarm was set to fire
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
	
	// A one shot alarm whose recorded fire time has already passed is expired
	public boolean isInvalid() {
		// Expired only when one shot and the recorded fire time is earlier than now; a one shot
		// alarm left at 0 counts as expired.
		if ((isOneShot()) && (getLastMillisSet() < System.currentTimeMillis())) {
			return true;
		}
		return false;
	}
	
	// The parent of a family is the alarm whose id equals the family id
	public boolean isParent() {
		// An alarm not yet given an id or family id has both at 0, so it also reports as a parent.
		if (getId() == getFamilyId()) {
			return true;
		}
		return false;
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
}
