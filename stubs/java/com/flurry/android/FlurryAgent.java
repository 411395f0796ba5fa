/*
 * Sends nothing anywhere: events are only kept in memory, and any logged while no session is open
 * are dropped.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: keeps the session and every event logged, with its
 * parameters and whether it was timed and ended.
 */
public final class FlurryAgent
{
	public static final class Event
	{
		public final String name;
		public final Map<String, String> parameters;
		public final boolean timed;
		public boolean ended = false;

		Event(String name, Map<String, String> parameters, boolean timed)
		{
			this.name = name;
			this.parameters = parameters;
			this.timed = timed;
		}
	}

	private static final List<Event> sEvents = new ArrayList<Event>();
	private static String sSessionKey = null;
	private static String sCatalogIntentName = null;
	private static AppCircle sAppCircle = null;

	public static synchronized void setCatalogIntentName(String name)
	{
		sCatalogIntentName = name;
	}

	public static synchronized void enableAppCircle()
	{
		if (sAppCircle == null)
			sAppCircle = new AppCircle();
	}

	public static synchronized AppCircle getAppCircle()
	{
		return sAppCircle;
	}

	static synchronized String getCatalogIntentName()
	{
		return sCatalogIntentName;
	}

	public static synchronized void onStartSession(Context context, String apiKey)
	{
		sSessionKey = apiKey;
	}

	public static synchronized void onEndSession(Context context)
	{
		sSessionKey = null;
	}

	/** The key of the open session, null when none is open. */
	public static synchronized String getSessionKey()
	{
		return sSessionKey;
	}

	public static synchronized void logEvent(String name, boolean timed)
	{
		logEvent(name, null, timed);
	}

	public static synchronized void logEvent(String name, Map<String, String> parameters, boolean timed)
	{
		if (sSessionKey == null)
			return;
		sEvents.add(new Event(name, parameters == null ? null : new HashMap<String, String>(parameters), timed));
	}

	public static synchronized void endTimedEvent(String name)
	{
		for (Event event : sEvents)
		{
			if (event.timed && event.name.equals(name))
				event.ended = true;
		}
	}

	public static synchronized List<Event> getLoggedEvents()
	{
		return new ArrayList<Event>(sEvents);
	}
}
