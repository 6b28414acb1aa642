/*
 * Stand-in for the AddThis SDK's Config (com.addthis.core), not served by any reachable repository.
 */
package com.addthis.core;

/**
 * The sharing account settings. The platform's share menu used here needs no account, so they
 * are only kept.
 */
public class Config {

	private static Config instance;

	private String addThisPubId;
	private String addThisAppId;

	public static synchronized Config configObject() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public void setAddThisPubId(String pubId) {
		addThisPubId = pubId;
	}

	public void setAddThisAppId(String appId) {
		addThisAppId = appId;
	}
}
