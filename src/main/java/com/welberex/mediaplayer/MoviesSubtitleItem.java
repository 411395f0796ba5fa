/*
 * One timed subtitle line that MediaPlayerSubtitlesRunnable checks with IsShownAt; it can also
 * travel through a Parcel.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle of a movie: shown from mStart to mEnd, in ms of the movie's time.
 */
public class MoviesSubtitleItem implements Parcelable
{
	public final int mStart;
	public final int mEnd;
	public final String mText;

	public MoviesSubtitleItem(int start, int end, String text)
	{
		mStart = start;
		mEnd = end;
		mText = text;
	}

	public boolean IsShownAt(int position)
	{
		// The end is exclusive: with start 1000 and end 3000, position 2999 shows the line and
		// 3000 does not, so back-to-back subtitles never overlap.
		return position >= mStart && position < mEnd;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mStart);
		dest.writeInt(mEnd);
		dest.writeString(mText);
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() {
		public MoviesSubtitleItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so these reads follow writeToParcel's order:
			// start, end, then text.
			return new MoviesSubtitleItem(in.readInt(), in.readInt(), in.readString());
		}

		public MoviesSubtitleItem[] newArray(int size)
		{
			return new MoviesSubtitleItem[size];
		}
	};
}
