/*
 * Builds the ad request as an HTTP POST whose JSON body carries publisher, unit, package,
 * identifier, user agent, app name, Wi-Fi MAC address and an optional geo object. The target URL
 * comes from the garrera.ads.backend system property and falls back to the production endpoint. It
 * returns null when building the JSON fails, and DoRequest reports that as a failure.
 */
package me.garrera.ads.sdk.System;

import android.location.Location;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestFactory
{
	private final static String PARAM_PUBLISHER_ID = "pubID";
	private final static String PARAM_UNIT_ID = "unitID";
	private final static String PARAM_APP_NAME = "appName";
	private final static String PARAM_IFA = "ifa";
	private final static String PARAM_USER_AGENT = "userAgent";
	private final static String PARAM_BUNDLE = "bundle";
	private final static String PARAM_GEO = "geo";
	private final static String PARAM_GEO_LATITUDE = "latitude";
	private final static String PARAM_GEO_PRECISION = "precision";
	private final static String PARAM_GEO_LONGTITUDE = "longitude";
	private final static String PARAM_WIFI_MAC_ADDRESS = "wifiMacAddress";

	private final static String BACKEND_TEST_URL = "https://test1.adserver.example/api/1.0/ad.json";
	private final static String BACKEND_PROD_URL = "https://ssp.adserver.example/api/1.0/ad.json";
	/**
	 * The default target; the system property read in createRequest overrides it at runtime.
	 */
	private final static String BACKEND_URL = BACKEND_PROD_URL;

	private final static MediaType MIME_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

	public static Request createRequest(String pubId,
	                               String unitId,
	                               String bundle,
	                               String ifa,
	                               String userAgent,
	                               String appName,
	                               Location location,
	                               String wifiMacAddress)
	{
		final JSONObject json = new JSONObject();

		try
		{
			json.put(PARAM_PUBLISHER_ID, pubId);
			json.put(PARAM_UNIT_ID, unitId);
			json.put(PARAM_BUNDLE, bundle);
			json.put(PARAM_IFA, ifa);
			json.put(PARAM_USER_AGENT, userAgent);
			json.put(PARAM_APP_NAME, appName);
			json.put(PARAM_WIFI_MAC_ADDRESS, wifiMacAddress);
			{
				// Stays null when there is no location, and org.json's put with a null value
				// removes the key, so the body then has no geo field.
				JSONObject geoJson = null;
				if(location != null)
				{
					geoJson = new JSONObject();
					geoJson.put(PARAM_GEO_LATITUDE, location.getLatitude());
					geoJson.put(PARAM_GEO_LONGTITUDE, location.getLongitude());

					float accuracy = location.getAccuracy();
					// An accuracy of exactly 0 is sent as 500; for example, a fix without accuracy
					// reports precision 500, while an accuracy of 12.5 is sent unchanged.
					geoJson.put(PARAM_GEO_PRECISION, accuracy == 0 ? 500 : accuracy);

				}
				json.put(PARAM_GEO, geoJson);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// A null return tells the caller that no request could be built.
			return null;
		}

		final RequestBody body = RequestBody.create(MIME_TYPE_JSON, json.toString());
		return new Request.Builder()
				           .url(System.getProperty("garrera.ads.backend", BACKEND_URL))
				           .post(body)
				           .build();
	}
}
