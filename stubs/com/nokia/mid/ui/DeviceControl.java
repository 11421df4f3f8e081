package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: a desktop host has
 * no backlight, so setLights only keeps the last level asked for.
 */
public class DeviceControl
{
	public static int sLevel;

	public static void setLights(int num, int level)
	{
		sLevel = level;
	}
}
