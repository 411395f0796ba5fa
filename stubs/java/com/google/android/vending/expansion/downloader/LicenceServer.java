package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the market's licence server that the downloader asks before downloading: it
 * always refuses.
 */
final class LicenceServer
{
	static boolean allowAccess(String packageName, String publicKey, byte[] salt)
	{
		return false;
	}
}
