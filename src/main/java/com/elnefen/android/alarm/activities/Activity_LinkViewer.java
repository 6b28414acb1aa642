package com.elnefen.android.alarm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnefen.android.alarm.R;

import org.json.JSONObject;

/**
 * Shows a story's comment thread: the comment service's embed page for the station's shortName,
 * with the story's CoID as the thread identifier and its web URL and headline.
 */
public class Activity_LinkViewer extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_viewer);

		Bundle extras = getIntent().getExtras();
		// getExtras() is null for an intent with no extras, so this screen cannot open without
		// them.
		String shortName = extras.getString("shortName");
		String coID = extras.getString("coID");
		String webUrl = extras.getString("webUrl");
		String headline = extras.getString("story_headline");

		// The values are quoted as script strings, so a headline with quotes cannot break the page.
		String html = "<html><body><div id=\"disqus_thread\"></div>\n"
				+ "<script type=\"text/javascript\">\n"
				+ "var disqus_shortname = " + JSONObject.quote(shortName) + ";\n"
				+ "var disqus_identifier = " + JSONObject.quote(coID) + ";\n"
				+ "var disqus_url = " + JSONObject.quote(webUrl) + ";\n"
				+ "var disqus_title = " + JSONObject.quote(headline) + ";\n"
				+ "var dsq = document.createElement('script'); dsq.async = true;\n"
				+ "dsq.src = 'https://' + disqus_shortname + '.disqus.com/embed.js';\n"
				+ "document.getElementsByTagName('body')[0].appendChild(dsq);\n"
				+ "</script></body></html>";

		WebView webView = (WebView) findViewById(R.id.linkViewerWebView);
		// Needed because the page is only a script that adds the comment service's embed script
		// tag.
		webView.getSettings().setJavaScriptEnabled(true);
		// The story's web URL is the base, so the page runs with that origin and relative URLs
		// resolve against it.
		webView.loadDataWithBaseURL(webUrl, html, "text/html", "utf-8", null);
	}
}
