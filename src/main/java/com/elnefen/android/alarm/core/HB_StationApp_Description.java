/*
 * Holds one station's configuration: its location, weather location, contact and link fields, ad
 * and analytics settings, sounds, alerts and a map of named section descriptions. Values are
 * written through the setters and read back through the getters. Until a field is set it keeps its
 * initial value, which is an empty string, zero, an empty collection or null depending on the
 * field. Two getters derive their result instead of returning a field: the weather city falls back
 * to the station city, and the zipcode prefers a well-formed weather zipcode. The remaining
 * getters return fixed strings that serve as intent keys, fragment identifiers and preference or
 * JSON file names.
 */
package com.elnefen.android.alarm.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HB_StationApp_Description {
	
	// Preferences Filenames
	private static final String ALARM_APP_WAKELOCK_PREFERENCEFILE = "ALARM_APP_WAKELOCK_PREFERENCEFILE";
	private static final String ALARM_APP_DOWNLOAD_PREFERENCEFILE = "ALARM_APP_DOWNLOAD_PREFERENCEFILE";
	private static final String ALARM_APP_FORCECLOSE_PREFERENCEFILE = "ALARM_APP_FORCECLOSE_PREFERENCEFILE";
	private static final String FEED_PARSER_GET_PERSISTENT = "FEED_PARSER_GET_PERSISTENT";

	// Intent Keys
	private static final String INTENTKEY_PARENT_NAME_TO_SHOW = "INTENTKEY_PARENT_NAME_TO_SHOW";
	private static final String INTENTKEY_INDEX_NUMBER = "INTENTKEY_INDEX_NUMBER";
	private static final String INTENTKEY_CHILD_NAME_TO_SHOW = "INTENTKEY_CHILD_NAME_TO_SHOW";
	private static final String INTENTKEY_CHILD_UNIQUE_NAME = "INTENTKEY_CHILD_UNIQUE_NAME";
	private static final String INTENTKEY_PARENT_UNIQUE_NAME = "INTENTKEY_PARENT_UNIQUE_NAME";
	
	// Fragment Identifiers
	private static final String MAINACTIVITY_IDENTIFIER = "MAINACTIVITY_IDENTIFIER";
	private static final String INLINE_AD_IDENTIFIER = "INLINE_AD_IDENTIFIER";
	private static final String CLOCKHOME_FRAGMENT_IDENTIFIER = "CLOCKHOME_FRAGMENT_IDENTIFIER";
	private static final String NAVBAR_FRAGMENT_IDENTIFIER = "NAVBAR_FRAGMENT_IDENTIFIER";
	private static final String NEWSLIST_FRAGMENT_IDENTIFIER = "NEWSLIST_FRAGMENT_IDENTIFIER";
	private static final String NEWSSTORY_FRAGMENT_IDENTIFIER = "NEWSSTORY_FRAGMENT_IDENTIFIER";
	private static final String SLIDESHOW_FRAGMENT_IDENTIFIER = "SLIDESHOW_FRAGMENT_IDENTIFIER";
	private static final String TRAFFIC_FRAGMENT_IDENTIFIER = "TRAFFIC_FRAGMENT_IDENTIFIER";
	private static final String WEATHERLIST_FRAGMENT_IDENTIFIER = "WEATHERLIST_FRAGMENT_IDENTIFIER";
	private static final String FACEBOOK_FRAGMENT_IDENTIFIER = "FACEBOOK_FRAGMENT_IDENTIFIER";

	// JSON Filenames
	private static final String JSON_CONFIGURATION_FILENAME = "JSON_CONFIGURATION_FILENAME";
	private static final String JSON_WEATHERABBREVIATIONS_FILENAME = "JSON_WEATHERABBREVIATIONS_FILENAME";
	
	/**
	 * Starts as an empty map, so adding and looking up sections works before any setter runs;
	 * setSectionDescriptions swaps in the caller's map object.
	 */
	private Map<String, HB_Section_Description> sectionDescriptions = new HashMap<String, HB_Section_Description>();
	/**
	 * Null until setZipCodeList is called; the getter returns whatever reference was stored.
	 */
	private List<String> zipCodeList;
	private String privacylink;
	private String termsconditionslink;
	/**
	 * Left null on purpose: a null weathercity is what makes getWeatherCity fall back to cityname.
	 */
	private String weathercity;
	/**
	 * A null value here, or one that fails the zipcode pattern, makes getZipcode use the station
	 * zipcode.
	 */
	private String weatherzipcode;
	/**
	 * Unlike the link, weather and email fields, these strings start as empty strings rather than
	 * null.
	 */
	private String sectionHeaderForWeatherVideocast = "";
	private String dailyTimeToDownloadSounds = "";
	
	private String authenticationPassword = "";
	private String googleAnalyticsAppID = "";
	private String googleAnalyticsCorpID = "";
	private String googleAnalyticsNewAppID = "";
	private String dfpAdUnitIdPrefix = "";
	private String authenticationName = "";
	private String advertisingSiteKey = "";
	private String newsTipToAddress = "";
	private String stationBarTitle = "";
	private String schemaVersion = "";
	private String callLetters = "";
	private String cityname = "";
	/**
	 * Coordinates read as 0 until set, so a zero cannot be told apart from an unset value.
	 */
	private double longitude = 0;
	private double latitude = 0;
	private String zipcode = "";
	private String timeZone = "";
	private String name = "";
	/**
	 * Email recipients stay null until their setters run.
	 */
	private String emailTo;
	private String emailCC;
	
	/**
	 * Interstitial counters default to 0 until configured.
	 */
	private int dfpInterstitialTabViewsBeforeLoad = 0;
	private int dfpInterstitialImpressionsPerSession = 0;
	private int dfpInterstitialImpressionsPerDay = 0;
	private List<List<String>> dfpInterstitialPrimarySectionTransitions = new ArrayList<List<String>>(); // 2D array, each inner list represents a valid transition
	private String dfpInterstitialMediationId = "";
	private String dfpPrerollUrl = "";
	
	public String getDfpPrerollUrl() {
		return dfpPrerollUrl;
	}

	public void setDfpPrerollUrl(String dfpPrerollUrl) {
		this.dfpPrerollUrl = dfpPrerollUrl;
	}

	public String getDfpInterstitialMediationId() {
		return dfpInterstitialMediationId;
	}

	public void setDfpInterstitialMediationId(String dfpInterstitialMediationId) {
		this.dfpInterstitialMediationId = dfpInterstitialMediationId;
	}

	public int getDfpInterstitialTabViewsBeforeLoad() {
		return dfpInterstitialTabViewsBeforeLoad;
	}

	public void setDfpInterstitialTabViewsBeforeLoad(
			int dfpInterstitialTabViewsBeforeLoad) {
		this.dfpInterstitialTabViewsBeforeLoad = dfpInterstitialTabViewsBeforeLoad;
	}

	public int getDfpInterstitialImpressionsPerSession() {
		return dfpInterstitialImpressionsPerSession;
	}

	public void setDfpInterstitialImpressionsPerSession(
			int dfpInterstitialImpressionsPerSession) {
		this.dfpInterstitialImpressionsPerSession = dfpInterstitialImpressionsPerSession;
	}

	public int getDfpInterstitialImpressionsPerDay() {
		return dfpInterstitialImpressionsPerDay;
	}

	public void setDfpInterstitialImpressionsPerDay(
			int dfpInterstitialImpressionsPerDay) {
		this.dfpInterstitialImpressionsPerDay = dfpInterstitialImpressionsPerDay;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object's transitions.
	 */
	public List<List<String>> getDfpInterstitialPrimarySectionTransitions() {
		return dfpInterstitialPrimarySectionTransitions;
	}

	public void setDfpInterstitialPrimarySectionTransitions(
			List<List<String>> dfpInterstitialPrimarySectionTransitions) {
		// Stores the given reference without copying, and null is accepted.
		this.dfpInterstitialPrimarySectionTransitions = dfpInterstitialPrimarySectionTransitions;
	}

	// === Section source Content === //

	public void setSectionDescriptions(Map<String, HB_Section_Description> sectionDescriptions)
	{
		// Replaces the whole map, so sections added earlier with addSectionDescriptionByName are
		// dropped; the caller's map is kept and shared, not copied.
		this.sectionDescriptions = sectionDescriptions;
	}
	
	public String getWeatherCity()
	{
		// Only null triggers the fallback: with weathercity null and cityname "Springfield" the
		// result is "Springfield", but an empty weathercity is returned as the empty string.
		return weathercity == null ? cityname : weathercity;
	}
	
	public void setWeatherCity(String cityname)
	{
		// Writes only weathercity; the cityname field is left as it was, despite the parameter's
		// name.
		this.weathercity = cityname;
	}
	
	public String getStationZipcode() {
		// Returns the station zipcode as stored and ignores weatherzipcode, unlike getZipcode.
		return this.zipcode;
	}
		
	public String getZipcode()
	{
		// The pattern accepts five digits, optionally followed by a hyphen and four digits.
		// "12345" and "12345-6789" are returned as the weather zipcode, while "1234", "ABCDE" or
		// null give the station zipcode instead.
		return (weatherzipcode != null && weatherzipcode.matches("^\\d{5}(-\\d{4})?$")) ? weatherzipcode : zipcode;
	}
	
	public void setZipcode(String zipcode)
	{
		// Sets the station zipcode, which getStationZipcode returns and getZipcode uses as its
		// fallback.
		this.zipcode = zipcode;
	}
	
	public String getWeatherZipcode() {
		// Returns the raw value, even one that getZipcode would reject as malformed.
		return this.weatherzipcode;
	}
	
	public void setWeatherZipcode(String weatherzipcode) {
		this.weatherzipcode = weatherzipcode;
	}
	
	public List<String> getZipCodeList() {
		return this.zipCodeList;
	}
	
	public void setZipCodeList(List<String> zipCodeList) {
		this.zipCodeList = zipCodeList;
	}
	
	// === Section source Content === //
		
	public void addSectionDescriptionByName(String name, HB_Section_Description sd)
	{
		// The map key is the given name, so a second call with the same name replaces the earlier
		// section.
		sectionDescriptions.put(name, sd);
	}
	
	public Map<String, HB_Section_Description> getSectionDescriptions()
	{
		// Returns the live map, so callers that modify it change this object's sections.
		return sectionDescriptions;
	}
	
	// Searches every section (and its children) for the given unique name.
	public HB_Section_Description getSectionDescriptionByName(final String name)
	{
		// Logs each requested name at info level under the tag "debug" before searching.
		Log.i("debug", "name to find" + name);
		// With the default HashMap the visiting order is unspecified, so if more than one
		// top-level section could match, which match is returned is not fixed.
		for (Map.Entry<String, HB_Section_Description> sectionEntry : getSectionDescriptions().entrySet()) {
			final HB_Section_Description sd = sectionEntry.getValue();
			
			// Each top-level section does its own search by unique name, and the first non-null
			// result ends the loop.
			HB_Section_Description match = sd.sectionDescriptionWithUniqueName(name);
			if (match != null)
				return match;
		}
		// Reached when no section matches, including when the map is empty.
		return null;
	}
			
	public String getAuthenticationPassword() {
		return authenticationPassword;
	}
	
	public void setAuthenticationPassword(String authenticationPassword) {
		this.authenticationPassword = authenticationPassword;
	}
	
	public String getGoogleAnalyticsAppID() {
		return googleAnalyticsAppID;
	}
	
	public void setGoogleAnalyticsAppID(String googleAnalyticsAppID) {
		this.googleAnalyticsAppID = googleAnalyticsAppID;
	}
	
	public String getAuthenticationName() {
		return authenticationName;
	}
	
	public void setAuthenticationName(String authenticationName) {
		this.authenticationName = authenticationName;
	}
	
	public String getAdvertisingSiteKey() {
		return advertisingSiteKey;
	}
	
	public void setAdvertisingSiteKey(String advertisingSiteKey) {
		this.advertisingSiteKey = advertisingSiteKey;
	}
	
	public String getStationBarTitle() {
		return stationBarTitle;
	}
	
	public void setStationBarTitle(String stationBarTitle) {
		this.stationBarTitle = stationBarTitle;
	}
	
	public String getSchemaVersion() {
		return schemaVersion;
	}
	
	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
	
	public String getCallLetters() {
		return callLetters;
	}
	
	public void setCallLetters(String callLetters) {
		this.callLetters = callLetters;
	}
	
	public String getCityname() {
		return cityname;
	}
	
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}	
	
	// Intent Keys	
	public String getIntentkeyIndexNumber() {
		// Intent key getters return constants and do not depend on any field that a setter
		// changes.
		return INTENTKEY_INDEX_NUMBER;
	}
	
	public String getIntentkeyParentNameToShow() {
		return INTENTKEY_PARENT_NAME_TO_SHOW;
	}
	
	public String getIntentkeyChildNameToShow() {
		return INTENTKEY_CHILD_NAME_TO_SHOW;
	}
	
	public String getIntentkeyChildUniqueName() {
		return INTENTKEY_CHILD_UNIQUE_NAME;
	}

	public String getIntentkeyParentUniqueName() {
		return INTENTKEY_PARENT_UNIQUE_NAME;
	}

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailCC() {
		return emailCC;
	}

	public void setEmailCC(String emailCC) {
		this.emailCC = emailCC;
	}

	// JSON
	public String getJsonConfigurationFilename() {
		// These JSON file names are fixed strings that no setter can change.
		return JSON_CONFIGURATION_FILENAME;
	}
	
	public String getFeedParserGetPersistent() {
		return FEED_PARSER_GET_PERSISTENT;
	}
	
	public String getNewsTipToAddress() {
		return this.newsTipToAddress;
	}
	
	public void setNewsTipToAddress(String newsTipToAddress)
	{
		this.newsTipToAddress = newsTipToAddress;
	}
	
	public String getGoogleAnalyticsCorpID() {
		return this.googleAnalyticsCorpID;
	}
	
	public void setGoogleAnalyticsCorpID(String googleAnalyticsCorpID) {
		this.googleAnalyticsCorpID = googleAnalyticsCorpID;
	}
	
	public String getGoogleAnalyticsNewAppID() {
		return this.googleAnalyticsNewAppID;
	}
	
	public void setGoogleAnalyticsNewAppID(String googleAnalyticsNewAppID) {
		this.googleAnalyticsNewAppID = googleAnalyticsNewAppID;
	}
	
	public String getMainActivityIdentifier() 
	{
		return MAINACTIVITY_IDENTIFIER;
	}

	public String getInlineAdIdentifier() 
	{
		return INLINE_AD_IDENTIFIER;
	}

	public String getClockhomeFragmentIdentifier() 
	{
		return CLOCKHOME_FRAGMENT_IDENTIFIER;
	}
	
	public String getNavbarFragmentIdentifier()
	{
		return NAVBAR_FRAGMENT_IDENTIFIER;
	}
	
	public String getNewslistFragmentIdentifier()
	{
		return NEWSLIST_FRAGMENT_IDENTIFIER;
	}
	
	public String getNewsstoryFragmentIdentifier() 
	{
		return NEWSSTORY_FRAGMENT_IDENTIFIER;
	}

	public String getJsonWeatherAbbreviationsFilename()
	{
		return JSON_WEATHERABBREVIATIONS_FILENAME;
	}
	
	/**
	 * Null until setSounds is called; the getter and setter share the same list reference.
	 */
	private ArrayList<HB_Sound> sounds;
	public ArrayList<HB_Sound> getSounds() {
		return sounds;
	}
	public void setSounds(ArrayList<HB_Sound> sounds) {
		this.sounds = sounds;
	}
	
	/**
	 * Null until setAlerts is called; the list is stored and returned without copying.
	 */
	private ArrayList<HB_Alert> alerts;
	public ArrayList<HB_Alert> getAlerts() {
		return alerts;
	}
	public void setAlerts(ArrayList<HB_Alert> alerts) {
		this.alerts = alerts;
	}
	
	/**
	 * Fragment identifier getters return fixed strings, so every instance gives the same values.
	 */
	public String getSlideshowFragmentIdentifier() {
		return SLIDESHOW_FRAGMENT_IDENTIFIER;
	}

	public String getFacebookFragmentIdentifier() 
	{
		return FACEBOOK_FRAGMENT_IDENTIFIER;
	}
	
	public String getTrafficFragmentIdentifier() {
		return TRAFFIC_FRAGMENT_IDENTIFIER;
	}
	
	public String getWeatherlistFragmentIdentifier() {
		return WEATHERLIST_FRAGMENT_IDENTIFIER;
	}
	
	// Preferences file names
	public String getAlarmAppWakelockPreferencefile() { 
		// Preference file names are constant per key and the same for all instances.
		return ALARM_APP_WAKELOCK_PREFERENCEFILE; 
	}
	public String getAlarmAppDownloadPreferencefile() {
		return ALARM_APP_DOWNLOAD_PREFERENCEFILE;
	}

	public String getSectionHeaderForWeatherVideocast() {
		// Starts as an empty string rather than null.
		return sectionHeaderForWeatherVideocast;
	}

	public void setSectionHeaderForWeatherVideocast(String sectionHeaderForWeatherVideocast) {
		this.sectionHeaderForWeatherVideocast = sectionHeaderForWeatherVideocast;
	}

	public String getDfpAdUnitIdPrefix() {
		return dfpAdUnitIdPrefix;
	}

	public void setDfpAdUnitIdPrefix(String dfpAdUnitIdPrefix) {
		this.dfpAdUnitIdPrefix = dfpAdUnitIdPrefix;
	}

	public String getDailyTimeToDownloadSounds() {
		// Returned exactly as stored; this class does not parse or check the value's format.
		return dailyTimeToDownloadSounds;
	}

	public void setDailyTimeToDownloadSounds(String dailyTimeToDownloadSounds) {
		this.dailyTimeToDownloadSounds = dailyTimeToDownloadSounds;
	}

	public String getAlarmAppForceclosePreferencefile() {
		return ALARM_APP_FORCECLOSE_PREFERENCEFILE;
	}

	public String getPrivacyLink() {
		// Null until setPrivacyLink is called.
		return privacylink;
	}

	public void setPrivacyLink(String privacyLink) {
		this.privacylink = privacyLink;
	}
	public String getTermsConditionsLink() {
		// Null until setTermsConditionsLink is called.
		return termsconditionslink;
	}

	public void setTermsConditionsLink(String termsConditionsLink) {
		this.termsconditionslink = termsConditionsLink;
	}
}
