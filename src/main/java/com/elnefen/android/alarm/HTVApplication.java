package com.elnefen.android.alarm;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application object named in the manifest; it keeps itself so that code without a
 * context of its own can reach the application's context and resources.
 */
public class HTVApplication extends Application {

	private static HTVApplication instance;

	@Override
	public void onCreate() {
		// Set first, since appContext() returns null and appResources() throws until this line has
		// run.
		instance = this;
		super.onCreate();
	}

	public static Context appContext() {
		return instance;
	}

	public static Resources appResources() {
		return instance.getResources();
	}
}
