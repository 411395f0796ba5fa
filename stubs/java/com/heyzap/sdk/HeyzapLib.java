package com.heyzap.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HeyZap SDK: loads, and keeps the check-in messages sent after loading.
 */
public class HeyzapLib
{
	private static boolean sLoaded = false;
	private static final List<String> sCheckins = new ArrayList<String>();

	public static void load(Context context)
	{
		sLoaded = true;
	}

	public static void checkin(Context context, String message)
	{
		if (sLoaded)
			sCheckins.add(message);
	}

	public static List<String> getCheckins()
	{
		return sCheckins;
	}
}
