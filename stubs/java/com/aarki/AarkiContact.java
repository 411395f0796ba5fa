package com.aarki;

import android.content.Context;

/**
 * Stand-in for the Aarki offers SDK's registration: keeps the client security key.
 */
public class AarkiContact
{
	private static String sClientSecurityKey = null;

	public static void registerApp(Context context, String clientSecurityKey, String userId)
	{
		sClientSecurityKey = clientSecurityKey;
	}

	static String getClientSecurityKey()
	{
		return sClientSecurityKey;
	}
}
