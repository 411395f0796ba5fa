package com.chartboost.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ChartBoost ads SDK: one shared instance that keeps its app id, signature,
 * whether it was installed, and the interstitial locations shown ("Default" for none).
 */
public class ChartBoost
{
	private static ChartBoost sShared = null;

	private String mAppId = null;
	private String mAppSignature = null;
	private boolean mInstalled = false;
	private final List<String> mShown = new ArrayList<String>();

	public static synchronized ChartBoost getSharedChartBoost(Context context)
	{
		if (sShared == null)
			sShared = new ChartBoost();
		return sShared;
	}

	public void setAppId(String appId)
	{
		mAppId = appId;
	}

	public void setAppSignature(String appSignature)
	{
		mAppSignature = appSignature;
	}

	public void install()
	{
		mInstalled = mAppId != null && mAppSignature != null;
	}

	public void showInterstitial()
	{
		showInterstitial("Default");
	}

	public void showInterstitial(String location)
	{
		if (mInstalled)
			mShown.add(location);
	}

	public List<String> getShownInterstitials()
	{
		return mShown;
	}
}
