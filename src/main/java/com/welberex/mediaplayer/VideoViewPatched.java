/*
 * Owns one MediaPlayer for its whole life and forwards playback calls to it. The surface callbacks
 * attach the player's display when the surface exists and detach it when the surface is destroyed.
 * setDataSource also prepares the player, so a movie must be set before start.
 */
package com.welberex.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a slice of a file descriptor, such as a movie inside a pack file, on its surface.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback
{
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	public VideoViewPatched(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setDataSource(FileDescriptor fd, long offset, long length)
	{
		try
		{
			// The offset and length pick a slice of the descriptor, so a movie stored inside a
			// larger file plays without being copied.
			mMediaPlayer.setDataSource(fd, offset, length);
			// Prepares synchronously on the calling thread.
			mMediaPlayer.prepare();
		}
		catch (IOException e)
		{
			Log.e("VideoViewPatched", "Can't open the movie: " + e.getMessage());
		}
	}

	public void setVolume(float volume)
	{
		mMediaPlayer.setVolume(volume, volume);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mMediaPlayer.setOnCompletionListener(listener);
	}

	public void start()
	{
		mMediaPlayer.start();
	}

	public void pause()
	{
		mMediaPlayer.pause();
	}

	public void seekTo(int msec)
	{
		mMediaPlayer.seekTo(msec);
	}

	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Drops the display so the player doesn't hold a destroyed surface; surfaceCreated
		// attaches it again.
		mMediaPlayer.setDisplay(null);
	}
}
