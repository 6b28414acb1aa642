/*
 * Plays one fixed video URL full screen in a VideoView with standard media controls, behind the
 * same initialization guard as VideoActivity. A spinner shows until the player is prepared, and
 * the activity closes when playback completes.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.AppMgr;

public class VideoActivity_Legacy extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	RelativeLayout		mainLayout;
	ProgressBar			pb;

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
		
		// Without app initialization, the splash screen is launched in a new task and this
		// activity closes.
		if (AppMgr.instance().hasbeenInitialized() == false)
		{
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(HTVApplication.appContext(), SplashActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			try
			{
				String path = "http://video.example/sample.mp4";
				Uri uri = Uri.parse(path);
				Log.e("whatevs", "uri = " + path);
				setContentView(R.layout.video_activity_legacy);
				VideoView video_player_view = (VideoView) findViewById(R.id.fullScreenVideoView_legacy);
				// The controller is anchored to the video view and drives it for play, pause and
				// seek.
				MediaController mc = new  MediaController(this);
				mc.setAnchorView(video_player_view);
				mc.setMediaPlayer(video_player_view);
				video_player_view.setMediaController(mc);        
				video_player_view.setVideoURI(uri);
				pb = (ProgressBar)findViewById(R.id.fullScreenVideoSpinner_legacy);
								
				video_player_view.start();
				video_player_view.setOnPreparedListener(this);
				video_player_view.setOnCompletionListener(this);
				mainLayout = (RelativeLayout)findViewById(R.id.videoActivityMainLayout);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			}
			catch (Exception e)
			{
				Log.e("Activity_Full_Video onCreate", "error: " + e.getMessage());
				Toast noPlay = Toast.makeText(this, "Sorry. This content cannot currently be shown", Toast.LENGTH_SHORT);
				noPlay.show();
			}
		}
	}
    
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		// Hides the loading spinner once the stream is ready to play.
		pb.setVisibility(View.GONE);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Closes the screen as soon as the video ends.
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
