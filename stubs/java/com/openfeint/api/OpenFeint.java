package com.openfeint.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

/**
 * Stand-in for the OpenFeint game center SDK. Initialising needs the game's settings; the
 * dashboard opens as an intent for its page; achievements and scores succeed once initialised and
 * fail before; the game feed is a plain view.
 */
public class OpenFeint
{
	public interface Callback
	{
		void onFinished(boolean success);
	}

	private static Context sContext = null;

	public static synchronized void initialize(Context context, OpenFeintSettings settings)
	{
		if (settings != null && settings.key != null && settings.secret != null)
			sContext = context;
	}

	public static synchronized boolean isInitialized()
	{
		return sContext != null;
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
	}

	public static synchronized void onExit()
	{
		sContext = null;
	}

	public static void openDashboard(String page)
	{
		if (!isInitialized())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openfeint://dashboard/" + page));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}

	public static void unlockAchievement(String achievementId, Callback callback)
	{
		callback.onFinished(isInitialized() && achievementId != null);
	}

	public static void submitScore(long score, String leaderboardId, Callback callback)
	{
		callback.onFinished(isInitialized() && leaderboardId != null);
	}

	public static TextView createGameFeedView(Context context)
	{
		TextView feed = new TextView(context);
		feed.setText("OpenFeint");
		return feed;
	}
}
