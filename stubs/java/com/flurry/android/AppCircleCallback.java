package com.flurry.android;

/**
 * Stand-in for the Flurry catalogue's callback: told when the catalogue opens.
 */
public interface AppCircleCallback
{
	void onCatalogOpened();
}
