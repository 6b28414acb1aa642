package com.elnefen.android.alarm.global;

import com.elnefen.android.alarm.feed.HB_Feed;
import com.elnefen.android.alarm.feed.HB_Feed_Description;

public class FragmentApprover {
	
	/**
	 * Returns true when the named feed has content to show; an unknown name yields false.
	 */
	public static boolean somethingToShow(String feedName) {
		boolean result = false;
		HB_Feed_Description fd = HB_Feed.feedDescriptionForName(feedName);	
		if(fd != null) {
			// Check to see if agg, subfeed - yup
			if(fd.getIsAggregate()) {
				// An aggregate shows something as soon as any one subfeed passes its own test; the
				// loop stops at the first one.
				for(String subName : fd.getSubfeedNames()) {
					HB_Feed_Description sub = HB_Feed.feedDescriptionForName(subName);
					if(sub != null && sub.getSchema() != null) {
						// An html schema counts only when it carries a non-blank original data
						// service URL.
						if(sub.getSchema().trim().equalsIgnoreCase("html")) { // if a legit link
							if(sub.getDataService_URLString_original() != null && !sub.getDataService_URLString_original().trim().equals("")) {
								result = true;
								break;
							}
						} else { // regular subfeed with schema
							// Other subfeeds here need at least one published item.
							if(sub.getPublishedItems() != null && sub.getPublishedItems().size() > 0) {
								result = true;
								break;
							}
						}
					}
				}
			} else {
				// So if this isn't an agg, can this subfeed show something?
				if(fd.getSchema() != null) {
					if(fd.getSchema().trim().equalsIgnoreCase("html")) { // if a legit link
						if(fd.getDataService_URLString_original() != null && !fd.getDataService_URLString_original().trim().equals("")) {
							result = true;
						}
					} else { // regular subfeed with schema
						// A standalone feed needs more than one published item, so a single item
						// returns false.
						if(fd.getPublishedItems() != null && fd.getPublishedItems().size() > 1) {
							result = true;
						}
					}
				}
			}			
		} 
		
		return(result);
	}

}
