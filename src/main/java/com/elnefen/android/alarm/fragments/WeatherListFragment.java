/*
 * Builds a weather list screen from app feeds: a videocast row, up to five hourly forecast rows,
 * an inline ad row, and a radar thumbnail row, each section under a header. prepareAdapterList
 * assembles rows in backgroundAdapterList, then copies them into adapterList, which ItemAdapter
 * reads by position. After the first build, a rebuild posts mRefreshList to the main-thread
 * handler to redraw the list. Clicks on rows and a "refreshData" request in onResume both go to
 * the host activity through mCallBack, which onAttach sets and which must be set before either
 * runs. The ad manager is paused, resumed and destroyed with the fragment lifecycle under one
 * fragment identifier.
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
import com.elnefen.android.alarm.bo.HB_Videos_Element;
import com.elnefen.android.alarm.bo.HB_Weather_Forecast_Hourly_Element;
import com.elnefen.android.alarm.bo.HB_Weather_ListItem;
import com.elnefen.android.alarm.bo.HB_Weather_Map_Element;
import com.elnefen.android.alarm.core.AppMgr;
import com.elnefen.android.alarm.core.FileSystemUtility;
import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.interfaces.OnWeatherItemClickedListener;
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

public class WeatherListFragment extends Fragment {

	/**
	 * Created in onCreateView; a refresh that runs before then fails inside handlerRefreshList's
	 * catch and is only logged.
	 */
	private ItemAdapter mAdapter;
	private LayoutInflater mInflator;
	/**
	 * Bound to the main looper, so the posted notifyDataSetChanged runs on the UI thread whichever
	 * thread called refreshList.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	Button backButton;
	private OnWeatherItemClickedListener mCallBack;

	/**
	 * Posted by prepareAdapterList after the first build and removed in onStop and onDestroy, so a
	 * pending redraw is dropped once the fragment stops.
	 */
	final Runnable mRefreshList = new Runnable() {
		public void run() {
			handlerRefreshList();
		}
	};

	/**
	 * The list ItemAdapter reads; its indexes are the ListView positions used by getView and the
	 * click listener.
	 */
	private ArrayList<HB_ListItem> adapterList = new ArrayList<HB_ListItem>();
	/**
	 * Staging list rebuilt on each prepareAdapterList; a section that throws leaves the rows
	 * already added by earlier sections in place.
	 */
	private ArrayList<HB_ListItem> backgroundAdapterList;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * True only until the first onCreateView finishes, so the first build skips the posted redraw
	 * because setAdapter reads the new list directly.
	 */
	private boolean isCreate = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflator = inflater;
		View v = mInflator.inflate(R.layout.newslist_fragment, container, false);  
		mAdapter = new ItemAdapter();

		// Fills adapterList before setAdapter, so the first layout already shows the rows.
		prepareAdapterList();

		// Shows the station_slug drawable while loading, for an empty URI and on failure; bitmaps
		// are not kept in the memory cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.station_slug).showImageForEmptyUri(R.drawable.station_slug)
				.showImageOnFail(R.drawable.station_slug).cacheInMemory(false)
				.build();

		ListView listView = (ListView) v.findViewById(R.id.newsListView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  try {
				// Only the videocast and radar rows are given a source feed here; for those, the
				// listener receives the feed name, target view, feed index and fragment flag.
				HB_ListItem item = adapterList.get(position);
				if (item.getSourceFeed() != null) {
					mCallBack.onWeatherItemClicked(item.getSourceFeed(), item.getTargetView(), item.getSourceFeedIndex(), item.getIsTargetFragment());
				}
			  } catch (Exception e) {
				  Log.e("onItemClick","error: " + e.getMessage());
			  }
			}
		});

		// Pauses image loading during flings only (second argument false, third true), not during
		// slow scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		isCreate = false;

		AlarmAppMgr.instance().getAnalyticsMgr().writePageView("Weather", "");

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The same identifier is used on resume, on destroy and when the inline ad row is
		// refreshed.
		AlarmAppMgr.instance().getAdManager().doAdPause(AppMgr.instance().getAppDescription().getWeatherlistFragmentIdentifier());                                                                                                                                           
	}
	
	/**
	 * Runs on the main thread through mRefreshList.
	 */
	protected void handlerRefreshList() {
	  try {
		  mAdapter.notifyDataSetChanged();
	  } catch (Exception e) {
		  Log.e("refresh","error: " + e.getMessage());
	  }
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops a redraw still queued from a rebuild.
		mHandler.removeCallbacks(mRefreshList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlarmAppMgr.instance().getAdManager().doAdDestroy(AppMgr.instance().getAppDescription().getWeatherlistFragmentIdentifier());                                                                                                                                           
		try {
		  mHandler.removeCallbacks(mRefreshList);
		} catch (Exception e) {
			Log.e("ondestroy","error = " + e.getMessage());
		}
	}
	
	/**
	 * Synchronized on the fragment so two rebuilds cannot interleave writes to the shared lists.
	 * Each section has its own empty catch, so a missing or malformed feed removes only its own
	 * rows.
	 */
	private synchronized void prepareAdapterList() {

		backgroundAdapterList = new ArrayList<HB_ListItem>();

		// Do videocast
		try {
			if (HB_Feed.arrayOfElementsForFeed("videocastThumbnailData") != null
					&& HB_Feed.arrayOfElementsForFeed("videocastThumbnailData").size() > 0) {

				HB_ListItem weatherListItem = new HB_ListItem();
				// Row types are 0 header, 1 videocast, 2 hourly, 3 ad and 4 radar; each must stay
				// below getViewTypeCount's 5.
				weatherListItem.setItemViewType(0);
				weatherListItem.setHeaderText(AppMgr.instance().getAppDescription().getSectionHeaderForWeatherVideocast());
				backgroundAdapterList.add(weatherListItem);

				// Only the first videocast element is shown, and the click passes index 0 to match
				// it.
				HB_Videos_Element vcElement = (HB_Videos_Element) (HB_Feed.arrayOfElementsForFeed("videocastThumbnailData").get(0));
				weatherListItem = new HB_ListItem();
				weatherListItem.setItemViewType(1);
				weatherListItem.setHeadlineText(vcElement.getTitle());
				weatherListItem.setImageURL(vcElement.getImageURL());
				weatherListItem.setSourceFeed("videocastThumbnailData");
				weatherListItem.setTargetView("VideoActivity");
				weatherListItem.setIsTargetFragment(false);
				weatherListItem.setSourceFeedIndex(0);
					
				backgroundAdapterList.add(weatherListItem);
			}
		} catch (Exception e) {
		}

		// Do hourly weather
		try {
			if (HB_Feed.arrayOfElementsForFeed("weatherForecastHourly") != null
					&& HB_Feed.arrayOfElementsForFeed("weatherForecastHourly").size() > 0) {
				HB_ListItem weatherListItem = new HB_ListItem();
				weatherListItem.setItemViewType(0);
				weatherListItem
						.setHeaderText(HTVApplication.appResources().getString(R.string.hourlyListText));
				backgroundAdapterList.add(weatherListItem);							

				// Reads indexes 0 to 4, five hours in all. If the feed holds three elements, the
				// header and hours 0 to 2 are added, then get(3) throws, and the catch keeps those
				// four rows.
				for (int i = 0; i <= 4; i++) {

					HB_Weather_Forecast_Hourly_Element weatherElement = (HB_Weather_Forecast_Hourly_Element) HB_Feed.arrayOfElementsForFeed("weatherForecastHourly").get(i);
					HB_Weather_ListItem weatherHourlyListItem = new HB_Weather_ListItem();
					weatherHourlyListItem.setItemViewType(2);
					// The degree sign is appended to whatever string the element gives.
					weatherHourlyListItem.setTemperature(weatherElement.getCurrentTemperatureAsString() + "°");

					// The icon URL is reduced to a drawable name, which getView later resolves
					// with getIdentifier rather than loading over the network.
					String weatherMappedImageName = FileSystemUtility
							.getDrawableNameFromUrl(weatherElement.getIconName());
					weatherHourlyListItem.setImageURL(weatherMappedImageName);
					weatherHourlyListItem.setTime(weatherElement.getTimeOfDayAsString());
					weatherHourlyListItem.setCondition(AlarmAppMgr.instance().getWeatherAbbreviation(weatherElement.getForecastAsString()));

					backgroundAdapterList.add(weatherHourlyListItem);
				}

			}
		} catch (Exception e) {
		}

		// Ad
		try {
			// The ad row is added whether or not any feed has data, so an empty screen still holds
			// one ad row.
			HB_ListItem inlineAd = new HB_ListItem();
			inlineAd.setItemViewType(3);
			backgroundAdapterList.add(inlineAd);
		} catch (Exception e) {
		}

		// Do maps
		try {
			if (HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar") != null
					&& HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar").size() > 0) {

				HB_ListItem weatherListItem = new HB_ListItem();
				weatherListItem.setItemViewType(0);
				weatherListItem.setHeaderText(HTVApplication.appResources()
						.getString(R.string.radarListText));
				backgroundAdapterList.add(weatherListItem);

				HB_Weather_Map_Element mapElement = (HB_Weather_Map_Element) HB_Feed.arrayOfElementsForFeed("mapThumbnailForRadar").get(0);

				weatherListItem = new HB_ListItem();
				weatherListItem.setItemViewType(4);
				weatherListItem.setHeadlineText(mapElement.getName());
				weatherListItem.setImageURL(mapElement.getAssociatedImageURL());
				// The click target feed is "interactiveRadarBreakoutFeed", not the
				// "mapThumbnailForRadar" feed the thumbnail and name came from.
				weatherListItem.setSourceFeed("interactiveRadarBreakoutFeed");
				weatherListItem.setTargetView("radarURL");
				weatherListItem.setIsTargetFragment(false);
				weatherListItem.setSourceFeedIndex(0);
				backgroundAdapterList.add(weatherListItem);
			}
		} catch (Exception e) {
		}

		// Clearing and refilling keeps the same list instance the adapter already holds, rather
		// than assigning a new one.
		adapterList.clear();
		adapterList.addAll(backgroundAdapterList);

		// During onCreateView the adapter reads the list itself, so only later rebuilds post a
		// redraw.
		if (! isCreate) {
			mHandler.post(mRefreshList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		AlarmAppMgr.instance().getAdManager().doAdResume(AppMgr.instance().getAppDescription().getWeatherlistFragmentIdentifier());                                                                                                                                           
		// Reuses the click callback with the sentinel feed "refreshData", an empty target and
		// index -1 to ask the host activity for a data refresh on every resume.
		mCallBack.onWeatherItemClicked("refreshData", "", -1, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement the listener; otherwise attaching fails with a
			// ClassCastException.
			mCallBack = (OnWeatherItemClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Public entry for the host to rebuild the rows; the redraw follows through the handler.
	 */
	public void refreshList() {
		prepareAdapterList();
	}

	class ItemAdapter extends BaseAdapter {

		/**
		 * One listener instance is shared by every videocast and radar row.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getItemViewType(int position) {
			// An out-of-range position yields -1, which getView treats like a radar row.
			int viewType = -1;
			try {
				viewType = adapterList.get(position).getItemViewType();
			} catch (Exception e) {
				// these errors get handled by the -1 setting above
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the five row types 0 to 4 set in prepareAdapterList.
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
			} catch (Exception e) {
				// These errors get handled by the null setting above
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Position stands in as the id, so ids are not stable across rebuilds.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				if (getItemViewType(position) == 0) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.headerlist_item,
								parent, false);
						holder = new ViewHolder();
						holder.text = (TextView) convertView
								.findViewById(R.id.newsListHeaderTextView);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					holder.text.setText(adapterList.get(position).getHeaderText());
				} else if (getItemViewType(position) == 1) {
					// Text and image are set on a recycled view too, so a new videocast shows.
					ViewHolder viewHolder;
					// A recycled view is reused without checks because ListView only passes back a
					// view of the same type, and its tag is the matching holder.
					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.newslist_item,
								parent, false);

						viewHolder = new ViewHolder();
						viewHolder.text = (TextView) convertView
								.findViewById(R.id.newsListTextView);
						viewHolder.image = (ImageView) convertView
								.findViewById(R.id.newsListImageView);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.text.setText(Html.fromHtml(adapterList
							.get(position).getHeadlineText()));

					imageLoader.displayImage(adapterList.get(position)
							.getImageURL(), viewHolder.image, options,
							animateFirstListener);
				} else if (getItemViewType(position) == 2) {
					WeatherViewHolder viewHolder;

					if (convertView == null) {
						convertView = mInflator.inflate(R.layout.weatherlist_item, parent, false);
						viewHolder = new WeatherViewHolder();
						viewHolder.textCondition = (TextView) convertView.findViewById(R.id.weatherListConditionTextView);
						viewHolder.textTemperature = (TextView) convertView.findViewById(R.id.weatherListTempTextView);
						viewHolder.textTime = (TextView) convertView.findViewById(R.id.weatherListTimeTextView);
						viewHolder.image = (ImageView) convertView.findViewById(R.id.weatherListImageView);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (WeatherViewHolder) convertView.getTag();
					}

					// Only hourly rows are built as HB_Weather_ListItem, so this cast depends on
					// type 2 being set only there.
					HB_Weather_ListItem weatherItem = (HB_Weather_ListItem) adapterList.get(position);
					viewHolder.textCondition.setText(Html.fromHtml(weatherItem.getCondition()));
					viewHolder.textTime.setText(Html.fromHtml(weatherItem.getTime()));
					viewHolder.textTemperature.setText(Html.fromHtml(weatherItem
							.getTemperature()));
					// Looks up the drawable name stored as the image URL in the app's package;
					// getIdentifier returns 0 when no drawable has that name.
					int resId = WeatherListFragment.this.getResources()
							.getIdentifier(
									adapterList.get(position).getImageURL(),
									"drawable",
									WeatherListFragment.this.getActivity().getPackageName());
					viewHolder.image.setImageResource(resId);

				} else if (getItemViewType(position) == 3) {
					//weather ad
					if (convertView == null) {
						
						// The ad layout is inflated and its ad refreshed only when no recycled
						// view is passed; a recycled ad row is returned as it is.
						convertView = mInflator.inflate(R.layout.inlineadlist_item, parent, false);
						LinearLayout adLayout = (LinearLayout)convertView.findViewById(R.id.googleInlineAdLayout);
						AlarmAppMgr.instance().getAdManager().refreshAd(adLayout, "weather", "mid_banner", 
																AppMgr.instance().getAppDescription().getWeatherlistFragmentIdentifier());   
						
					} 
				} else {
					// Radar
					ViewHolder viewHolder;
					if (convertView == null) {
						// This branch also handles type -1 from an out-of-range position, whose
						// get then throws and is logged.
						convertView = mInflator.inflate(R.layout.radarlist_item, parent, false);

						viewHolder = new ViewHolder();
						viewHolder.image = (ImageView) convertView
								.findViewById(R.id.radarListImageView);
						viewHolder.text = (TextView) convertView
								.findViewById(R.id.radarListTextView);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.text.setText(Html.fromHtml(adapterList.get(position)
							.getHeadlineText()));
					imageLoader.displayImage(adapterList.get(position).getImageURL(),
							viewHolder.image, options, animateFirstListener);
				}
			} catch (Exception e) {
				// On any exception the row is returned as far as it got, or null if nothing was
				// inflated.
				Log.e("getView","error:" + e.getMessage());
				
			}

			return convertView;
		}

		private class WeatherViewHolder {
			public ImageView image;
			public TextView textCondition;
			public TextView textTemperature;
			public TextView textTime;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView text;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one history of shown URIs is shared by all fragment instances for the life of
		 * the process, and it only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first completed load of a URI fades in over 500 ms; later loads of the same
				// URI, such as on a recycled row, are set at once without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
}
