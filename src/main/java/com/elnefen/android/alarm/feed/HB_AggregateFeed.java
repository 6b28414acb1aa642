/*
 * Empty class with no fields or methods; aggregate feeds are handled through description flags.
 */
package com.elnefen.android.alarm.feed;

public class HB_AggregateFeed 
{
}
