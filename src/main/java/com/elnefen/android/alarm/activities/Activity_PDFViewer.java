package com.elnefen.android.alarm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnefen.android.alarm.R;

/**
 * Shows the PDF named by the "url" extra in a web view.
 */
public class Activity_PDFViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);

		WebView webView = (WebView) findViewById(R.id.pdfViewerWebView);
		// No client or settings are changed, so the URL loads with the web view's defaults.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
