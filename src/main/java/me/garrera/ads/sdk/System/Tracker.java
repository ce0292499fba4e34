/*
 * Fires a fire-and-forget GET to a stored URL. A null URL makes call do nothing, and the response
 * is closed unread with failures ignored, so callers get no result.
 */
package me.garrera.ads.sdk.System;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class Tracker
{
	private String url;

	public Tracker(String url)
	{
		this.url = url;
	}

	public void call(OkHttpClient client)
	{
		if(url != null)
		{
			Request request = new Request.Builder().url(url).get().build();
			client.newCall(request).enqueue(callback);
		}
	}
	public void setUrl(String url)
	{
		this.url = url;
	}

	private Callback callback = new Callback()
	{
		@Override
		public void onFailure(Call call, IOException e) {}
		@Override
		public void onResponse(Call call, Response response) throws IOException
		{
			// Closing releases the connection; the body is never read.
			response.close();
		}
	};
}
