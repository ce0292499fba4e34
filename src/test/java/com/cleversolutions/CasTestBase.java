package com.cleversolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cleversolutions.ads.AdConfig;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.cleversolutions.ads.android.RecordingCallback;
import com.cleversolutions.internal.RemoteSettingsLoader;
import com.cleversolutions.internal.mediation.MediationManager;
import com.cleversolutions.settings.server.RemoteSettingsServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the settings stand-in, points the SDK at it and puts the shared settings back after each test. */
public abstract class CasTestBase {

    protected static final String ID = "com.raldavik.mkenin.redball.runnerball2";

    /** One provider (a network that has no adapter) in every waterfall; the server sets a 30 s interstitial delay. */
    protected static final String SETTINGS = "{\"providers\":[{\"net\":\"Facebook\",\"label\":\"\",\"settings\":\"{}\",\"lvl\":0}],"
            + "\"Banner\":[0],\"Interstitial\":[0],\"Rewarded\":[0],\"iEcpm\":[1.5],\"inter_delay\":30}";

    protected RemoteSettingsServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new RemoteSettingsServer(0);
        server.putSettings(ID, SETTINGS);
        // The property is set before any test builds a manager, so the settings come from this
        // server.
        System.setProperty(RemoteSettingsLoader.SERVER_PROPERTY, server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(RemoteSettingsLoader.SERVER_PROPERTY);
        // CAS's settings and MediationManager outlive a test in the same process. Each value a
        // test may change is put back so the next test starts alike.
        AdConfig settings = CAS.getSettings();
        settings.setInterstitialInterval(0);
        settings.setBannerRefreshInterval(30);
        settings.setUserConsent(0);
        settings.setCcpaStatus(0);
        MediationManager.INSTANCE.setSecondProcessInitialized(null);
        // The next test's interstitial is not held by an interval counted from an earlier test's
        // show.
        MediationManager.INSTANCE.getLastInterstitialTime().set(0);
    }

    /**
     * Settings whose waterfalls hold the given providers in order, for every ad type. A provider is
     * "Network:banner unit:interstitial unit:rewarded unit[:app id]"; the units the stand-ins in stubs/ know fill.
     * IronSource's app key is the one its stand-in knows.
     */
    protected static String settings(String appLovinKey, String... providers) throws JSONException {
        // For example, "Yandex:a:b:c" gives provider 0 the settings
        // {"banner_Id":"a","inter_Id":"b","reward_Id":"c"}. Three providers give the waterfall
        // [0,1,2], and one array is shared by all three ad types.
        JSONArray list = new JSONArray();
        JSONArray waterfall = new JSONArray();
        for (String provider : providers) {
            // Each provider needs at least four parts. An empty part between colons stays, so
            // "IronSource::0:1" has the banner unit "". split drops trailing empty parts.
            String[] part = provider.split(":");
            JSONObject units = new JSONObject().put("banner_Id", part[1]).put("inter_Id", part[2]).put("reward_Id", part[3]);
            if (part.length > 4)
                units.put("appId", part[4]);
            list.put(new JSONObject().put("net", part[0]).put("label", "").put("lvl", 0).put("settings", units.toString()));
            // This is the index of the provider just added to the list.
            waterfall.put(waterfall.length());
        }
        return new JSONObject().put("providers", list).put("Banner", waterfall).put("Interstitial", waterfall)
                .put("Rewarded", waterfall).put("admob_app_id", "ca-app-pub-5151~app").put("applovin_app_id", appLovinKey)
                .put("ironsource_app_id", "ironsource-app-5151").toString();
    }

    /** Runs the main looper (and its clock, which the SDK's worker delays follow) until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s of wall time. Each turn moves the looper clock 50 ms, so an 8 s delay
        // takes about 160 turns.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep gives the SDK's own threads time to run between idles.
            Thread.sleep(5);
        }
    }

    /** The events of an ad that is shown, clicked, watched to the end (complete: a rewarded ad's reward) and closed. */
    protected static final List<String> CLICKED = List.of("shown", "clicked", "complete", "closed");

    /**
     * The launcher's manager on the settings: its interstitial and rewarded ad are shown, each from the network under
     * the instance id with the events given, and then, when banner is set, its banner in a CASBannerView.
     */
    protected void showsEachAdType(String settings, String network, String instance, boolean banner, List<String> events)
            throws Exception {
        server.putSettings(ID, settings);
        AdManager manager = CAS.newManagerBuilder()
                .withManagerId(ID)
                .withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)
                .withTestAdMode(false)
                .initialize(activity);

        // The interstitial has to be closed before the rewarded ad is awaited, so the two are
        // never shown at once.
        await(manager::isInterstitialReady);
        RecordingCallback interstitial = new RecordingCallback();
        manager.showInterstitial(activity, interstitial);
        await(() -> interstitial.events.contains("closed"));
        await(manager::isRewardedReady);
        RecordingCallback rewarded = new RecordingCallback();
        manager.showRewarded(activity, rewarded);
        await(() -> rewarded.events.contains("closed"));
        for (RecordingCallback shown : List.of(interstitial, rewarded)) {
            assertEquals(network, shown.shown.getNetworkName());
            assertEquals(instance, shown.shown.getInstanceId());
            assertEquals(events, shown.events);
        }
        // A network without banners checks only its full-screen ads.
        if (!banner)
            return;
        RecordingCallback shownBanner = new RecordingCallback();
        CASBannerView view = attachBanner(manager, shownBanner);
        await(() -> shownBanner.shown != null);
        assertEquals(network, shownBanner.shown.getNetworkName());
        assertEquals(instance, shownBanner.shown.getInstanceId());
        assertEquals(AdType.Banner, shownBanner.shown.getAdType());
        // The banner view holds exactly one child, the loaded ad.
        assertEquals(1, view.getChildCount());
        assertTrue(shownBanner.events.stream().noneMatch(e -> e.startsWith("failed")));
    }

    /** A banner view of the manager, added to the activity and loading on its own, its events told to the callback. */
    protected CASBannerView attachBanner(AdManager manager, RecordingCallback callback) {
        CASBannerView view = new CASBannerView(activity, manager);
        view.setListener(callback);
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Autoload is turned on only after the listener is set and the view is attached, so the
        // first events reach the callback.
        view.setAutoloadEnabled(true);
        return view;
    }
}
