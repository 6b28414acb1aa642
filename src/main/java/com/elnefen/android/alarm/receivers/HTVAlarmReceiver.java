/*
 * Handles the broadcasts scheduled by SetAlarm and ScheduleDownload, as well as broadcasts that
 * carry an action. Without an action, the "id" extra selects either the sync service (id 10000) or
 * an HTV_Alarm from HTV_AlarmManager. A found alarm opens AlarmReceiverActivity only if today is
 * one of its set weekdays; otherwise DST rescheduling is requested. An unknown id is cancelled but
 * still opens the activity. With an action, all alarms are saved again. The static helpers key
 * PendingIntents by the id cast to int, so SetAlarm, CancelAlarm and this receiver must agree on
 * that id.
 */
package com.elnefen.android.alarm.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.elnefen.android.alarm.HTV_AlarmException;
import com.elnefen.android.alarm.activities.AlarmReceiverActivity;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.elnefen.android.alarm.services.ScheduledSyncSoundService;

import java.util.Calendar;

public class HTVAlarmReceiver extends WakefulBroadcastReceiver {


	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// intents without an action trigger an alarm,
		// intents with an action cause the alarms to be saved again.
		
		Log.i("alarm", "alarm receiver");
		
		String intentAction = intent.getAction();
		
		// SetAlarm builds its intents with only a component and the "id" extra, so they arrive
		// here with a null action; any action at all goes to the save branch.
		if(intentAction == null)
		{
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// A missing extra gives 0, which is then looked up like any other id.
			long alarmID = intent.getLongExtra("id", 0);
		
			Log.i("alarm", "received alarm with id = " + alarmID);
			
			// This id skips the alarm lookup and starts the sync service under a wake lock, just
			// as HTVDownloadReceiver does.
			if(alarmID == 10000)
			{
				
				Intent service = new Intent(context, ScheduledSyncSoundService.class);
		        startWakefulService(context,  service);
				
				return;
				
			}
			
			
			HTV_Alarm currentAlarm = HTV_AlarmManager.instance().getAlarm(alarmID);
			
			if(currentAlarm != null)
			{
				Log.i("alarm", "found alarm with id = " + alarmID + "!");
				boolean validAlarm = validateShouldFireToday(currentAlarm);
				
				
				//start new intent
				
				if(validAlarm)
				{
					Log.i("alarm", "alarm valid for today");
					Intent alarmIntent = new Intent(context, AlarmReceiverActivity.class);
					// setFlags below overwrites this value; NEW_TASK is kept in both branches
					// because the activity is started from the application context, not from an
					// activity.
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if(currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						// CLEAR_TASK exists from API 11 and also removes any activities already in
						// the target task before the alarm screen starts.
						alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					else
					{
						alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					
					alarmIntent.putExtra("id", alarmID);
					context.getApplicationContext().startActivity(alarmIntent);
					
					Log.i("alarm", "start activity");
					
				}
				else
				{
					Log.i("alarm", "alarm not valid for today");
					Log.i("alarm", "check if we need to reschedule for DST");
					// The alarm fired on a day it is not set for, so no activity starts and only
					// the DST check runs.
					HTV_AlarmManager.instance().rescheduleForDST();
					
				}
			}
			else
			{
				Log.i("alarm", "unknown alarm!");
				
				// No stored alarm matches this id, so its PendingIntent is cancelled to stop it
				// firing again.
				CancelAlarm(context.getApplicationContext(), alarmID);
				
				//still start the activity
				
				Intent alarmIntent = new Intent(context, AlarmReceiverActivity.class);
				alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if(currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else
				{
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				alarmIntent.putExtra("id", alarmID);
				context.getApplicationContext().startActivity(alarmIntent);
				
				Log.i("alarm", "start activity");
			}
			
		}
		else
		{
			// an action was received: save the alarms again
			
			Log.i("alarm", "received " + intent.getAction() );
			
			try 
			{
				HTV_AlarmManager.instance().saveAlarms(true);
			} 
			catch (HTV_AlarmException e) 
			{
				Log.e("alarm", "error saving = " + e.getMessage());
				e.printStackTrace();
			} 
		}
	}
	

	
	private static boolean validateShouldFireToday(HTV_Alarm alarm)
	{
		
		boolean retVal = true;
		
		// When isNeverSet reports true, retVal stays true and the alarm is valid on any day.
		// Otherwise only today's weekday flag decides; on a Tuesday with only Monday and Friday
		// set, foundValidDay stays false.
		if(!Global_Static_Methods.isNeverSet(alarm))
		{
				Calendar dateCal = Calendar.getInstance();
				// The weekday is taken in the device's default time zone at the moment of receipt.
				int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
				
				boolean foundValidDay = false;
				
				if(dayOfWeek == Calendar.MONDAY && alarm.isMondaySet())
					foundValidDay = true;
				else if(dayOfWeek == Calendar.TUESDAY && alarm.isTuesdaySet())
					foundValidDay= true;
				else if(dayOfWeek ==Calendar.WEDNESDAY && alarm.isWednesdaySet())
					foundValidDay = true;
				else if(dayOfWeek == Calendar.THURSDAY && alarm.isThursdaySet())
					foundValidDay = true;
				else if(dayOfWeek == Calendar.FRIDAY && alarm.isFridaySet())
					foundValidDay = true;
				else if(dayOfWeek == Calendar.SATURDAY && alarm.isSaturdaySet())
					foundValidDay = true;
				else if(dayOfWeek == Calendar.SUNDAY && alarm.isSundaySet())
					foundValidDay = true;
				
				retVal = foundValidDay;			
			
			
		}
		
		
		return retVal;
	}
	
	
	// set alarm with or without repeat
	public static void SetAlarm(Context context, long alarmID, long time, boolean doNotRepeat)
	{
		
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(context, HTVAlarmReceiver.class);
		
		Log.i("alarm", "putting extra = " + alarmID);
		
		i.putExtra("id", alarmID);
		
		
		if(doNotRepeat)
		{
			//add to main intent
			
			Log.i("alarm", "setting one time");
			
			// The request code is the id truncated to int; FLAG_CANCEL_CURRENT drops any earlier
			// PendingIntent with the same code and component, so the new "id" extra is the one
			// delivered.
			PendingIntent pi = PendingIntent.getBroadcast(context, (int)alarmID, i, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
			
			
			// Up to ten checks: with FLAG_NO_CREATE the lookup returns null when no matching
			// PendingIntent exists. Extras are ignored in matching, so the bare intent finds the
			// one just created. Each miss posts the same alarm again.
			for (int j=0; j<10; j++)
			{
			
				PendingIntent iPI = PendingIntent.getBroadcast(context, (int)alarmID, new Intent(context, HTVAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
			
				boolean isPIWritten = iPI != null ? true : false;
			
				if(isPIWritten)
				{
					Log.w("alarm", "pending intent written");
					break;
				}
				else
				{
					Log.w("alarm", "pending intent didn't get written");
					am.set(AlarmManager.RTC_WAKEUP, time, pi);
				}
			}
			
		}
		else
		{
			PendingIntent pi = PendingIntent.getBroadcast(context, (int)alarmID, i, PendingIntent.FLAG_CANCEL_CURRENT);
			// Fires every INTERVAL_DAY from the first trigger time; the weekday check in onReceive
			// decides whether a given day opens the activity.
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
		
		}
		
	}
	
	
	public static void CancelAlarm(Context context, long alarmID)
	{
	
		
		// Matches on the same request code and component as SetAlarm, ignoring extras;
		// FLAG_NO_CREATE creates nothing, so an id with no live PendingIntent is left alone.
		PendingIntent iPI = PendingIntent.getBroadcast(context, (int)alarmID, new Intent(context, HTVAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
		
		boolean isPIWritten = iPI != null ? true : false;
		
		if(isPIWritten)
		{
			Log.i("alarm", "alarm is active and can be cancelled");
			
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(iPI);
			
		}
		
	}
	
	public static void ScheduleDownload(Context context, long instanceID, long time)
	{
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(context, HTVDownloadReceiver.class);
		
		Log.i("alarm", "putting extra = " + instanceID);
		i.putExtra("id", instanceID);
		
		
		
		// These PendingIntents target HTVDownloadReceiver, so they stay distinct from alarm
		// PendingIntents with the same numeric id.
		PendingIntent pi = PendingIntent.getBroadcast(context, (int)instanceID, i, PendingIntent.FLAG_CANCEL_CURRENT);
	
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
		
		// check this one is written
		
		for (int j=0; j<10; j++)
		{
		
			PendingIntent iPI = PendingIntent.getBroadcast(context, (int)instanceID, new Intent(context, HTVDownloadReceiver.class), PendingIntent.FLAG_NO_CREATE);
		
			boolean isPIWritten = iPI != null ? true : false;
		
			if(isPIWritten)
			{
				Log.w("alarm", "pending intent successfully posted");
				break;
			}
			else
			{
				Log.w("alarm", "pending intent not successfully posted");
				am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
			}
		}
		
	}


}
