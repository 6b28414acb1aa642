/*
 * Keeps the app's alarms as one in-memory list that is loaded once, stored as JSON in preferences
 * and registered with the alarm receiver. getAllAlarms fills the list on its first call. On the
 * first run after the format switch it reads and converts the old alarms.json file; after that it
 * reads the preference JSON. Methods that change alarms edit the list and then call doSaveAlarms,
 * which can re-register every alarm through refreshAlarms, drops inactive snoozes and writes the
 * JSON back. A snooze is its own alarm entry carrying its parent's family id, so deleting or
 * disabling acts on the whole family. The class also creates two default alarms on first run and
 * schedules the daily sound download.
 */
package com.elnefen.android.alarm.mgrs;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.HTV_AlarmException;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.legacy.HTV_Alarm_V1;
import com.elnefen.android.alarm.receivers.HTVAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class HTV_AlarmManager {

    /**
     * The single shared instance, created on the first instance() call; the private constructor
     * leaves instance() as the only way to get one.
     */
    private static HTV_AlarmManager mgr = null;

    /**
     * Null until getAllAlarms first runs. removeInactiveSnoozes and deleteAlarm replace it with a
     * new list rather than editing it, so a list a caller got earlier is not the current one after
     * those calls.
     */
    private List<HTV_Alarm> allAlarms = null;
    private List<HB_Sound> bakedSoundList = null;
    private List<HB_Sound> downloadedSoundList = null;
    private long alarmJustReceivedID = 0;

    private HTV_AlarmManager() {

    }

    public static HTV_AlarmManager instance() {
        if (mgr == null) {
            mgr = new HTV_AlarmManager();
        }

        return mgr;
    }

    public String getDataPath() {
        return HTVApplication.appContext().getFilesDir().getAbsolutePath();
    }

    public void addNewAlarm(HTV_Alarm alarm) throws HTV_AlarmException {
        // Only appends to the in-memory list, with no id check. Nothing is stored or scheduled
        // until a save runs.
        getAllAlarms().add(alarm);
    }

    /**
     * Linear scan that returns the first alarm with this id, or null when there is none.
     */
    public HTV_Alarm getAlarm(long id) {
        Iterator iterator = getAllAlarms().iterator();

        while(iterator.hasNext()) {
            HTV_Alarm a = (HTV_Alarm)iterator.next();
            if (a.getId() == id) {
                return a;
            }
        }

        return null;
    }

    public List<HB_Sound> getBakedSoundList() {
        return bakedSoundList;
    }

    public void setBakedSoundList(List<HB_Sound> soundList) {
        this.bakedSoundList = soundList;
    }

    /**
     * Loads the stored JSON on the first call. Parse errors are logged and leave an empty list
     * rather than throwing.
     */
    public List<HTV_Alarm> getAllAlarms() {
        String json;
        ObjectMapper mapper;

        if (allAlarms == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            allAlarms = new ArrayList<HTV_Alarm>();

            // The flag is set before the old file is read, so a failed read or parse is never
            // retried. An empty file leaves the list empty and leaves the default-alarms flag
            // unset, so createDefaultAlarms will still add the defaults.
            if (!AlarmSharedPreferences.getSwitchedToJson()) {
                AlarmSharedPreferences.setSwitchedToJson(true);
                json = FileManager.readStringFromFile(getAlarmFilePath());
                Log.i("alarm", "read legacy json: " + json);
                try {
                    if (!json.equals("")) {
                        // Unknown JSON properties in the old records are ignored because of the
                        // configure call above.
                        ArrayList<HTV_Alarm_V1> legacyAlarms = (ArrayList<HTV_Alarm_V1>) mapper.readValue(json,  new TypeReference<List<HTV_Alarm_V1>>() {});
                        allAlarms = translateAlarmsFromV1(legacyAlarms);
                        // allAlarms is already non-null here, so the getAllAlarms calls inside the
                        // save return the translated list instead of loading again. The true
                        // argument re-registers every migrated alarm.
                        doSaveAlarms(true);
                        // Migrated users already have alarms, so the later createDefaultAlarms
                        // call must not add the two defaults.
                        AlarmSharedPreferences.setDefaultAlarmsCreated(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                json = AlarmSharedPreferences.getAlarmJson();
                Log.i("alarm", "read json: " + json);
                try {
                    // An empty string means nothing is stored. If parsing fails, the assignment
                    // never happens and the empty list from above is kept.
                    if (!json.equals("")) {
                        allAlarms = mapper.readValue(json, new TypeReference<List<HTV_Alarm>>() {
                        });
                    }
                } catch (Exception e) {
                    Log.e("getAllAlarms", "error: " + e.getMessage());
                }
            }
        }
        return allAlarms;
    }

    /**
     * With refreshAlarms true, every registration is cancelled and set again before the list is
     * written. With false, only the stored JSON changes.
     */
    public void saveAlarms(boolean refreshAlarms) throws HTV_AlarmException {
        try {
            doSaveAlarms(refreshAlarms);
        } catch (Exception e) {
            throw new HTV_AlarmException(e);
        }
    }

    /**
     * Deactivates the root alarm and every snooze that shares its family id. This only changes
     * memory; nothing is stored until a save runs.
     */
    public void disableAlarmFamily(long familyID) throws HTV_AlarmException {
        Iterator iterator = getAllAlarms().iterator();

        while(iterator.hasNext()) {
            HTV_Alarm a = (HTV_Alarm)iterator.next();
            if (a.getFamilyId() == familyID) {
                a.setActive(false);
            }
        }

    }

    /**
     * The steps run in a fixed order. refreshAlarms may deactivate snoozes and whole families,
     * removeInactiveSnoozes then drops the inactive snoozes, and only the filtered list is
     * written. Reversing the first two steps would store snoozes that refresh had just
     * deactivated.
     */
    private void doSaveAlarms(boolean refreshAlarms) throws HTV_AlarmException {
        ObjectMapper mapper =new ObjectMapper();
        try {
            if (refreshAlarms) {
                refreshAlarms();
            }
            removeInactiveSnoozes();
            String json = mapper.writeValueAsString(getAllAlarms());
            Log.i("alarm", " writing json: " + json);
            AlarmSharedPreferences.setAlarmJson(json);
        }
        catch (Exception e) {
            throw new HTV_AlarmException(e);
        }
    }

    /**
     * Non-snooze alarms are always kept, active or not. Snooze alarms are kept only while active.
     */
    private void removeInactiveSnoozes() {
        List<HTV_Alarm> filter = new ArrayList<>();
        for (HTV_Alarm a : getAllAlarms()) {
            if (a.isSnoozeAlarm()) {
                if (a.isActive()) {
                    filter.add(a);
                }
            } else {
                filter.add(a);
            }
        }

        allAlarms = filter;

    }

    /**
     * Fires snoozeDuration minutes from now. For example, at 07:00:30 with 10 minutes it fires at
     * 07:10:30. The save runs without a refresh, so the other alarms' registrations stay untouched
     * and only the new snooze is registered. The log line prints the original alarm's name and id.
     */
    public void snoozeAlarm(HTV_Alarm alarm) throws HTV_AlarmException {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE,alarm.getSnoozeDuration());

        HTV_Alarm a = createSnoozeFromCurrentAlarm(alarm, calendar);
        addNewAlarm(a);
        doSaveAlarms(false);

        HTVAlarmReceiver.SetAlarm(HTVApplication.appContext(), a.getId(), calendar.getTimeInMillis(), true);
        Log.i("alarm", "Setting alarm " + alarm.getName() + " with id = " + alarm.getId() + " to " + calendar.getTime());
    }

    private HTV_Alarm createSnoozeFromCurrentAlarm(HTV_Alarm originalAlarm, Calendar snoozeTime) {
        // The id is the fire time in milliseconds. The family id is copied from the original, so a
        // snooze of a snooze still points at the same root, and getParentAlarm looks the parent up
        // by that id.
        HTV_Alarm alarm = new HTV_Alarm(snoozeTime.get(Calendar.HOUR_OF_DAY),snoozeTime.get(Calendar.MINUTE));
        alarm.setActive(true);
        alarm.setId(snoozeTime.getTimeInMillis());
        alarm.setFamilyId(originalAlarm.getFamilyId());
        alarm.setFadeDuration(originalAlarm.getFadeDuration());
        alarm.setName(originalAlarm.getName());
        alarm.setSnoozeAlarm(true);
        alarm.setSnoozeDuration(originalAlarm.getSnoozeDuration());
        alarm.setSoundName(originalAlarm.getSoundName());
        alarm.setDownloadableSound(originalAlarm.isDownloadableSound());
        alarm.setSoundFile(originalAlarm.getSoundFile());
        alarm.setVolumeSetting(originalAlarm.getVolumeSetting());
        alarm.setLastMillisSet(snoozeTime.getTimeInMillis());
        return alarm;
    }

    /**
     * Removes the alarm with its whole family and cancels each removed registration. The refresh
     * during the save then re-registers the alarms that remain. Any failure is only logged, so the
     * caller cannot tell whether the delete succeeded.
     */
    public void deleteAlarm(HTV_Alarm alarm) {
        try {
            long familyId = alarm.getFamilyId();
            List<HTV_Alarm> remainingAlarms = new ArrayList<HTV_Alarm>();
            for (HTV_Alarm a : getAllAlarms()) {
                if (a.getFamilyId() == familyId) {
                    HTVAlarmReceiver.CancelAlarm(HTVApplication.appContext(), a.getId());
                } else {
                    remainingAlarms.add(a);
                }
            }
            allAlarms = remainingAlarms;
            doSaveAlarms(true);
        }
        catch(Exception e) {
            Log.e("alarm", "error deleting alarm: " + e.getMessage());
        }
    }

    /**
     * Runs three passes in a fixed order: cancel everything, handle snoozes, then handle the root
     * alarms. The snooze pass must run first because it reads the parent's invalidateSnoozes flag,
     * which the third pass resets to false.
     */
    private void refreshAlarms() {
        Iterator<HTV_Alarm> iterator = getAllAlarms().iterator();
        // get rid of any existing alarms
        while(iterator.hasNext()) {
            HTV_Alarm  a = iterator.next();
            HTVAlarmReceiver.CancelAlarm(HTVApplication.appContext(), a.getId());
            Log.i("alarm", "Cancelling alarm " + a.getName() + " with id = " + a.getId());
        }

        //set snooze alarms
        iterator = getAllAlarms().iterator();
        while(iterator.hasNext()) {
            HTV_Alarm a = iterator.next();
            if (a.isSnoozeAlarm()) {
                // getParentAlarm returns the snooze itself when no parent matches, so p is never
                // null. An orphan snooze is checked against its own flags.
                HTV_Alarm p = getParentAlarm(a);
                if (p != null && !p.isInvalidateSnoozes() && !Global_Static_Methods.isAlarmInvalid(a)) {

                    // A valid snooze whose parent is inactive is not registered here and is not
                    // deactivated here either. The third pass deactivates it through
                    // disableAlarmFamily, and the save then drops it.
                    if (p.isActive()) {
                        HTVAlarmReceiver.SetAlarm(HTVApplication.appContext(), a.getId(), a.getLastMillisSet(), true);
                        Log.i("alarm", "Setting snooze alarm " + a.getName() + " with id = " + a.getId());
                    }

                } else {
                    // The snooze is marked inactive, and removeInactiveSnoozes later deletes it
                    // from the stored list.
                    a.setActive(false);
                }
            }
        }

        //set alarms
        iterator = getAllAlarms().iterator();
        while(iterator.hasNext()) {
            HTV_Alarm  a = iterator.next();

            if (!a.isSnoozeAlarm()) {
                Log.i("alarm", "refreshing alarm " + a.getName() + " with id = " + a.getId());
                // make sure snoozes get set
                a.setInvalidateSnoozes(false);

                // The weekday flags are not checked here. The fire time is the next occurrence of
                // the alarm's hour and minute, which is today or tomorrow, and lastMillisSet
                // stores it.
                if (a.isActive()) {
                    Calendar calendar = getNextCalendarDayWithTime(a.getAlarmHour(), a.getAlarmMinute());
                    a.setLastMillisSet(calendar.getTimeInMillis());
                    HTVAlarmReceiver.SetAlarm(HTVApplication.appContext(), a.getId(), calendar.getTimeInMillis(), Global_Static_Methods.isNeverSet(a));
                    Log.i("alarm", "Setting alarm " + a.getName() + " with id = " + a.getId() + " to " + calendar.getTime());
                }
                else {
                    try {
                        Log.i("alarm", "disabling alarm with family id " + a.getFamilyId());
                        // An inactive root alarm deactivates its whole family, including its
                        // snoozes, so the save drops them.
                        disableAlarmFamily(a.getFamilyId());
                    } catch (HTV_AlarmException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Finds the alarm whose id equals the child's family id. When none matches it returns the
     * child itself, so the result is never null.
     */
    public HTV_Alarm getParentAlarm(HTV_Alarm child) {
        Iterator iterator = getAllAlarms().iterator();

        while(iterator.hasNext()) {
            HTV_Alarm a = (HTV_Alarm)iterator.next();
            if (child.getFamilyId() == a.getId()) {
                return a;
            }
        }

        return child;
    }

    /**
     * Builds today at hour:minute:00.000. If that is not strictly later than now, it moves to the
     * same time tomorrow. For example, asking for 6:00 at exactly 06:00:00.000 gives tomorrow,
     * while asking at 05:59 gives today. Calendar.add moves correctly across month and year ends.
     */
    private Calendar getNextCalendarDayWithTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Date d = new Date();
        if (c.getTimeInMillis() <= d.getTime()) {
            c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Log.w("alarm", "setting alarm for tomorrow...");
        }

        return c;
    }


    public List<HB_Sound> getDownloadedSoundList() {
        return downloadedSoundList;
    }

    public void setDownloadedSoundList(List<HB_Sound> downloadedSoundList) {
        this.downloadedSoundList = downloadedSoundList;
    }

    /**
     * getAllAlarms runs first so a legacy migration can set the default-alarms flag before that
     * flag is checked. The flag is set before the alarms are built. If anything throws, the catch
     * clears the flag so the next call tries again.
     */
    public void createDefaultAlarms() {
        try {
            getAllAlarms();
            //Run once to create our default sets (Weekday and Weekend here)
            if (!AlarmSharedPreferences.getDefaultAlarmsCreated()) {
                AlarmSharedPreferences.setDefaultAlarmsCreated(true);
                AudioManager audioManager = (AudioManager) HTVApplication.appContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

                //Weekday Alarm
                HTV_Alarm alarm = new HTV_Alarm(6, 0);
                alarm.setName("Weekday Alarm");
                //Default alarm sound
                if (downloadedSoundList != null && downloadedSoundList.size() > 0) {
                    // The first downloaded sound is used when that list has any entries; otherwise
                    // the app's default sound is used.
                    alarm.setSoundName(downloadedSoundList.get(0).getName());
                    alarm.setSoundFile(downloadedSoundList.get(0).getFilename());
                    alarm.setDownloadableSound(true);
                }
                else {
                    alarm.setSoundName(AlarmAppMgr.instance().getDefaultSoundName());
                    alarm.setSoundFile(AlarmAppMgr.instance().getDefaultSoundFileName());
                    alarm.setDownloadableSound(false);
                }
                alarm.setActive(false);
                alarm.setSnoozeDuration(10);
                alarm.setFadeDuration(10);

                //Days set to M-F
                alarm.setMondaySet(true);
                alarm.setTuesdaySet(true);
                alarm.setWednesdaySet(true);
                alarm.setThursdaySet(true);
                alarm.setFridaySet(true);
                alarm.setSaturdaySet(false);
                alarm.setSundaySet(false);
                // The id and family id are the same, which makes this alarm its own family root
                // for getParentAlarm and the family operations.
                alarm.setId(1000);
                alarm.setFamilyId(1000);
                alarm.setVolumeSetting(maxVolume);

                //Weekend Alarm
                HTV_Alarm alarmWeekend = new HTV_Alarm(7, 0);
                alarmWeekend.setName("Weekend Alarm");
                //Default alarm sound
                if (downloadedSoundList != null && downloadedSoundList.size() > 0) {
                    alarmWeekend.setSoundName(downloadedSoundList.get(0).getName());
                    alarmWeekend.setSoundFile(downloadedSoundList.get(0).getFilename());
                    alarmWeekend.setDownloadableSound(true);
                }
                else {
                    alarmWeekend.setSoundName(AlarmAppMgr.instance().getDefaultSoundName());
                    alarmWeekend.setSoundFile(AlarmAppMgr.instance().getDefaultSoundFileName());
                    alarmWeekend.setDownloadableSound(false);
                }
                alarmWeekend.setActive(false);
                alarmWeekend.setSnoozeDuration(10);
                alarmWeekend.setFadeDuration(10);
                alarmWeekend.setAlarmHour(7); //Wake up later on weekends
                alarmWeekend.setAlarmMinute(0);
                //Days set to Sat-Sun by default
                alarmWeekend.setMondaySet(false);
                alarmWeekend.setTuesdaySet(false);
                alarmWeekend.setWednesdaySet(false);
                alarmWeekend.setThursdaySet(false);
                alarmWeekend.setFridaySet(false);
                alarmWeekend.setSaturdaySet(true);
                alarmWeekend.setSundaySet(true);
                alarmWeekend.setId(2000);
                alarmWeekend.setFamilyId(2000);
                alarmWeekend.setVolumeSetting(maxVolume);

                //Actually save the alarms
                addNewAlarm(alarm);
                addNewAlarm(alarmWeekend);
                // Both defaults are inactive, so a refresh is not needed and nothing is registered
                // here.
                doSaveAlarms(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlarmSharedPreferences.setDefaultAlarmsCreated(false); //Try again next time if there's been an error
        }
    }
    public long getAlarmJustReceivedID() {
        return alarmJustReceivedID;
    }

    /**
     * The download always uses request code 10000, so the first cancel plus the new schedule
     * replaces any earlier download. A time like "03:30" is split at the first colon into hour 3
     * and minute 30. A string with no colon throws during the split, which is only logged, so the
     * download stays cancelled.
     */
    public void scheduleDownload() {
        try {
            // always cancel the current alarm
            HTVAlarmReceiver.CancelAlarm(HTVApplication.appContext(), 10000);
            String time = AppMgr.instance().getAppDescription().getDailyTimeToDownloadSounds();
            if (time != null && !time.equals("")) {
                String sHour = time.substring(0, time.indexOf(":"));
                String sMinute = time.substring(time.indexOf(":") + 1);
                Log.w("alarm", "scheduling download for " + sHour + ":" + sMinute);
                int hour = Integer.parseInt(sHour);
                int minute = Integer.parseInt(sMinute);
                Calendar c = instance().getNextCalendarDayWithTime(hour, minute);
                HTVAlarmReceiver.ScheduleDownload(HTVApplication.appContext(), 10000, c.getTimeInMillis());
            }
            else {
                // if there isn't a time set, use 'now plus 24 hours'
                Log.w("alarm", "scheduling download for now plus 24 hours");
                // The fallback fires exactly one calendar day from the current moment, with no
                // rounding to a set time of day.
                Date currDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(currDate);
                c.add(Calendar.DAY_OF_MONTH, 1);
                HTVAlarmReceiver.ScheduleDownload(HTVApplication.appContext(), 10000, c.getTimeInMillis());
            }
        }
        catch(Exception e)
        {
            Log.e("alarm", "error scheduling: " + e.getMessage());
        }
    }

    private String getAlarmFilePath() {
        // This file is read only during the one-time legacy migration; current alarms are stored
        // in preferences.
        return getDataPath() + "/alarms.json";
    }


    /**
     * Copies each field from the old record. fade becomes fadeDuration, snooze becomes
     * snoozeDuration, volume becomes volumeSetting, and oneShot becomes the snooze flag. A null
     * input gives an empty list.
     */
    private ArrayList<HTV_Alarm> translateAlarmsFromV1(ArrayList<HTV_Alarm_V1> legacyAlarms) {
        Log.i("alarm", "translate legacy");
        ArrayList<HTV_Alarm> newAlarms = new ArrayList<>();

        if (legacyAlarms != null) {
            Log.i("alarm", "legacyAlarms not null!");
            for (HTV_Alarm_V1 oldAlarm : legacyAlarms) {
                HTV_Alarm newalarm = new HTV_Alarm(oldAlarm.getAlarmHour(),oldAlarm.getAlarmMinute());
                newalarm.setActive(oldAlarm.isActive());
                newalarm.setDownloadableSound(oldAlarm.isDownloadableSound());
                newalarm.setFadeDuration(oldAlarm.getFade());
                newalarm.setFamilyId(oldAlarm.getFamilyId());
                newalarm.setId(oldAlarm.getId());
                newalarm.setSnoozeAlarm(oldAlarm.isOneShot());
                newalarm.setLastMillisSet(oldAlarm.getLastMillisSet());
                newalarm.setName(oldAlarm.getName());
                newalarm.setMondaySet(oldAlarm.isMondaySet());
                newalarm.setTuesdaySet(oldAlarm.isTuesdaySet());
                newalarm.setWednesdaySet(oldAlarm.isWednesdaySet());
                newalarm.setThursdaySet(oldAlarm.isThursdaySet());
                newalarm.setFridaySet(oldAlarm.isFridaySet());
                newalarm.setSaturdaySet(oldAlarm.isSaturdaySet());
                newalarm.setSundaySet(oldAlarm.isSundaySet());
                newalarm.setSnoozeDuration(oldAlarm.getSnooze());
                newalarm.setSoundFile(oldAlarm.getSoundFile());
                newalarm.setSoundName(oldAlarm.getSoundName());
                newalarm.setVolumeSetting(oldAlarm.getVolume());
                Log.i("alarm", "translated alarm");

                newAlarms.add(newalarm);
            }

        }
        return newAlarms;
    }

    /**
     * Compares the daylight-saving state now with the state at the same time one day later. When
     * they differ, every alarm is re-registered with a fresh next-occurrence time. Failures are
     * only printed.
     */
    public void rescheduleForDST() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        Date tomorrow = getTomorrow(now);
        if ( (tz.inDaylightTime(now) != tz.inDaylightTime(tomorrow))) {
            Log.i("alarm","need to reschedule for DST");
            try {
                doSaveAlarms(true);
            } catch (HTV_AlarmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one calendar day and keeps the same wall-clock time.
     */
    private Date getTomorrow(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
}
