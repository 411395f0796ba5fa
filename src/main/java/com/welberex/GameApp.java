/*
 * Creates the OpenFeint wrapper when the application starts, so getOpenFeintAPI returns null only
 * before onCreate.
 */
package com.welberex;

import android.app.Application;

/**
 * The application: holds the one OpenFeint wrapper.
 */
public class GameApp extends Application
{
	private static OpenFeintAPI sOpenFeintAPI = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sOpenFeintAPI = new OpenFeintAPI(this);
	}

	public static OpenFeintAPI getOpenFeintAPI()
	{
		return sOpenFeintAPI;
	}
}
