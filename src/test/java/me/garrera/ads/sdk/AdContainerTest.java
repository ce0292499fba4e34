/*
 * Tests the SDK's ad containers end to end against a LocalAdServer whose ad URL is set as the
 * backend property before each test. Each test loads a unit into a container and drives the
 * container's WebView, JavaScript bridge and ad activity by hand. It then compares the callbacks
 * that Events records, in order, and the server's tracker calls. The helpers read the container's
 * private WebView, start the activity that show() requested, and poll with await until background
 * work finishes.
 */
package me.garrera.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import me.garrera.ads.sdk.System.BaseAdContainer;
import me.garrera.ads.server.LocalAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdContainerTest {
    private LocalAdServer server;
    private Activity activity;
    /**
     * Events records each callback as a string, so a whole sequence can be compared with List.of.
     * JUnit makes a new test instance per test, so the recorder starts empty each time.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        // The property must be set before any container loads so that requests reach the local
        // server. tearDown clears it and stops the server so no test sees another's setup.
        System.setProperty("garrera.ads.backend", server.getAdUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("garrera.ads.backend");
        server.stop();
    }

    @Test
    public void loadsABannerAndShowsItUntilClosed() {
        String adm = "<a href=\"https://shop.example/\">Shop</a>";
        // The arguments are publisher, unit, ad type, markup, width, height and a last value. Here
        // that value is 1500, the same number of milliseconds the test later idles before the
        // close button becomes visible.
        server.addUnit("pub-1", "banner-1", GarreraAdsType.BANNER.getValue(), adm, 320, 50, 1500);
        InterstitialAdContainer ad = new InterstitialAdContainer(activity, "pub-1", "banner-1");
        ad.load(events);
        ShadowWebView.LoadDataWithBaseURL page = awaitPage(ad);
        assertEquals(GarreraUtils.GARRERA_SDK_BASE_URL, page.baseUrl);
        // The page wraps the markup in a box sized from the unit, here 320 by 50 pixels.
        assertTrue(page.data.contains(adm) && page.data.contains("width: 320px; height: 50px;"));

        WebView web = webView(ad);
        WebViewClient browser = shadowOf(web).getWebViewClient();
        // Robolectric's WebView runs no page, so the test calls onPageFinished itself. The load
        // event appears only after this call.
        browser.onPageFinished(web, GarreraUtils.GARRERA_SDK_BASE_URL);
        assertEquals(List.of("load"), events);

        ad.show();
        ActivityController<InterstitialAdActivity> shown = startShownActivity();
        // The activity shows the very WebView the container loaded, not a new one.
        assertSame(web, shown.get().findViewById(R.id.webview));
        await(() -> server.getTrackerCalls().size() == 1);
        // A view tracker call names the unit and the app's package as the bundle.
        assertTrue(server.getTrackerCalls().get(0).startsWith("/track/view?unit=banner-1&bundle=" + activity.getPackageName()));

        // The link is overridden (true), opened as an intent carrying the URL, and followed by a
        // click tracker call.
        assertTrue(browser.shouldOverrideUrlLoading(web, "https://shop.example/"));
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example/"), landing.getData());
        await(() -> server.getTrackerCalls().size() == 2);
        assertTrue(server.getTrackerCalls().get(1).startsWith("/track/click?unit=banner-1"));

        View close = shown.get().findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());
        // The close button stays hidden until the main looper's clock advances 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        // Close is recorded only once the activity has gone through its lifecycle to destroy, and
        // afterwards the ad no longer counts as loaded.
        assertEquals(List.of("load", "show", "close"), events);
        assertFalse(ad.isLoaded());
    }

    @Test
    public void loadsAVideoIntoThePlayerAndStartsIt() throws Exception {
        server.addUnit("pub-1", "video-1", GarreraAdsType.VIDEO.getValue(), "https://cdn.example/ad.mp4", 0, 0, 1000);
        VideoAdContainer ad = new VideoAdContainer(activity, "pub-1", "video-1");
        ad.load(events);
        // A video unit loads the player.html template from the app's assets unchanged. The video
        // URL is not in the page; the page fetches it through the bridge.
        assertEquals(GarreraUtils.readTemplate(activity, "player.html"), awaitPage(ad).data);

        WebView web = webView(ad);
        Object bridge = shadowOf(web).getJavascriptInterface("garreraSDK");
        assertEquals("https://cdn.example/ad.mp4", call(bridge, "getAdMarkup"));
        // The load event waits for the page's reportLoad call. The check comes after the main
        // looper idles, so an event posted there has run.
        assertTrue(events.isEmpty());
        call(bridge, "reportLoad");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("load"), events);

        ad.show();
        // show() starts the player by loading a javascript: URL into the WebView.
        assertEquals("javascript:adsManager.start();", shadowOf(web).getLastLoadedUrl());
        ActivityController<InterstitialAdActivity> shown = startShownActivity();
        shown.get().findViewById(R.id.sound).performClick();
        // Tapping the sound button sets the volume to 1.0 through another javascript: URL.
        assertEquals("javascript:adsManager.setVolume(1.0);", shadowOf(web).getLastLoadedUrl());

        // reportComplete finishes the activity, and the complete event comes before close.
        call(bridge, "reportComplete");
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        assertEquals(List.of("load", "show", "complete", "close"), events);
    }

    @Test
    public void aVideoWithoutItsPlayerTemplateFailsToLoad() {
        Activity bare = Robolectric.buildActivity(NoAssetsActivity.class).setup().get();
        new VideoAdContainer(bare, "pub-1", "video-1").load(events);
        // System assets lack player.html, so load reports this failure. The check comes right
        // after load, with no waiting.
        assertEquals(List.of("fail Failed to load video player template."), events);
    }

    /** An app whose assets lack the player page. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void serverErrorsEmptyAnswersAndWrongAdTypesReachTheCallerAsFailures() {
        // A unit with null markup makes the server's answer fail JSON parsing. A video unit loaded
        // into an InterstitialAdContainer fails with a type mismatch. An unknown unit id gets the
        // server's error text.
        server.addUnit("pub-1", "unsold-1", GarreraAdsType.BANNER.getValue(), null, 0, 0, 1000);
        server.addUnit("pub-1", "video-1", GarreraAdsType.VIDEO.getValue(), "https://cdn.example/ad.mp4", 0, 0, 1000);

        assertEquals(List.of("fail unknown ad unit nope of publisher pub-1"), loadFailing("nope"));
        assertTrue(loadFailing("unsold-1").get(0).startsWith("fail Failed parsing JSON response"));
        assertTrue(loadFailing("video-1").get(0).startsWith("fail Container and ad type mismatch."));
    }

    /**
     * Each call uses its own Events, so the returned list holds only that unit's failure. It also
     * checks the ad is not left loaded.
     */
    private List<String> loadFailing(String unitId) {
        InterstitialAdContainer ad = new InterstitialAdContainer(activity, "pub-1", unitId);
        Events failed = new Events();
        ad.load(failed);
        await(() -> !failed.isEmpty());
        assertFalse(ad.isLoaded());
        return failed;
    }

    private ActivityController<InterstitialAdActivity> startShownActivity() {
        // Takes the intent that show() started and checks that it targets InterstitialAdActivity.
        // It then builds and sets up that activity with the same intent, since Robolectric does
        // not launch it by itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
    }

    private ShadowWebView.LoadDataWithBaseURL awaitPage(BaseAdContainer ad) {
        // The WebView may be created and filled on a later main looper pass, so this polls until
        // the field is set and a loadDataWithBaseURL call is recorded.
        await(() -> webView(ad) != null && shadowOf(webView(ad)).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView(ad)).getLastLoadDataWithBaseURL();
    }

    private static WebView webView(BaseAdContainer ad) {
        try {
            // webView is a private field of BaseAdContainer, read by reflection. Any reflection
            // failure becomes an AssertionError, which fails the test.
            Field field = BaseAdContainer.class.getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(ad);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the player page's JavaScript does: a call on the object the SDK registered as window.garreraSDK. */
    private static Object call(Object bridge, String name) throws Exception {
        // getMethod finds only public methods. setAccessible lets invoke reach one declared on a
        // class that is not itself public.
        Method method = bridge.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(bridge);
    }

    /** Lets OkHttp's threads and the main looper run until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        // 1000 rounds with a 10 ms sleep make roughly 10 s. Each round first runs the main
        // looper's pending tasks, then checks. While the test sleeps, other threads can finish
        // their work.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * The list is copy-on-write because callbacks may add to it from other threads while await
     * reads it.
     */
    private static class Events extends CopyOnWriteArrayList<String> implements AdEvents {
        @Override
        public void onLoad() {
            add("load");
        }

        @Override
        public void onFail(String message) {
            add("fail " + message);
        }

        @Override
        public void onShow() {
            add("show");
        }

        @Override
        public void onClose() {
            add("close");
        }

        @Override
        public void onComplete() {
            add("complete");
        }
    }
}
