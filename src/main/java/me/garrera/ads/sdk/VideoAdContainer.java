/*
 * Video ad container that loads a local HTML player from the player.html asset into the WebView.
 * The page pulls the ad markup and reports playback events through a JavaScript interface. Those
 * reports drive adEvents and, on completion, post a FinishEvent that closes the matching ad
 * screen. Java calls back into the page through javascript: URLs on adsManager to start playback
 * and set the volume. Both sides share the volume field: the sound button toggles it, and the page
 * reports its own changes.
 */
package me.garrera.ads.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import me.garrera.ads.sdk.System.BaseAdContainer;
import me.garrera.ads.sdk.System.ResponseReader;

import org.greenrobot.eventbus.EventBus;

public class VideoAdContainer extends BaseAdContainer {
    private final GarreraSdkJsInterface garreraSdkJsInterface = new GarreraSdkJsInterface();

    /**
     * The sound button keeps this at 0 or 1 by flipping it with 1 - volume; the page may report
     * other values.
     */
    private float volume = 0f;

    private String playerTemplate;

    /**
     * Toggling turns 0 into 1 and 1 into 0; the assignment inside the argument updates the field
     * before setVolume runs.
     */
    private View.OnClickListener soundClickListener = v -> setVolume(volume = 1f - volume);

    private class GarreraSdkJsInterface {
        private GarreraSdkJsInterface() {}

        @JavascriptInterface
        public String getAdMarkup() {
            // Called from the page; a missing response or missing markup gives an empty string
            // rather than null.
            String adm = null;

            if (VideoAdContainer.this.parsedResponse != null) {
                adm = VideoAdContainer.this.parsedResponse.adm;
            }

            if (adm == null) {
                adm = "";
            }

            return adm;
        }

        @JavascriptInterface
        public void reportClick() {
            // no-op
        }

        @JavascriptInterface
        public void reportLoad() {
            // JavaScript interface methods are called off the UI thread, so onLoad is posted to
            // it.
            activity.runOnUiThread(() -> adEvents.onLoad());
        }

        @JavascriptInterface
        public void reportError(String message) {
            adEvents.onFail("VideoAd playback error: " + message);

            // The countdown is cancelled and the close button shown so the viewer can leave after
            // a playback error.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            setCloseButtonVisisble(true);
        }

        @JavascriptInterface
        public void reportComplete() {
            adEvents.onComplete();
            // The FinishEvent carries this container's uuid so only the matching ad screen
            // finishes.
            EventBus.getDefault().post(new InterstitialAdActivity.FinishEvent(uuid));
        }

        @JavascriptInterface
        public void reportVolume(float volume) {
            VideoAdContainer.this.volume = volume;
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        private boolean handleOverrideUrl(WebView webView, String url) {
            if (url.equals(GarreraUtils.GARRERA_SDK_BASE_URL)) {
                return false;
            }

            // javascript: URLs are this container's own calls into the player and must stay in the
            // WebView.
            if (url.startsWith("javascript:")) {
                return false;
            }

            if (showing) {
                trackerClick.call(okHttpClient);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }

            return true;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleOverrideUrl(webView, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleOverrideUrl(webView, url);
        }
    };

    private void setVolume(float volume) {
        this.volume = volume;

        activity.runOnUiThread(() -> activity.runOnUiThread(() ->
                webView.loadUrl("javascript:adsManager.setVolume(" + volume + ");")
        ));

        if (soundButton != null) {
            // The icon switches at a 0.1 threshold: above it the mute icon shows, otherwise the
            // unmute icon.
            soundButton.setImageResource(volume > .1f ? R.drawable.ic_action_mute : R.drawable.ic_action_unmute);
        }
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();

        // The interface is registered before the player page loads so the page can call it from
        // the start; soundButton must already exist at this point.
        webView.addJavascriptInterface(garreraSdkJsInterface, "garreraSDK");
        soundButton.setOnClickListener(soundClickListener);
    }

    public VideoAdContainer(@NonNull Activity context, @NonNull String appKey, @NonNull String adUnitId) {
        super(context, appKey, adUnitId);
    }

    @Override
    public void load(AdEvents adEvents) {
        // The template is read once and cached; if the asset cannot be read, adEvents gets a
        // failure and super.load is skipped.
        if (playerTemplate == null) {
            this.playerTemplate =
                    GarreraUtils.readTemplate(activity, "player.html");

            if (this.playerTemplate == null) {
                adEvents.onFail("Failed to load video player template.");

                return;
            }
        }

        super.load(adEvents);
    }

    @Override
    protected void loadMarkup(WebView webView, ResponseReader.ParsedResponse parsedResponse) {
        configureWebView();
        // The player page is loaded instead of the markup itself; the page fetches the markup
        // through getAdMarkup.
        webView.loadDataWithBaseURL(GarreraUtils.GARRERA_SDK_BASE_URL, playerTemplate, "text/html", null, null);
    }

    @Override
    public void show() {
        super.show();
        // Plain VIDEO starts muted (0) and REWARDED_VIDEO, the only other accepted type, starts at
        // full volume (1); playback starts only after the volume is set.
        setVolume(parsedResponse.type == GarreraAdsType.VIDEO.getValue() ? 0f : 1f);

        activity.runOnUiThread(() -> webView.loadUrl("javascript:adsManager.start();"));
    }

    @Override
    protected boolean checkValidBannerType(int type) {
        return type == GarreraAdsType.VIDEO.getValue() || type == GarreraAdsType.REWARDED_VIDEO.getValue();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    protected boolean hasCloseButton() {
        // Rewarded videos get no close button, and neither does a container with no response.
        return parsedResponse != null && parsedResponse.type != GarreraAdsType.REWARDED_VIDEO.getValue();
    }

    @Override
    protected boolean hasSoundButton() {
        return true;
    }
}
