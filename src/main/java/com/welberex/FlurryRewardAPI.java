package com.welberex;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks Flurry's rewards service for the rewards earned since the game was installed and hands
 * each amount to native code, then tells it the list is complete.
 */
public class FlurryRewardAPI
{
	private static final String LOG_TAG = "FlurryRewardAPI";

	private final String mRewardsUrl;
	private final String mAccessCode;
	private final String mApiKey;

	public FlurryRewardAPI(Context context, String accessCode, String apiKey)
	{
		mRewardsUrl = context.getString(R.string.flurry_rewards_url);
		mAccessCode = accessCode;
		mApiKey = apiKey;
	}

	/**
	 * The service lists each reward with its time in ms; those before lastInstallTime are skipped.
	 * A failed request only completes.
	 */
	public void RequestRewardsInThread(final GameView view, final long lastInstallTime)
	{
		new Thread(new Runnable() {
			public void run() {
				try
				{
					String url = Uri.parse(mRewardsUrl).buildUpon()
							.appendQueryParameter("apiAccessCode", mAccessCode)
							.appendQueryParameter("apiKey", mApiKey)
							.appendQueryParameter("since", Long.toString(lastInstallTime)).build().toString();
					JSONArray rewards = new JSONObject(NativeCallsReciever.HttpGet(url)).getJSONArray("rewards");
					for (int i = 0; i < rewards.length(); i++)
					{
						JSONObject reward = rewards.getJSONObject(i);
						if (reward.optLong("time", 0) < lastInstallTime)
							continue;
						view.Lock();
						view.nativeOnReward(reward.getLong("amount"));
						view.Unlock();
					}
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "Rewards request failed: " + e);
				}
				view.Lock();
				view.nativeOnRewardComplete();
				view.Unlock();
			}
		}).start();
	}
}
