/*
 * Shows the alarms the user has set up, leaving out snooze alarms, and lets the user tap one to
 * edit it, long-press one to delete it, tick its checkbox to switch it on or off, create a new
 * alarm, toggle keeping the screen on, and send feedback by email. The field alarmsForListView
 * holds the filtered list; onResume and the delete handler rebuild it, and the inner adapter and
 * every click handler read it by row position. onCreate sends the user to the splash screen if the
 * app has not been initialized, and then builds no views at all.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.HTV_AlarmException;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HTV_Alarm;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.FileManager;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own long-click listener, so a long press on any row runs onItemLongClick.
 */
public class MainSettingsActivity extends Activity implements AdapterView.OnItemLongClickListener
{
	private ListView alarmsList;
	private TextView noAlarmsTextView;
	private Button reportBugButton;
	private CheckBox tglAutoLock;
	private AlarmListAdapter alarmListAdapter = null;
	/**
	 * Non-snooze alarms in the order the manager returns them. Row positions index straight into
	 * this list, so it must be replaced before the adapter is told the data changed.
	 */
	private List<HTV_Alarm> alarmsForListView;
	/**
	 * Row that opened the delete dialog, kept because the dialog's Yes handler runs later.
	 */
	private int longClickPos;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (!AppMgr.instance().hasbeenInitialized())
		{
			// Re-direct to the SplashScreen if the app hasn't been initialized.
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.setClass(HTVApplication.appContext(), SplashActivity.class);
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
            this.finish();
		}
		else
		{
			setContentView(R.layout.activity_main_settings);
			
			noAlarmsTextView = (TextView) findViewById(R.id.alarmSettingsNoneTextView);
			
			tglAutoLock = (CheckBox) findViewById(R.id.tglAutoLock);
			
			reportBugButton = (Button) findViewById(R.id.alarmSettingsEmailButton);
			// The button label carries the versionName from the package's PackageInfo.
			reportBugButton.setText("Report Issue for v" + getApplicationVersionNumber());			
			
			alarmsList = (ListView) findViewById(R.id.alarmSettingsAlarmsListView);
			alarmsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(MainSettingsActivity.this, EditAlarmActivity.class);
					
					// Passes the alarm's id, not the row position, so the editor finds the alarm
					// by id.
					intent.putExtra("id", alarmsForListView.get(position).getId());
				
					startActivity(intent);
				}
			});
			
			alarmsList.setLongClickable(true);
			alarmsList.setOnItemLongClickListener(this);
			
			// Runs on every creation of this screen, copying the .mp3 assets into internal
			// storage.
			FileManager.copyFilesFromAssetsToInternalFileStore(this, ".mp3");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reads the stored preference again on each resume rather than trusting the checkbox's
		// earlier state.
		tglAutoLock.setChecked(AlarmSharedPreferences.getKeepScreenOn());
		
		// Visibility is decided from the alarms the list shows, so a list holding only snoozes
		// shows the no-alarms text.
		if (HTV_AlarmManager.instance().getAllAlarms() == null || getAlarmsFromListThatAreNotSnoozes(HTV_AlarmManager.instance().getAllAlarms()).size() == 0)
		{
			Log.i("alarm", "main settings get list of alarms");
			// Example: if the manager holds only two snooze alarms, the filtered list has size 0,
			// so this branch shows the text and hides the list.
			noAlarmsTextView.setVisibility(View.VISIBLE);
			alarmsList.setVisibility(View.GONE);
		}
		else
		{
			Log.i("alarm", "main settings get list of alarms");
			noAlarmsTextView.setVisibility(View.GONE);
			alarmsList.setVisibility(View.VISIBLE);
			List<HTV_Alarm> allAlarms = HTV_AlarmManager.instance().getAllAlarms();
			alarmsForListView = getAlarmsFromListThatAreNotSnoozes(allAlarms);
			
			// Builds a fresh adapter on each resume, so edits made in the create or edit screens
			// appear on return.
			alarmListAdapter = new AlarmListAdapter();
			alarmsList.setAdapter(alarmListAdapter);
		}

        // Applies the window flag again on resume so it matches the stored preference.
        if (AlarmSharedPreferences.getKeepScreenOn())
        {
        	Log.i("alarm", "keep screen on");
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
	
	/**
	 * Returns a new list and leaves the input as it is, keeping order: [A, snooze, B] gives [A,
	 * B]. The input must not be null, so callers check for null first.
	 */
	private List<HTV_Alarm> getAlarmsFromListThatAreNotSnoozes(List<HTV_Alarm> allAlarms)
	{
		List<HTV_Alarm> filter = new ArrayList<HTV_Alarm>();
		
		for(HTV_Alarm alarm : allAlarms)
		{
			if(!alarm.isSnoozeAlarm())
			{
				filter.add(alarm);
			}
		}
		
		return filter;
	}
	
	/**
	 * Runs after the checkbox has already toggled itself, so isChecked() gives the new value to
	 * store and apply.
	 */
	public void toggleAutoLock(View v)
	{
		if (tglAutoLock.isChecked())
		{
			AlarmSharedPreferences.setKeepScreenOn(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Settings/Disable Autolock - on", "");			
		}
		else
		{
			AlarmSharedPreferences.setKeepScreenOn(false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Settings/Disable Autolock - off", "");			
		}
	}

	public void createNewAlarm(View view)
	{
		Intent intent = new Intent(this, CreateAlarmActivity.class);
		
		startActivity(intent);
	}

	public void cancel(View view)
	{
		finish();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
	{

               Log.d("dispatchTouchEvent", "MainSettingsActivity");
               // Each touch records the current time for dark mode, then passes the event on so
               // normal touch handling still happens.
               AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());

        return super.dispatchTouchEvent(ev);
    }
	
	private String getApplicationVersionNumber()
	{
		PackageManager manager = getPackageManager(); 
        PackageInfo info = null; 
        try 
        { 
                info = manager.getPackageInfo(getPackageName(), 0); 
        } 
        catch (PackageManager.NameNotFoundException e) 
        { 
                e.printStackTrace(); 
        } 
        return info.versionName; 
	}
	
	public void sendEmail(View view)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@alarmclock.example"});
		String callLetters = AppMgr.instance().getAppDescription().getCallLetters();
		i.putExtra(Intent.EXTRA_SUBJECT, callLetters + " Android Alarm Clock Feedback");
		i.putExtra(Intent.EXTRA_TEXT   , "");
		
		try 
		{
		    // With no matching app, startActivity throws ActivityNotFoundException, which is
		    // turned into a toast.
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} 
		catch (ActivityNotFoundException ex)
		{
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The dialog callback runs after this method returns, so the position has to be kept in a
		// field.
		longClickPos = position;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Alarm")
        .setMessage("Would you like to delete this alarm?")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        {
             public void onClick(DialogInterface dialog, int id)
             {
            	try 
            	{
            		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Settings/Delete Alarm", "");            		
            		
					// Uses the list as it stood when the dialog opened, so longClickPos still
					// points at the row the user pressed.
					HTV_Alarm alarm = alarmsForListView.get(longClickPos);
            
					HTV_AlarmManager.instance().deleteAlarm(alarm);
	            
					// Same show-or-hide rule as onResume, applied to the manager's list after the
					// deletion.
					if (HTV_AlarmManager.instance().getAllAlarms() == null || getAlarmsFromListThatAreNotSnoozes(HTV_AlarmManager.instance().getAllAlarms()).size() == 0)
					{
						Log.i("alarm", "main settings get list of alarms");
						noAlarmsTextView.setVisibility(View.VISIBLE);
						alarmsList.setVisibility(View.GONE);
					}
					else
					{
						Log.i("alarm", "main settings get list of alarms");
						noAlarmsTextView.setVisibility(View.GONE);
						alarmsList.setVisibility(View.VISIBLE);
		        
						List<HTV_Alarm> allAlarms = HTV_AlarmManager.instance().getAllAlarms();
					
						alarmsForListView = getAlarmsFromListThatAreNotSnoozes(allAlarms);				
					
						// Only notifies the existing adapter, which reads alarmsForListView
						// directly and so picks up the new list.
						alarmListAdapter.notifyDataSetChanged();
					}
				} 
            	catch (Exception e) {		}
                
                dialog.dismiss();
             }
         })
         .setNegativeButton("No", new DialogInterface.OnClickListener() 
         {
    	 	public void onClick(DialogInterface dialog, int id)
    	 	{
    	 		dialog.dismiss();
             }
          });
      
          AlertDialog ad = builder.create();
          ad.show();

		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			Log.i("alarm", "clear cache");
			// Frees the image loader's memory cache when this screen is destroyed.
			ImageLoader.getInstance().clearMemoryCache();
		}
		catch(Exception e)
		{
			Log.e("alarm", "error clear cache = " + e.getMessage());			
		}
	}

    /**
     * Reads the outer activity's alarmsForListView on every call, so replacing that field changes
     * what the list shows.
     */
    class AlarmListAdapter extends BaseAdapter
	{
    	@Override
    	public int getCount()
    	{
    		return alarmsForListView.size();
    	}

    	@Override
    	public Object getItem(int position)
    	{
    		return alarmsForListView.get(position);
    	}

    	@Override
    	public long getItemId(int position)
    	{
    		// The row position doubles as the item id.
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		ViewHolder holder;
    		final View view;

    		// The click listener is attached only when a row view is first inflated. Recycled rows
    		// keep their listener and get their position through the checkbox tag.
    		if(convertView == null)
    		{
    			LayoutInflater inflater = LayoutInflater.from(MainSettingsActivity.this);
    			view = inflater.inflate(R.layout.alarmlist_item, parent, false);

    			holder = new ViewHolder();

    			holder.topText = (TextView) view.findViewById(R.id.alarmListTopTextView);
    			holder.bottomText = (TextView) view.findViewById(R.id.alarmListBottomTextView);
    			holder.enableCheckBox = (CheckBox) view.findViewById(R.id.alarmListEnabledCheckbox);
    			
    			holder.enableCheckBox.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    	try 
                    	{
                    		CheckBox cb = (CheckBox) v;
                    		
                    		// The row position is kept in the checkbox tag because rows get recycled
                    		int rowPos = (Integer) cb.getTag();
                    		// Looks the alarm up again by id through the manager, so the change
                    		// lands on the manager's own object before saveAlarms(true) persists
                    		// it.
                    		HTV_Alarm tempAlarm = HTV_AlarmManager.instance().getAlarm(alarmsForListView.get(rowPos).getId());
                    		tempAlarm.setActive(cb.isChecked());
                    		
							HTV_AlarmManager.instance().saveAlarms(true);
							
							// The warning shows only the first time any alarm is switched on. The
							// flag is set before the dialog is built, so it will not show again
							// even if showing it fails.
							if (cb.isChecked() && !AlarmSharedPreferences.getForceCloseWarning())
							{
								try
								{
									AlarmSharedPreferences.setForceCloseWarning(true);
									
							          AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							          builder.setTitle("Warning!")
							          .setMessage("Alarm saved. Do not force close this app; doing so may stop alarms.")
							          .setCancelable(false)
							          .setPositiveButton("OK", new DialogInterface.OnClickListener() 
							          {
							               public void onClick(DialogInterface dialog, int id)
							               {
							            	   dialog.dismiss();
							            	   
							            	   // Pressing OK closes this settings screen as well as
							            	   // the dialog.
							            	   finish();
							               }
							           });
							      
							          AlertDialog ad = builder.create();
							          ad.show();							
								}
								catch(Exception e)
								{
									Log.e("alarm", "error showing warning: " + e.getMessage());
								}
							}
						} 
                    	catch (HTV_AlarmException e)
						{
							Log.e("onClick", "error saving alarm: " + e.getMessage());
							e.printStackTrace();
						}
                    }
                });
    			
    			view.setTag(holder);
    		}
    		else
    		{
    			view = convertView;
    			holder = (ViewHolder) view.getTag();
    		}

    		// Resets the tag on every bind, including recycled views, so the checkbox listener
    		// reads this row's current position.
    		holder.enableCheckBox.setTag(position);
    		// Top line is the formatted time, then " - ", then the alarm name; the bottom line
    		// holds the schedule text.
    		holder.topText.setText(AlarmAppMgr.instance().makeTimeString(alarmsForListView.get(position).getAlarmHour(), alarmsForListView.get(position).getAlarmMinute()) + " - " + alarmsForListView.get(position).getName());
    		holder.bottomText.setText(Global_Static_Methods.getScheduleString(alarmsForListView.get(position)));
    		holder.enableCheckBox.setChecked(alarmsForListView.get(position).isActive());
    		
			return view;
    	}

    	private class ViewHolder
    	{
    		public TextView topText, bottomText;
    		public CheckBox enableCheckBox;
    	}
	}
}
