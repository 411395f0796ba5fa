package com.welberex;

/**
 * Tells whether the game's pack files ship inside the APK's assets.
 */
public class GameResourcesHasher
{
	public static boolean IsRawDataIncludedInProject(String[] assetsList)
	{
		return assetsList != null && assetsList.length > 0;
	}
}
