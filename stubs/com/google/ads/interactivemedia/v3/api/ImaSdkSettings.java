/*
 * Stand-in for the IMA SDK's ImaSdkSettings (com.google.ads.interactivemedia.v3.api), not served by
 * any reachable repository.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Settings for the ads loader; the app changes none of them.
 */
public class ImaSdkSettings {
}
