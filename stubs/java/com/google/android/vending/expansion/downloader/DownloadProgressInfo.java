package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion downloader library's progress report, in bytes.
 */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
