package com.flurry.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flurry's offers catalogue: opens the catalogue screen through the catalogue intent
 * and holds no offers of its own.
 */
public class AppCircle
{
	private AppCircleCallback mCallback = null;

	AppCircle()
	{
	}

	public void setAppCircleCallback(AppCircleCallback callback)
	{
		mCallback = callback;
	}

	public void openCatalog(Context context, String place)
	{
		Intent intent = new Intent(FlurryAgent.getCatalogIntentName());
		intent.putExtra("place", place);
		context.startActivity(intent);
		if (mCallback != null)
			mCallback.onCatalogOpened();
	}

	public List<Object> getAllOffers(String place)
	{
		return new ArrayList<Object>();
	}
}
