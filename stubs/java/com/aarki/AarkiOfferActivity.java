package com.aarki;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Aarki offer wall: launching it starts an intent for the placement.
 */
public class AarkiOfferActivity extends Activity
{
	public static final String EXTRA_PLACEMENT = "placement";

	public static void launch(Activity activity, String placementId)
	{
		if (AarkiContact.getClientSecurityKey() == null)
			return;
		Intent intent = new Intent(activity, AarkiOfferActivity.class);
		intent.putExtra(EXTRA_PLACEMENT, placementId);
		activity.startActivity(intent);
	}
}
