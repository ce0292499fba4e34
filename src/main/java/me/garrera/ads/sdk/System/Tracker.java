package me.garrera.ads.sdk.System;

import java.io.IOException;

import okhttp3.a0;
import okhttp3.d0;
import okhttp3.f0;
import okhttp3.g;
import okhttp3.h;

public class Tracker
{
	private String url;

	public Tracker(String url)
	{
		this.url = url;
	}

	public void call(a0 client)
	{
		if(url != null)
		{
			d0 request = new d0.a().j(url).d().b();
			client.a(request).c(callback);
		}
	}
	public void setUrl(String url)
	{
		this.url = url;
	}

	private h callback = new h()
	{
		@Override
		public void onFailure(g call, IOException e) {}
		@Override
		public void onResponse(g call, f0 response) throws IOException
		{
			response.close();
		}
	};
}
