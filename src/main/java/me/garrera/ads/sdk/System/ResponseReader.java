/*
 * Turns an HTTP response into a ParsedResponse and records problems in its error field instead of
 * throwing. Missing optional fields take defaults: type 0, width and height 0, and a one-second
 * close timeout. A null body yields an object with no markup, which the caller rejects as a
 * missing ad.
 */
package me.garrera.ads.sdk.System;

import java.io.IOException;

import me.garrera.ads.sdk.GarreraAdsType;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseReader
{
	private static final long CLOSE_BUTTON_DEFAULT_DELAY_MILLIS = 1000;

	public static ParsedResponse read(Response response)
	{
		ParsedResponse res = new ParsedResponse();
		try
		{
			final ResponseBody body = response.body();
			if(body != null)
			{
				// string() reads the whole body, so it can be read only once.
				final JSONObject json = new JSONObject(body.string());

				JSONObject errorJson = json.optJSONObject("err");
				// A server message in err is stored even when markup is also present; the caller
				// checks error before adm.
				if(errorJson != null)
					res.error = errorJson.optString("message", null);

				res.type = json.optInt("type");
				res.adm = json.optString("adm", null);

				final JSONObject trackerJson = json.optJSONObject("tracker");
				if(trackerJson != null)
				{
					res.trackerView = trackerJson.optString("view", null);
					res.trackerClick = trackerJson.optString("click", null);
				}

				res.bannerWidth = json.optInt("width", 0);
				res.bannerHeight = json.optInt("height", 0);
				// Adaptive when either dimension is missing or zero, e.g. width 320 with no height
				// is adaptive.
				res.bannerAdaptive = (res.bannerWidth == 0 || res.bannerHeight == 0);

				// Milliseconds until the close button appears; 1000 when the server sends none.
				res.closeTimeout = json.optLong("closeTimeout", CLOSE_BUTTON_DEFAULT_DELAY_MILLIS);

				res.rewardedVideo = res.type == GarreraAdsType.REWARDED_VIDEO.getValue();
			}
		}
		catch(JSONException e)
		{
			res.error = "Failed parsing JSON response: " + e.getMessage();
		}
		catch(IOException e)
		{
			res.error = "IOException while parsing JSON response: " + e.getMessage();
		}

		return res;
	}

	public static class ParsedResponse
	{
		public String adm;
		public int type;
		public int bannerWidth;
		public int bannerHeight;
		public boolean bannerAdaptive;
		public long closeTimeout;
		public String error;
		public String trackerView;
		public String trackerClick;
		public boolean rewardedVideo;
	}
}
