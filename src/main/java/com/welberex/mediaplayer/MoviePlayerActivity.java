/*
 * Plays one video stored inside a pack file, with subtitles, and closes itself when playback ends
 * or when the screen is touched after the first five seconds. onCreate prepares the pack manager
 * and the view. startVideo then reads the intent extras and binds the data source and the subtitle
 * runnable. onResume starts playback.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welberex.PackFilesManager;
import com.welberex.R;
import com.welberex.Test;

import java.util.ArrayList;

/**
 * Media player to display video subtitles
 */
public class MoviePlayerActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener {

    private VideoViewPatched mVideoView = null;
    private MediaPlayerSubtitlesRunnable mUpdateSubtitlesRunnable = null;
    private PackFilesManager mPackFilesManager = null;

    /**
     * Handles activity startup
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Test.setupOrientationForActivity(MoviePlayerActivity.this);

        mPackFilesManager = new PackFilesManager();
        mPackFilesManager.Init(MoviePlayerActivity.this);
        final boolean areResolutionsChecked = mPackFilesManager.SetUpAndCheckResolutions(this);

        if(!areResolutionsChecked)
            this.finish();

        setContentView(R.layout.video);
        mVideoView = (VideoViewPatched) findViewById(R.id.video_view);

        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.setOnTouchListener(this);
        mVideoView.setOnCompletionListener(this);

        mVideoView.requestFocus();
        mVideoView.requestLayout();
        mVideoView.invalidate();

        if(!startVideo())
        {    // Video Error
            finish();
        }
    }


    /**
     * Returns true only when the pack's descriptor opens. The intent extras must hold packName,
     * offset, size and volume, and subtitles is read as a parcelable list.
     */
    private boolean startVideo()
    {
        boolean res = false;
        Bundle videoInfo = getIntent().getExtras();

        String packName = videoInfo.getString("packName");
        int startOffset = videoInfo.getInt("offset");
        int length = videoInfo.getInt("size");
        float volume = videoInfo.getFloat("volume");

        AssetFileDescriptor afd = mPackFilesManager.GetAssetFileDescriptorByName(packName, false);

        if (afd == null)
        {
            Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
        }
        else
        {
            // The offset extra is relative to the asset, so the asset's own start inside the pack
            // file is added. For example, an asset start of 4096 plus an offset of 100 reads size
            // bytes from byte 4196.
            mVideoView.setDataSource(afd.getFileDescriptor(), startOffset + afd.getStartOffset(), length );
            mVideoView.setVolume(volume);

            TextView subtitlesTextView = (TextView)findViewById(R.id.subtitle_text_view);

            ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");
            // onTouch reads the playback position from this runnable, so it must exist before
            // touches arrive.
            mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(mVideoView, subtitles, subtitlesTextView);
            res = true;
        }
        return res;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is applied again after each configuration change, as in onCreate.
        Test.setupOrientationForActivity(MoviePlayerActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume rewinds to 0, so a video paused in onPause starts over instead of
        // continuing.
        mVideoView.seekTo(0);
        mVideoView.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches during the first 5000 ms of playback are consumed with no effect; after that,
        // any touch closes the player.
        if(mUpdateSubtitlesRunnable.getCurrentPosition() > 5000) //user can touch screen only after 5s
        {
            finish();
            // Passing 0, 0 turns off the exit animation; onCompletion does the same.
            overridePendingTransition(0, 0);
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.w("MoviePlayerActivity", "onCompletion");
        finish();
        overridePendingTransition(0, 0);
    }
}
