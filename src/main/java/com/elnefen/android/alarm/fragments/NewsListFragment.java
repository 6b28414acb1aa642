/*
 * Builds and shows a sectioned list of news, video, slideshow and Facebook entries from feeds held
 * by HB_Feed, and reports row taps to the hosting activity. prepareAdapterList flattens each
 * non-empty feed into a header row followed by one row per element, plus one inline ad row. It
 * fills a scratch list and then copies it into adapterList, which ItemAdapter reads for every
 * count, type and view. Rebuilds after the first one post mRefreshList to a main-looper Handler,
 * so notifyDataSetChanged runs on the UI thread. Ad pause, resume and destroy calls follow the
 * fragment lifecycle under the news-list fragment identifier.
 */
package com.elnefen.android.alarm.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.bo.HB_ListItem;
import com.elnefen.android.alarm.bo.HB_News_Element;
import com.elnefen.android.alarm.bo.HB_Slideshow_Element;
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;
import com.elnefen.android.alarm.interfaces.OnNewsItemClickedListener;
import com.elnefen.android.alarm.mgrs.AlarmAppMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsListFragment extends Fragment {
	private LayoutInflater mInflator;
	private OnNewsItemClickedListener mCallBack;
	Button backButton;
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
	 * posts it.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by prepareAdapterList after a rebuild, and removed again in onStop and onDestroy.
	 */
	final Runnable mRefreshList = new Runnable() {
		public void run() {
			handlerRefreshList();
		}
	};
	private ArrayList<HB_ListItem> adapterList = new ArrayList<HB_ListItem>();
	/**
	 * Scratch list that each rebuild fills before its contents are copied into adapterList.
	 */
	private ArrayList<HB_ListItem> backgroundAdapterList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ItemAdapter mAdapter;
	private DisplayImageOptions options;
	/**
	 * Stays true only while onCreateView runs, so the first build does not post a refresh before
	 * the ListView has its adapter.
	 */
	private boolean isCreate = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    	// Inflate the layout for this fragment
		mInflator = inflater;
        View v = mInflator.inflate(R.layout.newslist_fragment, container, false);

    	mAdapter = new ItemAdapter();
    	
    	// Runs while isCreate is still true, so this first build fills adapterList without posting
    	// a refresh.
    	prepareAdapterList();
    	
    	// Loading, empty-URI and failed images all show the same placeholder drawable. Bitmaps are
    	// cached in memory only, never on disk.
    	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.station_slug)
		.showImageForEmptyUri(R.drawable.station_slug) 
		.showImageOnFail(R.drawable.station_slug) 
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.build();
    	
		
		ListView listView = (ListView)v.findViewById(R.id.newsListView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Row positions index adapterList directly, matching getItemId, which returns
					// the position itself.
					final HB_ListItem  lvItem = adapterList.get(position);
					
					// Header and inline-ad rows never get a source feed, so tapping them does
					// nothing. Tapping a content row passes its feed name, target, element index
					// and target kind to the activity.
					if (lvItem.getSourceFeed() != null) {
						mCallBack.onNewsItemClicked(lvItem.getSourceFeed(), lvItem.getTargetView(), lvItem.getSourceFeedIndex(), lvItem.getIsTargetFragment());
					}
					
				} catch (Exception ex) {
					Log.e("onItemClick", "error: " + ex.getMessage());
				}
			}
		});

		// With these arguments the library keeps loading images during a normal scroll and pauses
		// loading only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		isCreate = false;
    	return v;
   	}

    public void onPause() {
		// Pauses ads under the same identifier that getView uses when it requests the inline
		// banner.
		AlarmAppMgr.instance().getAdManager().doAdPause(AppMgr.instance().getAppDescription().getNewslistFragmentIdentifier());

    	super.onPause();	
    }
    public void onResume() {
    	super.onResume();	
		AlarmAppMgr.instance().getAdManager().doAdResume(AppMgr.instance().getAppDescription().getNewslistFragmentIdentifier());

    	// Sends the marker feed name "refreshData" with index -1 through the same callback used
    	// for row taps. What happens next is up to the activity.
    	mCallBack.onNewsItemClicked("refreshData", "", -1, false);
    }
    public void onStop() {
    	super.onStop();
    	
    	try {
	    	// Drops any refresh still queued, so notifyDataSetChanged is not run after the
	    	// fragment stops.
	    	mHandler.removeCallbacks(mRefreshList);
    	} catch (Exception ex) {
    		Log.e("onstop", "error = " + ex.getMessage());
    	}
    }
	@Override
	public void onDestroy()
	{		
		super.onDestroy();
		
		AlarmAppMgr.instance().getAdManager().doAdDestroy(AppMgr.instance().getAppDescription().getNewslistFragmentIdentifier());
		try {
	    	mHandler.removeCallbacks(mRefreshList);
		} catch (Exception ex) {
    		Log.e("ondestroy", "error = " + ex.getMessage());
    	}
    	
	}
	/**
	 * Runs on the main looper via mRefreshList. Any exception from the adapter is logged rather
	 * than thrown.
	 */
	protected void handlerRefreshList() {
    	try {
            
       		mAdapter.notifyDataSetChanged();
       		   	
    	} catch (Exception ex) {
    		Log.e("refresh", "error: " + ex.getMessage());
    	}		
	}   
    
    //generate list items from the loaded feeds...
    private synchronized void prepareAdapterList() {
    	// Each section below sits in its own try with an empty catch. If a section fails, for
    	// example on a cast when a feed holds another element type, it keeps the rows it already
    	// added and the build continues with the next section.
    	backgroundAdapterList = new ArrayList<HB_ListItem>();

    	//-----------------------construct breaking news...-----------------------
    	try {
        	// The feed is looked up again on every use, so this check and each pass of the loop
        	// read whatever HB_Feed returns at that moment.
        	if ((HB_Feed.arrayOfElementsForFeed("newsTopBreaking") != null) && (HB_Feed.arrayOfElementsForFeed("newsTopBreaking").size() > 0)) {
	    		HB_ListItem headerItem = new HB_ListItem();
	    		// Type 0 is reserved for the breaking-news header. Every later section header uses
	    		// type 2.
	    		headerItem.setItemViewType(0);
	    		headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.breakingNewsText));
	    		backgroundAdapterList.add(headerItem);
	    		
	    		for (int i=0; i < HB_Feed.arrayOfElementsForFeed("newsTopBreaking").size(); i++) {
		    		HB_News_Element element = (HB_News_Element) HB_Feed.arrayOfElementsForFeed("newsTopBreaking").get(i);
		    		
		    		HB_ListItem rowItem = new HB_ListItem();
		    		rowItem.setItemViewType(1);
		    		rowItem.setIsTargetFragment(true);
		    		rowItem.setHeadlineText(element.getHeadline());
		    		rowItem.setImageURL(element.getImageURL());
		    		
		    		rowItem.setSourceFeed("newsTopBreaking");
		    		rowItem.setTargetView(AppMgr.instance().getAppDescription().getNewsstoryFragmentIdentifier());
		    		// The index is the element's position inside its own feed, not inside the
		    		// list. Take 2 breaking items: the list is header, row 0, row 1, so list
		    		// position 2 carries feed index 1.
		    		rowItem.setSourceFeedIndex(i);
		    		
		    		backgroundAdapterList.add(rowItem);
	    		}	    		  		
    		}
		} catch (Exception ex) {}
      
    	//-----------------------construct trending news...-----------------------
    	try {
	    	if ((HB_Feed.arrayOfElementsForFeed("News_Trending") != null) && (HB_Feed.arrayOfElementsForFeed("News_Trending").size() > 0)) {
	    		HB_ListItem headerItem = new HB_ListItem();
	    		// Headers get only header text, never a source feed, which is what keeps them from
	    		// reacting to taps.
	    		headerItem.setItemViewType(2);
	    		headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.trendingNewsText));
	    		backgroundAdapterList.add(headerItem);
	    		
	    		for (int i=0; i < HB_Feed.arrayOfElementsForFeed("News_Trending").size(); i++) {
		    		HB_News_Element element = (HB_News_Element) HB_Feed.arrayOfElementsForFeed("News_Trending").get(i);
		    		
		    		HB_ListItem rowItem = new HB_ListItem();
		    		rowItem.setItemViewType(1);
		    		rowItem.setHeadlineText(element.getHeadline());
		    		rowItem.setImageURL(element.getImageURL());
		    		
		    		rowItem.setSourceFeed("News_Trending");
		    		rowItem.setTargetView(AppMgr.instance().getAppDescription().getNewsstoryFragmentIdentifier());
		    		rowItem.setIsTargetFragment(true);
		    		rowItem.setSourceFeedIndex(i);
		    		
		    		backgroundAdapterList.add(rowItem);
	    		}
	    		
	    	}
    	} catch (Exception ex) {}
    	
    	//-----------------------construct inline ad row...-----------------------
    	try {
			// The ad row is added even when every feed is empty. So the list is never empty, and
			// the ad follows the two news sections.
			HB_ListItem inlineAd = new HB_ListItem();
			inlineAd.setItemViewType(3);
			backgroundAdapterList.add(inlineAd);	
    	} catch (Exception ex) {}
    	
    	//-----------------------construct trending videos...-----------------------
    	try {
	    	if ((HB_Feed.arrayOfElementsForFeed("Videos_Trending") != null) && (HB_Feed.arrayOfElementsForFeed("Videos_Trending").size() > 0)) {
	    		HB_ListItem headerItem = new HB_ListItem();
	    		headerItem.setItemViewType(2);
	    		headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.trendingVideoText)); 
	    		backgroundAdapterList.add(headerItem);
	    		    		
	    		for (int i=0; i < HB_Feed.arrayOfElementsForFeed("Videos_Trending").size(); i++) {
		    		// Video elements supply getTitle rather than getHeadline, but they still fill
		    		// the same type 1 row layout.
		    		HB_Videos_Element element = (HB_Videos_Element) HB_Feed.arrayOfElementsForFeed("Videos_Trending").get(i);

		    		HB_ListItem rowItem = new HB_ListItem();			    		
		    		rowItem.setItemViewType(1);
		    		rowItem.setHeadlineText(element.getTitle());
		    		
		    		rowItem.setImageURL(element.getImageURL());

		    		rowItem.setSourceFeed("Videos_Trending");
		    		
		    		// Video rows point at "VideoActivity" with isTargetFragment false, unlike
		    		// every other section, which targets a fragment identifier from the app
		    		// description.
		    		rowItem.setTargetView("VideoActivity");
		    		
		    		rowItem.setIsTargetFragment(false);
		    		rowItem.setSourceFeedIndex(i);

		    		backgroundAdapterList.add(rowItem);	    		
	    		}
	    	}	
    	} catch (Exception ex) {}
    	
    	//-----------------------construct trending slideshows...-----------------------
    	try {
	    	if ((HB_Feed.arrayOfElementsForFeed("Slideshows_Trending") != null) && (HB_Feed.arrayOfElementsForFeed("Slideshows_Trending").size() > 0)) {
	    		HB_ListItem headerItem = new HB_ListItem();
	    		headerItem.setItemViewType(2);
	    		headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.trendingSlideshowsText)); 
	    		backgroundAdapterList.add(headerItem);
	    		
	    		for (int i=0; i < HB_Feed.arrayOfElementsForFeed("Slideshows_Trending").size(); i++) {
		    		HB_Slideshow_Element element = (HB_Slideshow_Element) HB_Feed.arrayOfElementsForFeed("Slideshows_Trending").get(i);

		    		HB_ListItem rowItem = new HB_ListItem();			    		
		    		rowItem.setItemViewType(1);
		    		rowItem.setHeadlineText(element.getTitle());
		    		
		    		rowItem.setImageURL(element.getImageURL());

		    		rowItem.setSourceFeed("Slideshows_Trending");
		    		rowItem.setTargetView(AppMgr.instance().getAppDescription().getSlideshowFragmentIdentifier());
		    		rowItem.setIsTargetFragment(true);
		    		rowItem.setSourceFeedIndex(i);

		    		backgroundAdapterList.add(rowItem);	    		
	    		}
	    	}	
    	} catch (Exception ex) {} 

    	//-----------------------construct featured slideshows...-----------------------
    	try {
	    	if ((HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal") != null) && (HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal").size() > 0)) {
	    		HB_ListItem headerItem = new HB_ListItem();
	    		headerItem.setItemViewType(2);
	    		headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.featuredULocalText)); 
	    		backgroundAdapterList.add(headerItem);
	    		
	    		for (int i=0; i < HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal").size(); i++) {
		    		HB_Slideshow_Element element = (HB_Slideshow_Element) HB_Feed.arrayOfElementsForFeed("Slideshows_uLocal").get(i);

		    		HB_ListItem rowItem = new HB_ListItem();

		    		rowItem.setItemViewType(1);
		    		rowItem.setHeadlineText(element.getTitle());
		    		
		    		rowItem.setImageURL(element.getImageURL());

		    		rowItem.setSourceFeed("Slideshows_uLocal");
		    		rowItem.setTargetView(AppMgr.instance().getAppDescription().getSlideshowFragmentIdentifier());
		    		rowItem.setIsTargetFragment(true);
		    		rowItem.setSourceFeedIndex(i);
		    		
		    		backgroundAdapterList.add(rowItem);	    		
	    		}
	    	}		    	
    	} catch (Exception ex) {}
    	
    	//-----------------------construct facebook...-----------------------
    	try {	    			    		
    		// The Facebook section depends only on the feed description, not on loaded elements.
    		// It is added when the original data-service URL is non-null and not blank after
    		// trimming.
    		if (HB_Feed.feedDescriptionForName("Facebook") != null) {
    			HB_Feed_Description desc = HB_Feed.feedDescriptionForName("Facebook");
    			
    			if ((desc.getDataService_URLString_original() != null) && (!desc.getDataService_URLString_original().trim().equals(""))) {
	    			HB_ListItem headerItem = new HB_ListItem();
	    			headerItem.setItemViewType(2);
	    			headerItem.setHeaderText(HTVApplication.appResources().getString(R.string.faceBookHeaderText)); 
	    			backgroundAdapterList.add(headerItem);
    			
	    			HB_ListItem rowItem = new HB_ListItem();			    			
	    			// Type 4 rows reuse the news row layout but show a fixed logo and hide the
	    			// arrow. No feed index is set here.
	    			rowItem.setItemViewType(4);
	    			
	    			rowItem.setHeadlineText(HTVApplication.appResources().getString(R.string.faceBookListText)); 
	    			rowItem.setSourceFeed("Facebook");
	    			rowItem.setIsTargetFragment(true);
	    			rowItem.setTargetView(AppMgr.instance().getAppDescription().getFacebookFragmentIdentifier());
	    			
	    			backgroundAdapterList.add(rowItem);
	    		}
			}
		} catch (Exception ex) {}
    	
    	// Copies into the existing adapterList object, so the adapter and the click listener keep
    	// reading the same list instance. The method is synchronized, so two rebuilds cannot
    	// interleave their copies.
    	adapterList.clear();
		adapterList.addAll(backgroundAdapterList);
    	
    	// After creation, every rebuild posts the refresh so the ListView learns of the new
    	// contents on the UI thread.
    	if (!isCreate) mHandler.post(mRefreshList);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails attachment with ClassCastException when the activity lacks the listener
            // interface. Otherwise mCallBack is set before any view or lifecycle callback uses it.
            mCallBack = (OnNewsItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    /**
     * Rebuilds from the current feed data. Since isCreate is false by now, the change reaches the
     * ListView through the posted mRefreshList.
     */
    public void refreshList() {		 
    	prepareAdapterList();
    }
	class ItemAdapter extends BaseAdapter {
    	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
        private class ViewHolder {
            public TextView text;
            public ImageView image;
            public ImageView arrowimage;
        }
        
        /**
         * Returns -1 when the position is out of range. That value equals
         * AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle such a view.
         */
        public int getItemViewType(int position) {
        	int type = -1;
        	
        	try {
            	type = adapterList.get(position).getItemViewType();
        	} catch (Exception ex) {}
        	
        	return type;
        }
        public int getViewTypeCount() {
            // Must cover every type used by rows, 0 through 4. ListView only hands back a
            // convertView that was built for the same type.
            return 5;
        }
		@Override
		public int getCount() {
			return adapterList.size();
		}
		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				item = adapterList.get(position);
			} catch (Exception ex) {}
			return item;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			try {
				View vi = convertView;
				
				// Each branch inflates its own layout only when no recycled view is given. It
				// relies on the ListView passing back views of the matching type, since the tag is
				// cast to ViewHolder without a check.
				if (getItemViewType(position) == 0) {
					if (convertView == null) {
						// The breaking-news header layout is inflated as is, and the row's header
						// text is not applied to it here.
						convertView = mInflator.inflate(R.layout.breakingnewslist_item, parent, false);
						vi = convertView;
					}
				} else if (getItemViewType(position) == 1) {
					ViewHolder holder;
					
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.newslist_item, parent, false);
						vi = convertView;
						
						holder = new ViewHolder();
						
						holder.text = (TextView)vi.findViewById(R.id.newsListTextView);
						holder.image = (ImageView)vi.findViewById(R.id.newsListImageView);
						
						vi.setTag( holder );
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					// Headlines are parsed as HTML, so markup from the feed is rendered as styled
					// text.
					holder.text.setText(Html.fromHtml(adapterList.get(position).getHeadlineText()));
					// The image request is made again on every bind, including for a recycled
					// view. The loader then shows the image for the URL now in that row.
					imageLoader.displayImage(
							adapterList.get(position).getImageURL(),
							holder.image, 
							options,
							animateFirstListener
							);
					
				} else if (getItemViewType(position) == 2) {
					ViewHolder holder;
					
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.headerlist_item, parent, false);
						vi = convertView;
						
						holder = new ViewHolder();
						
						holder.text = (TextView)vi.findViewById(R.id.newsListHeaderTextView);

						vi.setTag( holder );
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					holder.text.setText(adapterList.get(position).getHeaderText());
					
				} else if (getItemViewType(position) == 3) {
					// The ad is requested only when the ad view is first inflated. A recycled ad
					// row keeps whatever ad it already shows.
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.inlineadlist_item, parent, false);
						vi = convertView;
						LinearLayout linLay = (LinearLayout) vi.findViewById(R.id.googleInlineAdLayout);
						
						AlarmAppMgr.instance().getAdManager().refreshAd(linLay, "news", "mid_banner", AppMgr.instance().getAppDescription().getNewslistFragmentIdentifier());
					}
					
				} else if (getItemViewType(position) == 4) {
					ViewHolder holder;
					
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.newslist_item, parent, false);
						vi = convertView;
						
						holder = new ViewHolder();
						
						holder.text = (TextView)vi.findViewById(R.id.newsListTextView);
						holder.image = (ImageView)vi.findViewById(R.id.newsListImageView);
						holder.arrowimage = (ImageView)vi.findViewById(R.id.newsListArrow);
						
						vi.setTag( holder );
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					holder.text.setText(Html.fromHtml(adapterList.get(position).getHeadlineText()));
					// Facebook rows always show a bundled logo instead of loading an image URL.
					holder.image.setImageResource(R.drawable.facebook_logo);
					holder.arrowimage.setVisibility(View.GONE);
					
				} else {
					ViewHolder holder;
					
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.newslist_item, parent, false);
						vi = convertView;
						
						holder = new ViewHolder();
						
						holder.text = (TextView)vi.findViewById(R.id.newsListTextView);
						holder.image = (ImageView)vi.findViewById(R.id.newsListImageView);
						holder.arrowimage = (ImageView)vi.findViewById(R.id.newsListArrow);
						
						vi.setTag( holder );
					} else {
						holder = (ViewHolder) vi.getTag();
					}
					
					holder.text.setText(Html.fromHtml(adapterList.get(position).getHeadlineText()));
					holder.image.setImageResource(R.drawable.facebook_logo);
					holder.arrowimage.setVisibility(View.GONE);
				}
				
				return vi;
			} catch (Exception ex) {
				Log.e("getView", "error:" + ex.getMessage());
				while (true) {
					try {
						return convertView;
					} catch (Exception ex2){}
				}
			}
		}
	}
    /**
     * Fades an image in the first time its URI finishes loading. Later loads of the same URI are
     * set directly, so scrolling back does not replay the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every adapter instance and loader thread shares one set of
         * already-shown URIs for the life of the process. Each distinct URI is added once and
         * never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Listener callbacks with a null bitmap are ignored, so a failed load is never
                // recorded as displayed.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Runs a 500 ms fade on the view before recording the URI, so only the first
                    // successful display of each URI animates.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                	// Repeat loads skip the fade and just set the bitmap.
                	imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}
