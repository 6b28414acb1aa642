/*
 * Adds no members of its own; it uses HB_Feed's static registry and loading methods as inherited.
 */
package com.elnefen.android.alarm.feed;

public class HB_NewStyle extends HB_Feed
{
	public HB_NewStyle() 
	{
		super();
	}
}
