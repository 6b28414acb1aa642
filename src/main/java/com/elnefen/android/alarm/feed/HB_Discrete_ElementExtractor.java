/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.elnefen.android.alarm.feed;

public interface HB_Discrete_ElementExtractor 
{
}
