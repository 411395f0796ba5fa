/*
 * Holds a request token and the items by id, each with an unlocked flag.
 */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.Map;

/**
 * Stand-in for the SponsorPay SDK's unlock status answer: the items by id.
 */
public class UnlockedItemsResponse extends AbstractResponse
{
	public static class Item
	{
		private final String mId;
		private final boolean mUnlocked;

		public Item(String id, boolean unlocked)
		{
			mId = id;
			mUnlocked = unlocked;
		}

		public String getId()
		{
			return mId;
		}

		public boolean isUnlocked()
		{
			return mUnlocked;
		}
	}

	private final Map<String, Item> mItems;

	public UnlockedItemsResponse(String requestToken, Map<String, Item> items)
	{
		super(requestToken);
		mItems = items;
	}

	public Map<String, Item> getItems()
	{
		return mItems;
	}
}
