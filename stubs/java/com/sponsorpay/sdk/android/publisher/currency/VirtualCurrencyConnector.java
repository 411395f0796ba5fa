package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the SponsorPay SDK's virtual currency connector: each fetch answers a delta of 0
 * coins with a new transaction id.
 */
public class VirtualCurrencyConnector
{
	public interface Listener
	{
		void onDeltaOfCoinsReceived(double deltaOfCoins, String latestTransactionId);
	}

	private final Listener mListener;

	public VirtualCurrencyConnector(Context context, String userId, String appId, String securityToken,
			Listener listener)
	{
		mListener = listener;
	}

	public void fetchDeltaOfCoins()
	{
		mListener.onDeltaOfCoinsReceived(0, UUID.randomUUID().toString());
	}
}
