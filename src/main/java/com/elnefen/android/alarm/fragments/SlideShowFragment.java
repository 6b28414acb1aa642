/*
 * Shows a slideshow from a cached feed as a swipeable pager of remote images, with a running count
 * and a caption. onCreateView looks up the slideshow element by the feed name and index passed in
 * its arguments, copies each slide's image URL into an array for the inner pager adapter and shows
 * slide one. onPageSelected then keeps the count, caption, arrow overlays and currentIndex in step
 * with the pager. The arrows, back button and share button are handled in onClick. The host
 * activity supplies the click, ad-refresh and context callbacks through onAttach, which must run
 * before onCreateView.
 */
package com.elnefen.android.alarm.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.addthis.core.AddThis;
import com.addthis.core.Config;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.SlideshowObject;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.interfaces.AdRefreshListener;
import com.elnefen.android.alarm.interfaces.OnFragmentClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class SlideShowFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
	ViewPager pager;
	TextView slideshowNumber, slideshowCaption;
	Button backButton, shareButton;
	OnFragmentClickedListener mCallBack;
	ImageView nextArrow, previousArrow;
	private LayoutInflater mInflator;

	private AdRefreshListener adListener;
	
	/**
	 * Index of the slide on screen, set in onPageSelected and stepped by the arrow overlays.
	 */
	int currentIndex;
	ArrayList<SlideshowObject> slides;	
	/**
	 * Image URLs in slide order, parallel to slides; the adapter reads its pages from this array.
	 */
	String[] images;
	String slideshow_description, slideshow_title, webUrl, sourceFeed;

	/**
	 * Shared loader instance; images are fetched in the background and set on each page's
	 * ImageView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	
	DisplayImageOptions options;	
	Context activityContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		adListener.refreshBottomAd("news"); 
		
		// Images are cached neither in memory nor on disk, so a page is downloaded again each time
		// the pager rebuilds it. An empty URI or a failed load shows the station slug drawable.
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.station_slug) //get resource from app
		.showImageOnFail(R.drawable.station_slug) //get resource from app
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		// Kept in a field so the adapter, created later, inflates its pages with the same
		// inflater.
		mInflator = inflater;		
        View v = mInflator.inflate(R.layout.slideshow_fragment, container, false);
                
		slideshowNumber = (TextView) v.findViewById(R.id.slideshowCountTextView);
		slideshowCaption = (TextView) v.findViewById(R.id.slideshowCaptionTextView);

		backButton = (Button) v.findViewById(R.id.backToSlideshowButton);
		backButton.setOnClickListener(this);

		shareButton = (Button) v.findViewById(R.id.shareSlideshowButton);
		shareButton.setOnClickListener(this);
		
		pager = (ViewPager) v.findViewById(R.id.slideshowPager);
		pager.setOnPageChangeListener(this);
		
		previousArrow = (ImageView) v.findViewById(R.id.previous_slide_overlay); 
		previousArrow.setOnClickListener(this);
		// The previous arrow starts hidden because the pager opens on slide 0; after that,
		// onPageSelected sets both arrows.
		previousArrow.setVisibility(View.GONE);
		nextArrow = (ImageView) v.findViewById(R.id.next_slide_overlay);
		nextArrow.setOnClickListener(this);
		
		currentIndex = 0;
					
		// Any failure here, such as missing arguments, a wrong element type or an empty slide list
		// making get(0) throw, is swallowed and leaves an empty pager and blank labels.
		try {
			
			Bundle bundle = this.getArguments();
			sourceFeed = bundle.getString("sourceFeed");
			int sourceIndex = bundle.getInt("sourceIndex");

			// get the slideshow element from the feed
			HB_Slideshow_Element slideshow_element = (HB_Slideshow_Element) HB_Feed.arrayOfElementsForFeed(sourceFeed).get(sourceIndex);

			slideshow_description = slideshow_element.getSlideshowDescription().replace("&amp;", "&");
			// "&amp;" is unescaped before fromHtml, which strips tags and decodes the remaining
			// entities into plain text.
			slideshow_description = Html.fromHtml(slideshow_description).toString();
		
			// The title gets the same unescape and HTML-to-text conversion as the description.
			slideshow_title = slideshow_element.getTitle().replace("&amp;", "&");
			slideshow_title = Html.fromHtml(slideshow_title).toString();
			
			webUrl = slideshow_element.getSharedLink();
			
			slides = slideshow_element.getSlideshowObjects();
			
			// Copies every slide's image URL in order, so pager position n shows slides.get(n).
			images = new String[slides.size()];
			int i=0;
			for (SlideshowObject sso:slides) {
				images[i] = sso.getImageURL();
				i++;
			}
			pager.setAdapter(new ImagePagerAdapter(images));
			// The counter is 1-based, e.g. the first of 12 slides shows '1 of 12'.
			slideshowNumber.setText("1" + " of " + slides.size());		
			
			// A slide with an empty caption falls back to the slideshow description; a non-empty
			// caption is converted from HTML to plain text.
			if (slides.get(0).getCaption().equals("")) {
				slideshowCaption.setText(slideshow_description);
			} else {
				slideshowCaption.setText(Html.fromHtml(slides.get(0).getCaption()).toString());
			} 

			writeAnalytics();
							
		} catch (Exception e) {
			// do nothing - error is not fatal
		}
		
		return v;	
	}
	
    /**
     * Logs a page view named after the slideshow title, under a uLocal prefix for that feed and a
     * trending prefix for any other. It runs on create and on every page change, so each swipe is
     * logged as a view.
     */
    private void writeAnalytics() {
    	
		if (sourceFeed.equals("Slideshows_uLocal")) {
			AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Featured uLocal/" + slideshow_title,"");
		} else {
			AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Trending Slideshows/" + slideshow_title,"");
		}  
    }
	
	/**
	 * Builds one page per image URL when the pager asks for it; each page has its own spinner and
	 * text, shown while its image loads and hidden on success or failure.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			// Takes the fragment's inflater, so the fragment's onCreateView must have set it
			// before the adapter is created.
			inflater = mInflator; 
		}
		
		/**
		 * instantiateItem returns the page view itself as the key object, which makes this cast
		 * and the equality test in isViewFromObject work.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.slideshowlist_item, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.slideshowImageView);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.slideshowLoading);
			final TextView spinText = (TextView) imageLayout.findViewById(R.id.slideshowLoadingText);
			
			// Loading runs in the background; the spinner and text are final locals so the
			// listener callbacks, which can run after this method returns, can still hide them.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
					spinText.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
					spinner.setVisibility(View.GONE);
					spinText.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					spinText.setVisibility(View.GONE);
				}
			});
			((ViewPager) view).addView(imageLayout, 0);
						
			// The page view doubles as the key object the pager passes back to destroyItem and
			// isViewFromObject.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to apply.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Each time the fragment resumes, it asks the host activity for a data refresh through the
		// shared click callback.
		mCallBack.onFragmentClicked("refreshData");
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		
		// Each page change refreshes the ad, logs a page view and records user activity for dark
		// mode before updating the labels.
		adListener.refreshBottomAd("news"); 
		writeAnalytics();
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		
		currentIndex = index;	
		// index is 0-based, so the fourth page of ten has index 3 and shows '4 of 10'.
		slideshowNumber.setText((index+1) + " of " + slides.size());
		if (slides.get(currentIndex).getCaption().equals("")) {
			slideshowCaption.setText(slideshow_description);
		} else {
			slideshowCaption.setText(Html.fromHtml(slides.get(currentIndex).getCaption()).toString());
		} 
		// The previous arrow is hidden on the first slide and the next arrow on the last; for a
		// single slide both are hidden.
		if (currentIndex==0) {
			previousArrow.setVisibility(View.GONE);
		} else {
			previousArrow.setVisibility(View.VISIBLE);			
		}
		if (currentIndex==slides.size()-1) {
			nextArrow.setVisibility(View.GONE);
		} else {
			nextArrow.setVisibility(View.VISIBLE);
		}

	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// check that the activity implements the interface
		try {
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
		// Any tap on the back, arrow or share views counts as user activity for dark mode.
		AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
		
		if (v.getId() == R.id.backToSlideshowButton) {
			mCallBack.onFragmentClicked("back");
		}
		if (v.getId() == R.id.previous_slide_overlay) {
			AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());						
			// Steps currentIndex and moves the pager; the onPageSelected that follows overwrites
			// currentIndex with the new page index and updates the labels and arrows.
			currentIndex--;
			pager.setCurrentItem(currentIndex);	
        }
		if (v.getId() == R.id.next_slide_overlay) {
			AppMgr.instance().setLastActionforDarkMode(System.currentTimeMillis());
			currentIndex++;
			pager.setCurrentItem(currentIndex);	
        }

		if (v.getId() == R.id.shareSlideshowButton) {
			if ((webUrl == null) || (webUrl.equals("")))  {
				Toast.makeText(activityContext, "This content cannot currently be shared", Toast.LENGTH_SHORT).show();
			} else {
				// set share callback
				try {
					Config.configObject().setAddThisPubId("YOUR_ADDTHIS_PUB_ID");
					Config.configObject().setAddThisAppId("YOUR_ADDTHIS_APP_ID");
					AddThis.setFavoriteMenuServices(activityContext, "facebook", "twitter", "mailto");
					// Shares the slideshow's link with its plain-text title and description; any
					// error is printed and ignored.
					AddThis.presentAddThisMenu(activityContext, webUrl, slideshow_title, slideshow_description);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}		
	}
	
}
