package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.android.vending.expansion.downloader.R;

import java.io.File;

/**
 * Stand-in for the expansion downloader library's helpers: expansion file names and place, the
 * existence check, and the status text of a state.
 */
public class Helpers
{
	public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode)
	{
		return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	public static String getSaveFilePath(Context context)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + context.getPackageName();
	}

	public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(getSaveFilePath(context), fileName);
		if (!file.exists())
			return false;
		if (file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		switch (state)
		{
		case IDownloaderClient.STATE_CONNECTING:
			return R.string.state_connecting;
		case IDownloaderClient.STATE_COMPLETED:
			return R.string.state_completed;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			return R.string.state_paused_by_request;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			return R.string.state_paused_need_cellular_permission;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			return R.string.state_failed_unlicensed;
		// States without a case here, the idle state among them, fall back to the unknown-state
		// text, where the library has a string for each state.
		default:
			return R.string.state_unknown;
		}
	}
}
