/*
 * Stand-in for the AddThis SDK's AddThis (com.addthis.core), not served by any reachable repository.
 */
package com.addthis.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares a link through the platform's share chooser, which lists every app that can send text.
 */
public class AddThis {

	/**
	 * Nothing to do: the platform's chooser has no favourite services.
	 */
	public static void setFavoriteMenuServices(Context context, String... services) {
	}

	/**
	 * Opens the chooser with the url as the text and the title as the subject. The description
	 * has no place in a plain text share.
	 */
	public static void presentAddThisMenu(Context context, String url, String title, String description) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, url);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		Intent chooser = Intent.createChooser(send, "Share");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
