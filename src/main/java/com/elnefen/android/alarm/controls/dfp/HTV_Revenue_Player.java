package com.elnefen.android.alarm.controls.dfp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * The video player of the full-screen video screen: one TrackingVideoView that plays both the
 * preroll ads (as the IMA SDK's VideoAdPlayer) and the content, with a container above it where
 * the SDK draws its ad UI.
 */
public class HTV_Revenue_Player extends RelativeLayout implements VideoAdPlayer {

    private final TrackingVideoView videoView;
    private final FrameLayout adUiContainer;
    private String contentUrl;
    /**
     * Cleared by loadAd and set again by playContent or resumeContent, so it tells what the single
     * view holds now.
     */
    private boolean contentPlaying = false;
    private int savedPosition = 0;

    public HTV_Revenue_Player(Context context) {
        super(context);
        videoView = new TrackingVideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, videoParams);
        adUiContainer = new FrameLayout(context);
        // Added after the video view, so the ad UI lies on top of it and gets touches first.
        addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCompletionCallback(TrackingVideoView.CompleteCallback callback) {
        videoView.setCompleteCallback(callback);
    }

    public ViewGroup getUiContainer() {
        return adUiContainer;
    }

    /**
     * Plays the content from its start.
     */
    public void playContent(String url) {
        contentUrl = url;
        contentPlaying = true;
        // A new content URL starts at zero, not at the position saved for the previous one.
        savedPosition = 0;
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void pauseContent() {
        // Saved before pausing, because loading an ad replaces the path and loses the content's
        // position.
        savePosition();
        videoView.pause();
    }

    /**
     * Puts the content back into the view after an ad, at the position saved when it paused.
     */
    public void resumeContent() {
        // After an ad the view holds the ad's path, so the content path is set again; content that
        // never left keeps its path.
        if (!contentPlaying) {
            contentPlaying = true;
            videoView.setVideoPath(contentUrl);
        }
        // Seek comes before start so playback resumes at the saved point rather than at zero.
        restorePosition();
        videoView.start();
    }

    /**
     * True while the view holds the content rather than an ad.
     */
    public boolean isContentPlaying() {
        return contentPlaying;
    }

    public void savePosition() {
        savedPosition = videoView.getCurrentPosition();
    }

    public void restorePosition() {
        videoView.seekTo(savedPosition);
    }

    // VideoAdPlayer: the ad plays in the same view, which reports to the SDK's callbacks.

    @Override
    public void loadAd(String url) {
        contentPlaying = false;
        videoView.setVideoPath(url);
    }

    @Override
    public void playAd() {
        videoView.start();
    }

    @Override
    public void stopAd() {
        videoView.stopPlayback();
    }

    @Override
    public void pauseAd() {
        videoView.pause();
    }

    @Override
    public void resumeAd() {
        videoView.start();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        videoView.addCallback(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        videoView.removeCallback(callback);
    }

    @Override
    public VideoProgressUpdate getProgress() {
        // The SDK gets real times only for an ad whose duration is known; content or an unprepared
        // video reports not ready.
        if (contentPlaying || videoView.getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(videoView.getCurrentPosition(), videoView.getDuration());
    }
}
