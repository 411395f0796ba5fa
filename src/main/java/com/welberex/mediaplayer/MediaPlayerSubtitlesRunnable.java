package com.welberex.mediaplayer;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the subtitle whose interval holds the video's position, and none between subtitles. It
 * starts itself and re-posts itself while the video view is attached.
 */
public class MediaPlayerSubtitlesRunnable implements Runnable
{
	private static final int UPDATE_PERIOD_MS = 100;

	private final VideoViewPatched mVideoView;
	private final ArrayList<MoviesSubtitleItem> mSubtitles;
	private final TextView mTextView;

	public MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles, TextView textView)
	{
		mVideoView = videoView;
		mSubtitles = subtitles != null ? subtitles : new ArrayList<MoviesSubtitleItem>();
		mTextView = textView;
		mVideoView.post(this);
	}

	public int getCurrentPosition()
	{
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void run()
	{
		int position = getCurrentPosition();
		String text = "";
		for (MoviesSubtitleItem item : mSubtitles)
		{
			if (item.IsShownAt(position))
			{
				text = item.mText;
				break;
			}
		}
		mTextView.setText(text);
		if (mVideoView.isAttachedToWindow())
			mVideoView.postDelayed(this, UPDATE_PERIOD_MS);
	}
}
