package com.sponsorpay.sdk.android.publisher;

/**
 * Stand-in for the SponsorPay SDK's interstitial loader: only its listener type.
 */
public class InterstitialLoader
{
	public interface InterstitialLoadingStatusListener
	{
		void onWillShowInterstitial();

		void onNoInterstitialAvailable();

		void onInterstitialRequestError();

		void onInterstitialLoadingTimeOut();
	}
}
