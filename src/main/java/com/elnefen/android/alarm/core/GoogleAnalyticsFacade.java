/*
 * Public class with no members or behavior.
 */
package com.elnefen.android.alarm.core;

public class GoogleAnalyticsFacade {

}
