/*
 * A VideoView that tracks its own playback state and forwards MediaPlayer events to IMA ad player
 * callbacks and to one CompleteCallback listener. The constructor registers the view itself as the
 * completion, error and prepared listener. Play, pause and stop calls update the state and notify
 * the ad callbacks. Completion resets the player, then reports onEnded to the ad callbacks and
 * onComplete to the listener. setCompleteCallback must be called before the player prepares,
 * completes or fails, because those handlers call the listener without a null check.
 */
package com.elnefen.android.alarm.controls.dfp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A video view that provides callbacks.
 */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public interface CompleteCallback {
        void onComplete();
        void onError();
        void onPrepared();
    }

    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);

    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

    private PlaybackState state = PlaybackState.STOPPED;
    private CompleteCallback completeCallback;

    public TrackingVideoView(Context context) {
        super(context);
        // The super method is called directly because this class's own setOnCompletionListener
        // throws.
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        super.setOnPreparedListener(this);


    }
    public void setCompleteCallback(CompleteCallback callback) {
        completeCallback = callback;
    }

    /**
     * Toggles playing of the VideoView.
     */
    public void togglePlayback() {
        switch (state) {
            case PAUSED:
            case STOPPED:
                start();
                break;
            case PLAYING:
                pause();
        }
    }

    @Override
    public void start() {
        super.start();
        PlaybackState oldState = state;
        state = PlaybackState.PLAYING;
        // The previous state picks the event. From STOPPED the ad callbacks get onPlay, and from
        // PAUSED they get onResume. Calling start while already PLAYING notifies no one.
        switch (oldState) {
            case STOPPED:
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onResume();
                }
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // The state becomes PAUSED whatever it was before, and every ad callback gets onPause on
        // each call.
        state = PlaybackState.PAUSED;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        onStop();
    }

    /**
     * onStop only changes the state and notifies no one.
     */
    private void onStop() {
        if (state != PlaybackState.STOPPED) {
            state = PlaybackState.STOPPED;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The display is detached before reset and then reattached to this view's surface holder,
        // which leaves the player idle but still drawing into this view.
        mp.setDisplay(null);
        mp.reset();

        mp.setDisplay(getHolder());


        // Setting the state to STOPPED first means the next start reports onPlay rather than
        // onResume.
        onStop();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
            callback.onEnded();
        }


        completeCallback.onComplete(); //notify the listener that playback has finished

    }




    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // This flag stays true only when no ad callback is registered.
        boolean noAdCallback=true;
        Log.e("alarm","video view error");

        for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
            Log.e("alarm","adCallbacks error");
            noAdCallback=false;
            callback.onError();
        }
        onStop();

        // Only report to the listener when no ad callback handled the error
        if(noAdCallback){
            completeCallback.onError();
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Adds a callback for this video view to communicate with the IMA SDK.
     *
     * @param callback callback to add
     */
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        adCallbacks.add(callback);
    }

    /**
     * Removes a callback from this video view.
     *
     * @param callback callback to remove
     */
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        adCallbacks.remove(callback);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // The view registers itself as the only completion listener.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        completeCallback.onPrepared();

    }
}
