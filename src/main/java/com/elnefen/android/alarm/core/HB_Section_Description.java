/*
 * Describes one section of the app and the subsections beneath it. Each section holds a unique
 * persistent name, a human-friendly name, a view name, a feed name, an index, a primary flag, a
 * parent id and a feed freshness in seconds. sectionDescriptionWithUniqueName finds a section by
 * name without regard to case. It checks this section first, then only its direct subsections. The
 * subsection list is shared directly with callers, not copied.
 */
package com.elnefen.android.alarm.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class HB_Section_Description {
	
	private boolean isPrimary;
	/**
	 * Filled only through addSubsection, which does no duplicate check, so the same section can
	 * appear more than once.
	 */
	private ArrayList<HB_Section_Description> subsections = new ArrayList<HB_Section_Description>();
	private String parentSectionId;
	
	private String  uniquePersistentName	= "";
	private String  humanFriendlyName		= "";
	
	private int feedFreshnessInSeconds = 0;
	
	private int index = 0;
	private String viewName = "";
	
	private String feedName = "";
	
	/**
	 * Comparison lowercases both sides. For example, with this section named "News" and children
	 * "Weather" and "Sports", the input "sports" returns the Sports child and "NEWS" returns this
	 * section. "Traffic" returns null. Grandchildren are never searched. A null argument throws
	 * NullPointerException when it is lowercased.
	 */
	public HB_Section_Description sectionDescriptionWithUniqueName(String uniquename){
		
    	HB_Section_Description subsection = this;
    	
    	if (!this.uniquePersistentName.toLowerCase().equals(uniquename.toLowerCase())) {
			for (Iterator<HB_Section_Description> itSubsection = this.subsections.iterator(); itSubsection.hasNext();){
				subsection = itSubsection.next();					
				Log.d("debug", "subsection name" + subsection.uniquePersistentName);
				if (subsection.uniquePersistentName.toLowerCase().equals(uniquename.toLowerCase())){
					return subsection;
				}
				
			}
			// Reset so that a failed search returns null, not the last child visited in the loop.
			subsection = null;
		}
    	return subsection;   
	}

	public String getParentSectionId() {
		return parentSectionId;
	}

	public void setParentSectionId(String parentSectionId) {
		this.parentSectionId = parentSectionId;
	}

	/**
	 * Returns the live list, so changes a caller makes to it change this section's subsections.
	 */
	public ArrayList<HB_Section_Description> getSubsections() {
		return subsections;
	}

	public void addSubsection(HB_Section_Description subsection) {
		this.subsections.add(subsection);
	}
	
	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUniquePersistentName() {
		return uniquePersistentName;
	}

	public void setUniquePersistentName(String uniquePersistentName) {
		this.uniquePersistentName = uniquePersistentName;
	}

	public String getHumanFriendlyName() {
		return humanFriendlyName;
	}

	public void setHumanFriendlyName(String humanFriendlyName) {
		this.humanFriendlyName = humanFriendlyName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getFeedName() {
		return feedName;
	}

	public void setFeedName(String FeedName) {
		this.feedName = FeedName;
	}

	public int getFeedFreshnessInSeconds() {
		return feedFreshnessInSeconds;
	}

	public void setFeedFreshnessInSeconds(int feedFreshness) {
		this.feedFreshnessInSeconds = feedFreshness;
	}	
	


}
