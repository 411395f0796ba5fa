package com.welberex;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Switches the game's feature list for a test: SupportedFeaturesHelper.Init takes the list set
 * here instead of the one in the resources.
 */
@Implements(SupportedFeaturesHelper.class)
public class Features
{
	static String[] list = null;

	@Implementation
	protected static void Init(Context context)
	{
		ReflectionHelpers.setStaticField(SupportedFeaturesHelper.class, "mSupportedFeatures", list);
	}
}
