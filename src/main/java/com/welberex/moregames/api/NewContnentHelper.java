/*
 * getModuleUpdates downloads the feed on a new thread and counts the game and news ids not yet
 * stored in the preferences. It saves the union of old and new ids and reports both counts to the
 * action on that thread. stopServiceConnection interrupts the latest thread, so its counts are
 * neither saved nor reported unless it has already passed the interrupt check.
 */
package com.welberex.moregames.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.welberex.NativeCallsReciever;
import com.welberex.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the more-games feed for games and news not seen before, and opens the more-games page.
 * The ids already seen are kept in the "MoreGames" preferences.
 */
public class NewContnentHelper
{
	private static final String LOG_TAG = "NewContnentHelper";
	private static final String PREFS_NAME = "MoreGames";

	private final Context mContext;
	private Thread mUpdateThread = null;

	public NewContnentHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * Counts on a background thread; a failed request reports nothing.
	 */
	public void getModuleUpdates(final MoreGamesAction action)
	{
		mUpdateThread = new Thread(new Runnable() {
			public void run() {
				try
				{
					JSONObject feed = new JSONObject(NativeCallsReciever.HttpGet(mContext.getString(R.string.more_games_feed_url)));
					SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					int games = countUnseen(feed.getJSONArray("games"), "games", prefs, editor);
					int news = countUnseen(feed.getJSONArray("news"), "news", prefs, editor);
					// Checked after downloading and counting, so an earlier interrupt discards the
					// results without saving them.
					if (Thread.currentThread().isInterrupted())
						return;
					editor.commit();
					// Runs on the background thread, not the main one.
					action.processNewData(games, news);
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "More games update failed: " + e);
				}
			}
		});
		mUpdateThread.start();
	}

	private static int countUnseen(JSONArray entries, String key, SharedPreferences prefs, SharedPreferences.Editor editor) throws Exception
	{
		// On first run the set is empty, so every id counts as unseen.
		Set<String> seen = prefs.getStringSet(key, new HashSet<String>());
		Set<String> ids = new HashSet<String>();
		int unseen = 0;
		for (int i = 0; i < entries.length(); i++)
		{
			String id = entries.getJSONObject(i).getString("id");
			ids.add(id);
			if (!seen.contains(id))
				unseen++;
		}
		// Old ids are kept even when they are missing from the feed, so an entry that comes back
		// is not counted again.
		ids.addAll(seen);
		editor.putStringSet(key, ids);
		return unseen;
	}

	public void startMoreGamesModule(LaunchEnum section)
	{
		// For example, HOT opens the more_games_url string followed by "/hot".
		Uri page = Uri.parse(mContext.getString(R.string.more_games_url) + "/" + section.name().toLowerCase(Locale.US));
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, page));
	}

	public void stopServiceConnection()
	{
		if (mUpdateThread != null)
			mUpdateThread.interrupt();
	}
}
