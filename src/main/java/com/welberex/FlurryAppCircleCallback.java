package com.welberex;

import com.flurry.android.AppCircleCallback;

/**
 * Reports the offers catalogue's callbacks as Flurry events that name the place.
 */
public class FlurryAppCircleCallback implements AppCircleCallback
{
	private final String mPlace;

	public FlurryAppCircleCallback(String place)
	{
		mPlace = place;
	}

	@Override
	public void onCatalogOpened()
	{
		FlurryReportAPI.ReportEvent("Flurry catalog " + mPlace, "Callback", "opened");
	}
}
