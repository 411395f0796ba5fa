package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SponsorPay publisher SDK: intents for the offer and unlock walls, the unlock
 * status of the items it knows (UNLOCK_ITEMS, id to unlocked; none at first), and an interstitial
 * loader that never has one.
 */
public class SponsorPayPublisher
{
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.OFFER_WALL";
	public static final String ACTION_UNLOCK_OFFER_WALL = "com.sponsorpay.UNLOCK_OFFER_WALL";
	public static final Map<String, Boolean> UNLOCK_ITEMS = new LinkedHashMap<String, Boolean>();

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen,
			String appId, HashMap<String, String> customParams)
	{
		Intent intent = wallIntent(ACTION_OFFER_WALL, userId, appId, customParams);
		intent.putExtra("stay_open", shouldStayOpen);
		return intent;
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String itemId,
			String itemName, String appId, HashMap<String, String> customParams)
	{
		Intent intent = wallIntent(ACTION_UNLOCK_OFFER_WALL, userId, appId, customParams);
		intent.putExtra("item_id", itemId);
		intent.putExtra("item_name", itemName);
		return intent;
	}

	private static Intent wallIntent(String action, String userId, String appId, HashMap<String, String> customParams)
	{
		Intent intent = new Intent(action);
		intent.putExtra("user_id", userId);
		intent.putExtra("app_id", appId);
		intent.putExtra("custom_params", customParams);
		return intent;
	}

	public static void loadShowInterstitial(Activity activity, String userId,
			InterstitialLoader.InterstitialLoadingStatusListener listener, Boolean shouldStayOpen,
			String currencyName, String skinName, int loadingTimeoutSecs)
	{
		// Answers at once that none is available, without loading anything or waiting for the
		// timeout.
		listener.onNoInterstitialAvailable();
	}

	public static void requestUnlockItemsStatus(Context context, String userId, SPUnlockResponseListener listener,
			String securityToken, String appId, Map<String, String> customParams)
	{
		Map<String, UnlockedItemsResponse.Item> items = new LinkedHashMap<String, UnlockedItemsResponse.Item>();
		synchronized (UNLOCK_ITEMS)
		{
			for (Map.Entry<String, Boolean> item : UNLOCK_ITEMS.entrySet())
				items.put(item.getKey(), new UnlockedItemsResponse.Item(item.getKey(), item.getValue()));
		}
		// Answers before returning, with no server call, and the answer carries the given token,
		// so its signature verifies against that same token unless it is null.
		listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(securityToken, items));
	}
}
