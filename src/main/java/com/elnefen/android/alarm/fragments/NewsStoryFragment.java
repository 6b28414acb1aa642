/*
 * Shows one news story taken from a cached feed. onAttach takes the host activity as the click
 * callback, ad-refresh callback and context. onCreateView looks up the story by the feed name and
 * index passed in its arguments, fills a bundled HTML template with the story's fields and loads
 * the result into a WebView. The template used depends on whether the story has a non-blank image
 * URL. Links tapped inside the page never load in the WebView; they go to a comment viewer, a PDF
 * viewer or an outside app. The headline, web URL and comment details are kept in fields for the
 * link handler and share button to use later.
 */
package com.elnefen.android.alarm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.addthis.core.AddThis;
import com.addthis.core.Config;
import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.activities.Activity_LinkViewer;
import com.elnefen.android.alarm.activities.Activity_PDFViewer;
import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.interfaces.AdRefreshListener;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class NewsStoryFragment extends Fragment implements View.OnClickListener {
	
	private Button newsBackButton, shareButton;
	private TextView datelineTextView;
	private WebView storyWebView;
		
	private OnFragmentClickedListener mCallBack;
	private Context activityContext;
	private AdRefreshListener adListener;
	
	/**
	 * Filled in onCreateView from the story and read later by the link handler and the share
	 * button; they stay null if the story lookup fails before reaching them.
	 */
	private String coID, shortName,story_headline, webUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// adListener is set in onAttach, which the framework runs before onCreateView, so the host
		// can refresh its bottom ad before any view is built.
		adListener.refreshBottomAd("news"); 
		
		View v = inflater.inflate(R.layout.newsstory_fragment, container, false);

		newsBackButton = (Button) v.findViewById(R.id.backToNewsButton);
		newsBackButton.setOnClickListener(this);
		shareButton = (Button) v.findViewById(R.id.shareNewsButton);
		shareButton.setOnClickListener(this);
		
		datelineTextView = (TextView) v.findViewById(R.id.newsDatelineTextView);
		
		storyWebView = (WebView) v.findViewById(R.id.newsStoryWebView);
		// Every URL the page tries to open is intercepted and true is returned, so the WebView
		// never navigates away from the rendered story.
		storyWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Checked in order: a URL containing the comment marker opens Activity_LinkViewer
		    	// with the story details as extras; otherwise a URL ending in .pdf in any case,
		    	// e.g. 'Report.PDF', opens Activity_PDFViewer; anything else goes to whatever app
		    	// handles ACTION_VIEW.
		    	if (url.contains("$DISQUS_COMMENTS$")) {
		    		Intent intent = new Intent(activityContext, Activity_LinkViewer.class);
	                // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity off the back stack once
	                // the user leaves it.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                intent.putExtra("url",url);
	                intent.putExtra("coID",coID);
	                intent.putExtra("shortName",shortName);
	                intent.putExtra("story_headline",story_headline);
	                intent.putExtra("webUrl",webUrl);
	                startActivity(intent);                
	            } else if (url.toLowerCase(Locale.US).endsWith(".pdf")) {
					try {
						// Started from the application context; if the launch throws, the error is
						// only logged and the story stays on screen.
						Intent pdfIntent = new Intent(HTVApplication.appContext(),Activity_PDFViewer.class);
						pdfIntent.putExtra("url", url);
						startActivity(pdfIntent);
					} catch (Exception e) {
						Log.e("shouldOverrideUrlLoading","error loading pdf: " + e.getMessage());
					}	
		    	} else {
		    		try {
		    	        // If no app can handle the URI, startActivity throws and the error is only
		    	        // logged, leaving the story page in place.
		    	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		    	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    	        view.getContext().startActivity(intent);
		    	    } catch (Exception e) {
		    	        Log.e("shouldOverrideUrlLoading","error loading url: " + e.getMessage());
		    	    }
		    	}
		        return true;
		    }
		});		
		
		// Any failure while looking up or rendering the story, such as missing arguments, an
		// out-of-range index or a null field, falls to the outer catch and leaves the dateline and
		// WebView empty.
		try {
			
			Bundle bundle = this.getArguments();
			String sourceFeed = bundle.getString("sourceFeed");
			int sourceIndex = bundle.getInt("sourceIndex");
			
			// The element at sourceIndex in the named feed is cast to HB_News_Element; any other
			// element type throws ClassCastException, which the outer catch logs.
			HB_News_Element item = (HB_News_Element) HB_Feed.arrayOfElementsForFeed(sourceFeed).get(sourceIndex);

			String story = item.getBody();
			// Only &amp; is unescaped; the body is placed into HTML, so other entities are left
			// for the WebView to decode.
			story = story.replace("&amp;", "&");
			story_headline = item.getHeadline();
			story_headline = story_headline.replace("&amp;", "&");
			String date_stamp = item.dateStampStringForAlarm(); 
			String copyright = item.getCopyright(); 
			String dateline = item.getDateline();
			webUrl = item.getWebURLForElement();
			coID = item.getCoID();
	        // The comment short name is the station call letters in lower case plus a fixed
	        // suffix, e.g. call letters 'ABCD' give 'abcd-disqus'.
	        shortName = AppMgr.instance().getAppDescription().getCallLetters().toLowerCase(Locale.US) + "-disqus";

			 // analytics
	    	if (sourceFeed.equals("newsTopBreaking")) {
	    		// Stories from the breaking-news feed log one fixed page name; stories from any
	    		// other feed log their headline under a trending prefix.
	    		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Breaking News Link", "");  		
	    	} else {
	    		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("TrendingStories/"+ item.getHeadline(), "");
	    	}
						
			// The visible dateline field shows the element's date stamp; the dateline itself only
			// goes into the HTML.
			datelineTextView.setText(date_stamp);
			
			String htmlTemplateNoImage = "";
			String htmlTemplateWithImage = "";			
			
			StringBuffer sb = new StringBuffer();
			String eachLine, tempLine;

			InputStream is;
			BufferedReader br, otherTemplateReader;
			
			// A story counts as having an image only when its image URL is non-null and not blank
			// after trimming; such stories use the has-image template, which also fills the
			// $IMAGE$ placeholder.
			if ((item.getImageURL()!=null) && (!item.getImageURL().trim().equalsIgnoreCase(""))) {
				
				is = HTVApplication.appResources().openRawResource(R.raw.template_storydetail_has_image);
	            br = new BufferedReader(new InputStreamReader(is));
	            
				try {
	            	while ((eachLine = br.readLine())!=null) {
	            	    if (eachLine != null){
	            	    	htmlTemplateWithImage = htmlTemplateWithImage + eachLine;
	        				eachLine = eachLine.replace("$TITLE$",story_headline).replace("$DATELINE$",dateline).replace("$SIZE$","SMALLER").replace("$DATE_STAMP$",date_stamp);
            	    		eachLine = eachLine.replace("$IMAGE$",item.getImageURL());
	        				eachLine = eachLine.replace("$BODY$",story).replace("$COPYRIGHT$",copyright);
	        				sb.append(eachLine);
	        				sb.append("\n");
	        			}            				        			
	            	}
	            	br.close();
          
	            	// read the other bundled html template if it hasn't been read yet
	    			if (htmlTemplateNoImage.equals("")) {
	    				is = HTVApplication.appResources().openRawResource(R.raw.template_storydetail_no_image);
	    	            otherTemplateReader = new BufferedReader(new InputStreamReader(is));
	    	            while ((tempLine = otherTemplateReader.readLine())!=null) {
	    	            	htmlTemplateNoImage = htmlTemplateNoImage + tempLine;
	    	            }
	    	            otherTemplateReader.close();
	    			}     	            
	            } catch (IOException e) {
	    			// An IOException ends reading, but the HTML gathered so far in sb is still
	    			// loaded below.
	    			e.printStackTrace();
	    		} 
				// load html into WebView
				storyWebView.loadDataWithBaseURL ("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
			} else {
    			// set story content html		
				is = HTVApplication.appResources().openRawResource(R.raw.template_storydetail_no_image);
	            br = new BufferedReader(new InputStreamReader(is));
	            
				try {
	            	// Same fill as the image branch, without the $IMAGE$ replacement; the page is
	            	// loaded with the app's asset folder as base URL, so relative references in a
	            	// template resolve against bundled assets.
	            	while ((eachLine = br.readLine())!=null) {
	            	    if (eachLine != null){
	            	    	htmlTemplateNoImage = htmlTemplateNoImage + eachLine;
	        				eachLine = eachLine.replace("$TITLE$",story_headline).replace("$DATELINE$",dateline).replace("$DATE_STAMP$",date_stamp).replace("$SIZE$","SMALLER");
	        				eachLine = eachLine.replace("$BODY$",story).replace("$COPYRIGHT$",copyright);
	        				sb.append(eachLine);
	        				sb.append("\n");
	        			}            				        			
	            	}
	            	br.close();
          
	            	// read the other bundled html template if it hasn't been read yet
	    			if (htmlTemplateWithImage.equals("")) {
	    				is = HTVApplication.appResources().openRawResource(R.raw.template_storydetail_has_image);
	    	            otherTemplateReader = new BufferedReader(new InputStreamReader(is));
	    	            while ((tempLine = otherTemplateReader.readLine())!=null) {
	    	            	htmlTemplateWithImage = htmlTemplateWithImage + tempLine;
	    	            }
	    	            otherTemplateReader.close();
	    			}     	            
	            } catch (IOException e) {
	    			e.printStackTrace();
	    		} 
				// load html into WebView
				storyWebView.loadDataWithBaseURL ("file:///android_asset/", sb.toString(), "text/html", "utf-8", null);
			}
					
		} catch (Exception e) {
			Log.e("onCreateView","error: " + e.getMessage());
		}

		return v;
		
    }

	@Override
	public void onResume(){
		super.onResume();
		// Each time the fragment resumes, it asks the host activity for a data refresh through the
		// shared click callback.
		mCallBack.onFragmentClicked("refreshData");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// check that the activity implements the interface
		try {
			// Both casts must succeed for onCreateView and onResume to use these callbacks; a host
			// that lacks either interface fails here with a ClassCastException.
			mCallBack = (OnFragmentClickedListener) activity;
			activityContext = activity;
			adListener = (AdRefreshListener) activity; 
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.backToNewsButton) {
			mCallBack.onFragmentClicked("back");
		} else if (v.getId() == R.id.shareNewsButton) {
			
			// Sharing needs a web URL; when the story has none, or the lookup failed and left it
			// null, only a short toast is shown.
			if ((webUrl == null) || (webUrl.equals("")))  {
				Toast.makeText(activityContext, "This content cannot currently be shared", Toast.LENGTH_SHORT).show();
			} else {
				// set share callback
				try {
					Config.configObject().setAddThisPubId("YOUR_ADDTHIS_PUB_ID");
					Config.configObject().setAddThisAppId("YOUR_ADDTHIS_APP_ID");
					// The share menu puts facebook, twitter and mailto first and shares the web
					// URL with the headline as both title and description; any error is printed
					// and ignored.
					AddThis.setFavoriteMenuServices(activityContext, "facebook", "twitter", "mailto");
					AddThis.presentAddThisMenu(activityContext, webUrl, story_headline, story_headline);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}			
	}
	
}
