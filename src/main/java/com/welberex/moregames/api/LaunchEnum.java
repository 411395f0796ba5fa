package com.welberex.moregames.api;

/**
 * Sections of the more-games module.
 */
public enum LaunchEnum
{
	HOT
}
