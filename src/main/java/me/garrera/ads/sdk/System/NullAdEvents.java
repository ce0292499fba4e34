/*
 * AdEvents whose five callbacks all do nothing, so passing it reports events nowhere.
 */
package me.garrera.ads.sdk.System;

import me.garrera.ads.sdk.AdEvents;

public class NullAdEvents implements AdEvents
{
	@Override
	public void onLoad() {}
	@Override
	public void onFail(String message) {}
	@Override
	public void onShow() {}
	@Override
	public void onClose() {}
	@Override
	public void onComplete() {}
}
