/*
 * Shows the alarm sounds in one list, lets the user preview a sound by tapping it, and returns the
 * confirmed sound to the caller as the activity result. The list has an optional downloadable
 * section under the header1 row, then a built-in section under the header2 row. createSoundScape
 * fills allSoundsList and allSoundsPairs side by side, so row i in the adapter, list and pair list
 * is the same sound. A tapped downloadable sound that is not yet on disk is fetched by
 * DownloadFileFromURL, whose completion calls tryToPlaySoundAfterDownload. One MediaPlayer plays
 * every preview, and saveAlarm, cancel, back and onDestroy release it.
 */
package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.adapters.KeyValueChooserAdapter;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.core.HB_Sound;
import com.elnefen.android.alarm.global.Global_Static_Methods;
import com.elnefen.android.alarm.mgrs.AlarmSharedPreferences;
import com.elnefen.android.alarm.mgrs.HTV_AlarmManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ChooseSoundActivity extends Activity {

    private ListView allSoundsListView;
    /**
     * Filled by createSoundScape together with allSoundsPairs, header rows included, so an adapter
     * position indexes both lists directly.
     */
    private ArrayList<HB_Sound> allSoundsList;
    private ArrayList<Pair> allSoundsPairs;
    private ArrayAdapter<Pair> allSoundsListAdapter;
    /**
     * Row of the confirmed sound, or -1 for none. It is set when createSoundScape matches the
     * incoming target or when a preview starts. saveAlarm returns RESULT_CANCELED while it is -1
     * or points at a header row.
     */
    private int allSoundsSetPosition = -1;
    /**
     * Row last tapped. The download path reads it only after the async task ends, to decide which
     * row to mark.
     */
    private int allSoundsClickedPosition = -1;
    /**
     * Reused for every preview and reset before each new data source. The close paths release it
     * and set the field to null.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private AudioManager mAudioManager;

    // Progress Dialog
    private ProgressDialog pDialog;

    // Progress dialog type (0 - for Horizontal progress bar)
    public static final int progress_bar_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app has not been initialized, the splash screen is started and this activity
        // finishes before any layout or field below is set up.
        if (!AppMgr.instance().hasbeenInitialized()) {
            Intent launchNextActivity;
            launchNextActivity = new Intent(Intent.ACTION_MAIN);
            launchNextActivity.setClass(HTVApplication.appContext(), SplashActivity.class);
            launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchNextActivity);
            finish();
        } else {
            setContentView(R.layout.activity_choose_sound);

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            //set volume to the one passed in
            int prevSetVolume = this.getIntent().getIntExtra("currentVolume", 6);
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, prevSetVolume, 0);
            String currentTarget = this.getIntent().getStringExtra("currentTarget");
            setVolumeControlStream(AudioManager.STREAM_ALARM);
            this.allSoundsListView = (ListView) findViewById(R.id.allSoundsListView);
            // Must run before the adapter is built: it creates allSoundsPairs and may set
            // allSoundsSetPosition to the row that matches currentTarget.
            createSoundScape(currentTarget);
            allSoundsListAdapter = new KeyValueChooserAdapter(this, R.layout.simple_row, allSoundsPairs, currentTarget);
            allSoundsListView.setAdapter(allSoundsListAdapter);
            allSoundsListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Header rows are HB_Sound objects with only a name set, so taps on
                            // them change nothing.
                            if (!allSoundsList.get(position).getName().equals("header1") && !allSoundsList.get(position).getName().equals("header2")) {
                                allSoundsClickedPosition = position;
                                // Built-in sounds play from the data path at once. Downloadable
                                // ones go through tryToPlaySound, which may download the file
                                // first.
                                if (!allSoundsList.get(position).isDownloadableSound()) {
                                    if (playSound(allSoundsList.get(position).getFilename())) {
                                        KeyValueChooserAdapter kvBasic = ((KeyValueChooserAdapter)allSoundsListAdapter);
                                        // Pair.second is the filename. The highlight and
                                        // allSoundsSetPosition move only when playback really
                                        // started, so a failed tap keeps the earlier choice.
                                        kvBasic.setCurrentTarget(allSoundsListAdapter.getItem(allSoundsClickedPosition).second);
                                        kvBasic.notifyDataSetChanged();
                                        allSoundsSetPosition = allSoundsClickedPosition;
                                    }
                                } else {
                                    allSoundsClickedPosition = position;
                                    Log.i("alarm", "trying to play sound: " + allSoundsList.get(position).getFilename());
                                    tryToPlaySound(allSoundsList.get(position).getFilename());
                                }
                            }
                        }
                    });
            // Scrolls to the row createSoundScape matched to the incoming target.
            allSoundsListView.setSelection(this.allSoundsSetPosition);

            // Applies the keep-screen-on preference to this window while the chooser is shown.
            if (AlarmSharedPreferences.getKeepScreenOn()) {
                Log.i("alarm", "keep screen on");
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }

    /**
     * Takes a bare filename and marks the row at allSoundsClickedPosition. The row comes from the
     * last tap, not from soundFile.
     */
    public void tryToPlaySoundAfterDownload(String soundFile) {
        if (playSound(soundFile)) {
            KeyValueChooserAdapter chooserAdapter = ((KeyValueChooserAdapter)allSoundsListAdapter);
            chooserAdapter.setCurrentTarget(allSoundsListAdapter.getItem(allSoundsClickedPosition).second);
            chooserAdapter.notifyDataSetChanged();
            allSoundsSetPosition = allSoundsClickedPosition;
        }
    }

    /**
     * Turns the URL into a local filename under the data path. If that file exists it plays at
     * once. If not and the device is online, a download starts and its onPostExecute plays the
     * file. Offline, or when any step throws, the user only sees the unavailable toast.
     */
    protected void tryToPlaySound(String url) {
        File file = null;
        try {
            String soundFile = FileSystemUtility.getFileNameFromUrl(url);
            Log.i("alarm", "soundFile name = " + soundFile);
            file = new File(HTV_AlarmManager.instance().getDataPath(), soundFile);

            if (file.exists()) {
                Log.i("alarm", "file exists " + soundFile);
                tryToPlaySoundAfterDownload(soundFile);
            } else if (Global_Static_Methods.isConnected(HTVApplication.appContext())) {
                new DownloadFileFromURL().execute(url);
            } else {
                Toast.makeText(this, "Sorry, this sound is temporarily unavailable.", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.i("alarm", "need to download " + url);
            Toast.makeText(this, "Sorry, this sound is temporarily unavailable.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Volume key events skip the default dispatch and report false. Volume down is logged on press
     * and volume up on release; every other key goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("alarm", "audiomanager stream volume = " + mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    Log.i("alarm", "audiomanager stream volume = " + mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    /**
     * Stops and resets the player only while it is playing, so an idle player keeps its state.
     */
    protected void stopPlaySound() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }
    }

    /**
     * Opens the file from the data path and returns true only when playback has started. Callers
     * use the result to decide whether to move the selection.
     */
    protected boolean playSound(String soundFile) {

        FileInputStream fis = null;

        try {

            try {
                // A missing file, including one whose download failed, ends here with a toast and
                // false.
                fis = new FileInputStream(HTV_AlarmManager.instance().getDataPath() + "//" + soundFile);
            } catch (Exception eFalse) {
                Toast.makeText(this, "Sorry, this sound is temporarily unavailable.", Toast.LENGTH_LONG).show();
                return false;
            }
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM), 0);
                // reset returns the player to its idle state, the only state in which
                // setDataSource is accepted. prepare is synchronous, so start follows at once.
                mMediaPlayer.reset();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                Toast.makeText(this, "Sorry, this sound is temporarily unavailable.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return false;
            }

            return true;

        } finally {
            // Runs on every return path. The descriptor may be closed once setDataSource has
            // returned, because the player keeps its own reference.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }



	/*
     * Async Task to download file from URL
	 */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when the URL is
         * malformed.
         */
        private String soundFile;

        /*
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i("alarm", "download show progress");
            // The first showDialog call runs onCreateDialog, which assigns pDialog, so pDialog is
            // non-null on the next line. Later calls reuse the cached dialog.
            showDialog(progress_bar_type);
            pDialog.setProgress(0);
        }

        /*
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                Log.i("alarm", "downloading");
                // With a malformed URL nothing is written, but onPostExecute still runs and tries
                // to play.
                if (Global_Static_Methods.IsMalformedURLException(f_url[0])) {
                    Log.i("alarm", "badURL");
                } else {
                    soundFile = FileSystemUtility.getFileNameFromUrl(f_url[0]);
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a tipical 0-100%
                    // progress bar
                    int lengthOfFile = connection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream(),
                            8192);

                    // Output stream

                    output = new FileOutputStream(HTV_AlarmManager.instance().getDataPath() + "/" + soundFile);

                    byte data[] = new byte[1024];

                    long total = 0;

                    // Progress is total*100/length, kept in long. Example: 102400 of 200000 bytes
                    // gives 10240000/200000 = 51 percent.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called; an unknown length (-1)
                        // gives no percentage
                        if (lengthOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }
                }

            } catch (Exception e) {
                Log.e("alarm", "error = " + e.getMessage());
                // A partial file would count as downloaded on the next tap, so it is removed.
                if (output != null)
                    new File(HTV_AlarmManager.instance().getDataPath(), soundFile).delete();
            } finally {
                // flushing output and closing streams
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (Exception e) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }

            // onPostExecute ignores this value and reads the soundFile field instead.
            return null;
        }

        /*
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                Log.v("alarm", "dl progress = " + progress[0]);
                // The percentage travels as a String because of the task's generic types, so it is
                // parsed back to an int.
                pDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
                Log.e("alarm", "error onProgressUpdate: " + e.getMessage());
            }

        }


        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            Log.i("alarm", "post Execute");
            try {
                // dismissDialog throws if the dialog was never shown; that is caught so playback
                // is still attempted.
                dismissDialog(progress_bar_type);
                pDialog.setProgress(0);
            } catch (Exception e) {

            }

            // After a failed or skipped download no file exists, so playSound shows the
            // unavailable toast and the selection stays as it was.
            tryToPlaySoundAfterDownload(soundFile);
        }

    }

    /**
     * Stops and releases the preview player, then returns the confirmed row. Example: with
     * allSoundsSetPosition 3, the extras are row 3's name, filename and downloadable flag, plus
     * the alarm stream's current volume.
     */
    public void saveAlarm(View view) {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e("alarm", "error stopping media player: " + e.getMessage());
        }

        Log.i("alarm", "allSoundsSetPosition = " + allSoundsSetPosition);
        if (allSoundsSetPosition == -1) {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
        } else if (allSoundsSetPosition > -1) {
            // A header row carries no file, so it counts as no choice.
            if (allSoundsList.get(allSoundsSetPosition).getName().equals("header1") || allSoundsList.get(allSoundsSetPosition).getName().equals("header2")) {
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("target", allSoundsList.get(allSoundsSetPosition).getName());
                resultIntent.putExtra("targetFile", allSoundsList.get(allSoundsSetPosition).getFilename());
                resultIntent.putExtra("targetVolume", mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                resultIntent.putExtra("targetDownloadable", allSoundsList.get(allSoundsSetPosition).isDownloadableSound());
                setResult(RESULT_OK, resultIntent);
            }
        }

        finish();
    }

    /**
     * Releases the player and returns RESULT_CANCELED with no extras, whatever was previewed.
     */
    public void cancel(View view) {

        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e("alarm", "error stopping media player: " + e.getMessage());
        }
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                // Max 100 matches the whole percentages published by doInBackground. The dialog
                // can be cancelled, which does not stop the download.
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("dispatchTouchEvent", "ChooseSoundActivity");
        // Every touch on this screen records the time of the last user action for dark mode.
        AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A press during a preview only stops it and keeps the screen open. A press with nothing
        // playing releases the player and leaves, so leaving during playback takes two presses.
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                } else {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            Log.e("alarm", "error stopping media player: " + e.getMessage());
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player if no close path has done so. pDialog is null when nothing was
        // downloaded; the dismiss call then throws, and that is caught and logged.
        super.onDestroy();
        // Save, cancel and back release the player already; any other end of the screen does it
        // here.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            pDialog.dismiss();
            pDialog = null;
        } catch (Exception e) {
            Log.e("alarm", "error killing dialog: " + e.getMessage());
        }

    }

    /**
     * Builds the parallel row lists and finds the row of currentTarget. Example with two
     * downloadable sounds: header1 is row 0, the downloads are rows 1 and 2, header2 is row 3 and
     * built-in sounds start at row 4. Downloadable filenames match when they contain the target,
     * built-in ones only when they equal it.
     */
    private void createSoundScape(String currentTarget) {
        allSoundsList = new ArrayList<HB_Sound>();
        allSoundsPairs = new ArrayList<Pair>();

        try {


            // rowIndex is the index the next row will get in allSoundsList. It must grow with every add,
            // header rows included, so that the stored positions line up with adapter rows.
            int rowIndex = 0;
            //Header First
            if (HTV_AlarmManager.instance().getDownloadedSoundList() != null && HTV_AlarmManager.instance().getDownloadedSoundList().size() > 0) {
                HB_Sound sound = new HB_Sound();
                sound.setName("header1");
                allSoundsList.add(sound);
                allSoundsPairs.add(Pair.create("header1", "header1"));
                rowIndex += 1;

                Log.i("alarm", "sound name target =" + currentTarget);
                //Downloadable List
                for (HB_Sound s : HTV_AlarmManager.instance().getDownloadedSoundList()) {
                    try {
                        s.setDownloadableSound(true);
                        Log.i("alarm", "sound name =" + s.getFilename());

                        // A null currentTarget makes contains throw. The catch below then skips
                        // this sound before it is added, so rowIndex stays in step with the lists.
                        if (s.getFilename().contains(currentTarget)) {
                            this.allSoundsClickedPosition = rowIndex;
                            this.allSoundsSetPosition = rowIndex;
                        }
                        allSoundsPairs.add(Pair.create(s.getName(), s.getFilename()));
                        allSoundsList.add(s);
                        rowIndex++;
                    } catch (Exception e) {
                        Log.e("alarm", "error creating downloadable soundscape: " + e.getMessage());
                    }
                }
            }

            //Header Second
            HB_Sound sound = new HB_Sound();
            sound.setName("header2");
            allSoundsList.add(sound);
            allSoundsPairs.add(Pair.create("header2", "header2"));
            rowIndex += 1;

            //Baked List
            if (HTV_AlarmManager.instance().getBakedSoundList() != null && HTV_AlarmManager.instance().getBakedSoundList().size() > 0) {
                for (HB_Sound s : HTV_AlarmManager.instance().getBakedSoundList()) {
                    try {
                        s.setDownloadableSound(false);

                        // equals with a null target is simply false, so built-in sounds are still
                        // listed.
                        if (s.getFilename().equals(currentTarget)) {
                            this.allSoundsClickedPosition = rowIndex;
                            this.allSoundsSetPosition = rowIndex;
                        }
                        allSoundsPairs.add(Pair.create(s.getName(), s.getFilename()));
                        allSoundsList.add(s);
                        rowIndex++;
                    } catch (Exception e) {
                        Log.e("alarm", "error creating baked soundscape: " + e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            // The lists keep whatever rows were added before the failure.
            Log.e("alarm", "error creating soundscape: " + e.getMessage());
        }
    }
}
