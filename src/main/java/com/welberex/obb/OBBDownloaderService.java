package com.welberex.obb;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.welberex.R;

/**
 * Downloads the APK expansion files. The licensing key is the licence_public_key setting.
 */
public class OBBDownloaderService extends DownloaderService
{
	private static final byte[] SALT = new byte[] { 7, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey()
	{
		return getString(R.string.licence_public_key);
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}
}
